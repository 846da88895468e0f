/*
 * Runs when the control HTTP server's listen ends. The current AsyncHttpServer is stopped and
 * dropped; unless an error was reported, a new server is built with the same websocket route,
 * error callback and port and starts listening again.
 */
package app.mirror.client2;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.pelvalix.mirror.dlna.services.DeactiveConnection;

import app.mirror.util.DebugLog;

public class ControlServerListenCallback implements CompletedCallback {
    public final DeactiveConnection connection;

    public ControlServerListenCallback(DeactiveConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onCompleted(Exception ex) {
        if(connection.mControlServer!=null){
            connection.mControlServer.stop();
            connection.mControlServer = null;
        }
        // On error the connection is left with no control server.
        if (ex != null) {
            DebugLog.logValue("Data Server Listen err ", ex, connection.TAG);
            return;
        }
        if(connection.mControlServer==null){
            // The rebuilt server routes websocket requests on "/" to the same
            // ControlsocketCallback, so clients that connect again reach the same handler.
            connection.mControlServer = new AsyncHttpServer();
            connection.mControlServer.websocket("/", null, connection.ControlsocketCallback);
            connection.mControlServer.setErrorCallback(connection.mControlCallback);
            connection.mControlServer.listen(connection.mControlPort);
            Log.d(connection.TAG, "Control Server retry Listen");
        }
    }
}
