/*
 * Frame callback for the EGL renderer: each frame update runs one encode pass on the client media
 * codec, while a cut-screen bitmap is only logged and not used.
 */
package app.mirror.client;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvalix.mirror.dlna.screenrecoder.glec.EGLRender;
import com.pelvalix.mirror.dlna.screenrecoder.manager.MirClientMediaCodec;

public class FrameUpdateCallback implements EGLRender.onFrameCallBack {
    public final MirClientMediaCodec codec;

    public FrameUpdateCallback(MirClientMediaCodec codec) {
        this.codec = codec;
    }

    @Override
    public void onCutScreen(Bitmap bitmap) {
        Log.d("MirClient", "onCutScreen en");
    }

    @Override
    public void onUpdate() {
        codec.doEncodeWork();
    }

}
