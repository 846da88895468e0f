/*
 * Accepts video data connections from a DataSocketServer, closes any whose first pooled socket is
 * missing or has no non-loopback remote address, and stores the rest on DeactiveConnection. It
 * calls the connection's completion callback when the control socket is already present, which
 * pairs with the same check in ControlSocketCallback.
 */
package app.mirror.client2;

import android.util.Log;

import com.jalvovia.shz.multicast.task.DataSocket;
import com.jalvovia.shz.multicast.task.DataSocketServer;
import com.pelvalix.mirror.dlna.services.DeactiveConnection;

public class VideoSocketCallback implements DataSocketServer.SocketRequestCallback {

    public final DeactiveConnection connection;

    public VideoSocketCallback(DeactiveConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected(DataSocket socket, Exception ex) {
        // On error nothing is stored and completion is not signalled.
        if (ex != null) {
            ex.printStackTrace();
            Log.d(connection.TAG, "VideoSocketServerCallback Error");
            return;
        }

        if (socket == null) return;

        // The address check below reads the first pooled socket, so an empty pool or a null first
        // entry is closed here.
        if(socket.mDataSocketPool.isEmpty()){
            socket.close();
            return;
        }
        if(socket.mDataSocketPool.get(0) == null){
            socket.close();
            return;
        }
        // reject connections without a remote address or coming from loopback
        if(socket.mDataSocketPool.get(0).getRemoteSocketAddress()==null||socket.mDataSocketPool.get(0).getRemoteSocketAddress().toString().contains("127.0.0.1")){
            Log.d(connection.TAG, "changba what are you doing? shield !");
            socket.close();
            return;
        }

        // The socket is stored before the lock is taken, so the completion check that follows runs
        // with the video socket already set.
        connection.SetVideoDataSocket(socket);
        // Completion is reported only if the control socket already exists. ControlSocketCallback
        // checks for the video socket under this same lock.
        connection.connectionlock.lock();
        if(DeactiveConnection.mControlSocket!=null && connection.mCallback!=null) connection.mCallback.onCompleted(null);
        connection.connectionlock.unlock();
    }
}
