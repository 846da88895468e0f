/*
 * Handler on the given looper that delivers cut-screen bitmaps to the render's frame callback.
 * Only messages whose what is 0 and whose obj is non-null are passed on, and obj is expected to be
 * a Bitmap.
 */
package app.screen.render;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvalix.mirror.dlna.screenrecoder.glec.EGLRender;

public class RenderCutScreenHandler extends Handler {

    public final EGLRender render;

    public RenderCutScreenHandler(EGLRender render, Looper looper) {
        super(looper);
        this.render = render;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            if (render.callBack != null && msg.obj != null) {
                render.callBack.onCutScreen((Bitmap) msg.obj);
            }
        }
    }

}
