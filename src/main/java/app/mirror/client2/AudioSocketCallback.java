/*
 * Accepts audio data connections from a DataSocketServer and passes one to DeactiveConnection only
 * after checking that it has a first pooled socket with a non-loopback remote address. Rejected
 * connections are closed.
 */
package app.mirror.client2;

import android.util.Log;

import com.jalvovia.shz.multicast.task.DataSocket;
import com.jalvovia.shz.multicast.task.DataSocketServer;
import com.pelvalix.mirror.dlna.services.DeactiveConnection;

public class AudioSocketCallback implements DataSocketServer.SocketRequestCallback {

    public final DeactiveConnection connection;

    public AudioSocketCallback(DeactiveConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected(DataSocket socket, Exception ex) {
        // On error nothing is stored, so the connection goes on waiting for a later audio socket.
        if (ex != null) {
            ex.printStackTrace();
            Log.d(connection.TAG, "AudioSocketServerCallback Error");
            return;
        }

        if (socket == null) return;

        // The remote-address check below reads the first pooled socket, so an empty pool or a null
        // first entry is closed before that check runs.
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
            socket.close();
            return;
        }

        Log.d(connection.TAG, "AudioSocketServerCallback Socket connected");
        // Unlike the video path, storing the audio socket here does not call mCallback.
        connection.SetAudioDataSocket(socket);

    }
}
