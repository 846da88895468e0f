/*
 * Reports the end of a control WebSocket to the listener of the control socket callback: an error
 * is passed on and printed, and the listener, if set, is closed whether or not an error occurred.
 */
package app.mirror.dlna.socket;

import com.koushikdutta.async.callback.CompletedCallback;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlSocketCallback;

public class ControlSocketCompletedCallback implements CompletedCallback {

    public final FMirrorControlSocketCallback callback;

    public ControlSocketCompletedCallback(FMirrorControlSocketCallback fMirrorControlSocketCallback) {
        callback = fMirrorControlSocketCallback;
    }

    @Override
    public void onCompleted(Exception ex) {
        if (ex != null) {
            // If reporting the error throws, the listener is still closed before the throwable
            // propagates, and the close below is then skipped.
            try {
                if (callback.listener != null) {
                    callback.listener.onError(ex);
                }
                ex.printStackTrace();
            } catch (Throwable th) {
                if (callback.listener != null) {
                    callback.listener.close();
                }
                throw th;
            }
        }
        if (callback.listener != null) {
            callback.listener.close();
        }
    }
}
