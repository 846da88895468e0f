/*
 * Android service that, once created, runs an embedded HTTP server on port 19999 and passes its
 * requests to a DlnaRequestHandler built with this service. The server is started from onCreate
 * through initControlPoint and stopped in onDestroy. A client that binds gets a ServiceBinder,
 * which returns the running service instance itself.
 */
package com.pelvalix.mirror.dlna.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelvalix.mirror.dlna.http.DlnaRequestHandler;
import com.pelvalix.mirror.dlna.http.NanoHTTPDServer;

import java.io.IOException;

public class DLNAService extends Service {
    public static class MediaInfo {
        public int mediaDuration;
    }
    public class ServiceBinder extends Binder {
        public DLNAService getService() {
            return DLNAService.this;
        }
    }

    public NanoHTTPDServer httpdServer = null;

    public void initControlPoint() {
        startHttpServer();
    }

    /**
     * If the NanoHTTPDServer constructor throws IOException, httpdServer stays null and nothing is
     * started. A later call then tries construction again. If a server already exists, start is
     * called on that same instance.
     */
    private void startHttpServer() {
        Log.i("zhll","-------------------startHttpServer---");
        if(httpdServer == null) {
            try {
                httpdServer = new NanoHTTPDServer(19999, new DlnaRequestHandler(this));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(httpdServer != null) {
                httpdServer.start();
            }
        } else {
            httpdServer.start();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        Log.i("zhll","--------------dlna service oncreate");
        initControlPoint();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where construction failed in startHttpServer.
        if(httpdServer != null) {
            httpdServer.stop();
        }
        super.onDestroy();
    }
}
