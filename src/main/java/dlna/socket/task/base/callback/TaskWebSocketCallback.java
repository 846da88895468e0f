/*
 * Every library callback is reposted to task.mHandler, so the task's fields and methods are only
 * touched on that handler's thread. On failure the task's socket is cleared and onError runs. On
 * success the socket is stored, the text and close callbacks are attached, onConnectSuccess runs,
 * and only then is the command sent.
 */
package dlna.socket.task.base.callback;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.task.BaseDLNATask;

import android.text.TextUtils;

/**
 * Connect callback shared by a BaseDLNATask's connections. Every event is handed to the task on
 * the task's handler: once connected the task's command is sent, replies go to onCmdRecv, and a
 * short link is closed 10 seconds after connecting.
 */
public class TaskWebSocketCallback implements AsyncHttpClient.WebSocketConnectCallback {
    public final BaseDLNATask task;

    public TaskWebSocketCallback(BaseDLNATask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(final Exception e, final WebSocket webSocket) {
        task.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    // After a failed attempt the task holds no socket, even if an earlier attempt
                    // had stored one.
                    task.mWebSocket = null;
                    task.onError(e);
                    return;
                }
                // Stored before onConnectSuccess runs, so the task can already use mWebSocket
                // inside it.
                task.mWebSocket = webSocket;
                // The callbacks are attached before the command goes out, so an early reply or
                // close is not missed.
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(final String s) {
                        task.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                task.onCmdRecv(s);
                            }
                        });
                    }
                });
                webSocket.setClosedCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                    @Override
                    public void onCompleted(final Exception ex) {
                        task.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                task.closeed(ex);
                            }
                        });
                    }
                });
                // Runs before getCmd is read, so onConnectSuccess can still change the command
                // that gets sent.
                task.onConnectSuccess();
                // With a null or empty command the link opens and nothing is sent.
                if (!TextUtils.isEmpty(task.getCmd())) {
                    webSocket.send(task.getCmd());
                }
                if (task.isShortLinks) {
                    // removeCallbacks first drops any close still pending from an earlier connect,
                    // so the 10 * 1000 ms (10 s) timer always counts from the latest connect.
                    task.mHandler.removeCallbacks(task.stopSocket);
                    task.mHandler.postDelayed(task.stopSocket, 10 * 1000);
                }
            }
        });
    }
}
