/*
 * Accept loop for the NanoHTTPD server. While mServiceRunning is true, it blocks on the server
 * socket and wraps each accepted socket in a new ClientSessionHandler. The flag is checked only
 * between accepts.
 */
package app.http.server;

import com.pelvalix.mirror.dlna.http.NanoHTTPDServer;

import java.io.IOException;

public class ServerAcceptLoop implements Runnable {

    public final NanoHTTPDServer nanoHTTPDServer;

    public ServerAcceptLoop(NanoHTTPDServer nanoHTTPDServer) {
        this.nanoHTTPDServer = nanoHTTPDServer;
    }

    @Override
    public void run() {
        while (nanoHTTPDServer.mServiceRunning) {
            try {
                nanoHTTPDServer.new ClientSessionHandler(nanoHTTPDServer.myServerSocket.accept());
            } catch (IOException e) {
                // a failed accept is ignored; keep listening while the service runs
            }
        }
    }
}
