/*
 * Checks whether an IP accepts a WebSocket handshake on port 21100 and passes the IP to one
 * registered listener when it does. checkIp answers at once for the address held in
 * PriClientService.CurrerntServerIp. Otherwise it starts an async connection whose completion
 * lambda stores the request URI in the uri field and then hands off to websocketClientCallback,
 * which reports the host and closes the socket. Failed connections are only logged, so the
 * listener hears only about addresses that answered.
 */
package com.jalvovia.shz.multicast.helper;

import android.net.Uri;
import android.util.Log;

import com.jalvovia.shz.multicast.services.PriClientService;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;

import common.util.log.debug.DebugLog;

public class CheckMultiCastIPValid {

    public CheckMultiCastIPValidListener mListener;
    public Uri uri;

    public void setCheckMultiCastIPValidListener(CheckMultiCastIPValidListener onCheckMultiCastIPValidListener){
        mListener = onCheckMultiCastIPValidListener;
    }

    public interface CheckMultiCastIPValidListener{
        void report(String ip);
    }

    /**
     * Shared by every check; it learns which address answered only through the uri field set just
     * before it runs.
     */
    public AsyncHttpClient.WebSocketConnectCallback websocketClientCallback = new AsyncHttpClient.WebSocketConnectCallback() {
        @Override
        public void onCompleted(Exception ex, WebSocket webSocket) {
            // On failure nothing is reported, so a caller waiting on the listener gets no callback
            // for an unreachable address.
            if(ex != null){
                Log.d("CheckIpValid", "Check Not Support PriScreen");
                return;
            }else {
                if(uri != null){
                    String host = uri.getHost();
                    if(host != null) {
                        DebugLog.log("IP_OK:", host, "CheckIpValid");
                        reportip(host);
                    }
                }
            }
            webSocket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception error) {
                }
            });
            webSocket.setStringCallback(new WebSocket.StringCallback() {
                @Override
                public void onStringAvailable(String s) {
                }
            });
            // The socket only proves the address is reachable, so it is closed at once.
            webSocket.close();
        }
    };

    /**
     * Reports are silently dropped when no listener has been set.
     */
    public void reportip(String ip){
        if(mListener != null ){
            mListener.report(ip);
        }
    }

    /**
     * 会触发cb回调
     */
    public void checkIp(String ip, String uuid){
        DebugLog.log("====> check device:", ip, "CheckIpValid");
        if (ip == null) return;
        // The address already held by PriClientService counts as valid without any network round
        // trip.
        if(ip.equals(PriClientService.CurrerntServerIp)){
            reportip(ip);
            return;
        }
        AsyncHttpGet get = new AsyncHttpGet("http://" + ip + ":21100");
        // A 2000 ms timeout bounds how long a dead address takes to reach the failure branch.
        get.setTimeout(2000);
        AsyncHttpClient.getDefaultInstance().websocket(get, (String) null,
                (ex, webSocket) -> { uri = get.getUri(); websocketClientCallback.onCompleted(ex, webSocket); });
    }

}
