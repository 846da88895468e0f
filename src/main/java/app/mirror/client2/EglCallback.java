/*
 * Connects EGLRender's per-frame callbacks to MirClientService, so each rendered frame advances
 * encoding and each screenshot reaches the service's listener.
 */
package app.mirror.client2;

import android.graphics.Bitmap;

import com.pelvalix.mirror.dlna.screenrecoder.glec.EGLRender;
import com.pelvalix.mirror.dlna.services.MirClientService;

/**
 * With EGL the encoder thread does not drain the encoder itself: each frame EGLRender draws drives
 * one encode step. A cut-screen bitmap goes to the service's OnScreenCallBack, if one is set.
 */
public class EglCallback implements EGLRender.onFrameCallBack {

    public final MirClientService service;

    public EglCallback(MirClientService service) {
        this.service = service;
    }

    @Override
    public void onUpdate() {
        service.doEncodeWork();
    }

    @Override
    public void onCutScreen(Bitmap bitmap) {
        // onScreenCallBack is optional; without one the bitmap is dropped.
        if (service.onScreenCallBack != null) {
            service.onScreenCallBack.onCutScreen(bitmap);
        }
    }
}
