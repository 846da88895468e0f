/*
 * Restarts the data WebSocket server kept in the shared helper when that server completes. Any
 * current server is stopped and cleared. On error the message is logged and sent to the listener
 * as code 10002; otherwise a new server is bound to the helper's data port with the same socket
 * and error callbacks.
 */
package app.mirror.dlna.socket;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.pelvalix.mirror.dlna.FMirror.FMirrorControlHelper;
import app.common.debug.log.DebugLog;

public class DataServerRetryCallback implements CompletedCallback {

    public final FMirrorControlHelper helper;

    public DataServerRetryCallback(FMirrorControlHelper fMirrorControlHelper) {
        helper = fMirrorControlHelper;
    }

    @Override
    public void onCompleted(Exception ex) {
        if (helper.mDataServer != null) {
            helper.mDataServer.stop();
            helper.mDataServer = null;
        }
        if (ex != null) {
            DebugLog.logJoined("Data Server Listen err ", ex, helper.TAG);
            if (helper.listener != null) {
                // getMessage may return null, and that value is passed on as is.
                helper.listener.onError(10002, ex.getMessage());
            }
        } else {
            if (helper.mDataServer == null) {
                // restart the data websocket server
                helper.mDataServer = new AsyncHttpServer();
                helper.mDataServer.websocket("/", null, helper.DatasocketCallback);
                helper.mDataServer.setErrorCallback(helper.mDataCallback);
                helper.mDataServer.listen(helper.mDataPort);
                Log.d(helper.TAG, "Data Server retry Listen");
            }
        }
    }
}
