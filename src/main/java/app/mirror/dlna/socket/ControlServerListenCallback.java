/*
 * Reacts to the control server's listen attempt completing. Any existing control server on the
 * helper is stopped and dropped first. On error, the code 10002 and the message go to the listener
 * and mirroring is stopped through the manager singleton. Otherwise a new server is built that
 * routes websockets at "/" to the helper's control socket callback, and it listens on the control
 * port again.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;

import app.mirror.util.DebugLog;

/**
 * Socket监听是否成功
 *
 */
public class ControlServerListenCallback implements CompletedCallback {
    public final FMirrorControlHelper helper;

    public ControlServerListenCallback(FMirrorControlHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCompleted(Exception ex) {
        if (helper.mControlServer != null) {
            helper.mControlServer.stop();
            helper.mControlServer = null;
        }
        if (ex != null) {
            DebugLog.logWithError("Data Server Listen err ", ex, helper.TAG);
            if (helper.listener != null) {
                helper.listener.onError(10002, ex.getMessage());
            }
            FMirrorManager.getInstance().stopFMirror();
            return;
        }

        // Reached only on success, after the clearing above, so a fresh server takes the old one's
        // place with the helper's callbacks and port.
        if (helper.mControlServer == null) {
            helper.mControlServer = new AsyncHttpServer();
            helper.mControlServer.websocket("/", null, helper.ControlsocketCallback);
            helper.mControlServer.setErrorCallback(helper.mControlCallback);
            helper.mControlServer.listen(helper.mControlPort);

            Log.d(helper.TAG, "Control Server retry Listen");
        }
    }
}
