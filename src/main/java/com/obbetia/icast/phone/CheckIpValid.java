/*
 * Wraps the parent's WebSocket probe callback and its success listener so results map back to
 * names. checkIp stores each ip and name pair, and a successful probe reports the name stored for
 * that ip.
 */
package com.obbetia.icast.phone;

import com.jalvovia.shz.multicast.helper.CheckMultiCastIPValid;
import com.koushikdutta.async.http.AsyncHttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether a TV takes the single mirror: the probe of its port 21100 is CheckMultiCastIPValid's.
 * A TV that answers is reported with the name given to checkIp; one that does not is told to
 * onNotSupportMirror with its IP.
 */
public class CheckIpValid extends CheckMultiCastIPValid {

    public interface checkListener {
        void report(String ip, String info);

        void onNotSupportMirror(String info);

        void onConnectFailed(String info);
    }

    public checkListener listener;
    public Map<String, String> names = new ConcurrentHashMap<>();

    public CheckIpValid() {
        // The parent's callback is kept and still called after the failure check, so its own
        // handling runs too.
        final AsyncHttpClient.WebSocketConnectCallback probe = websocketClientCallback;
        websocketClientCallback = (ex, webSocket) -> {
            if (ex != null && listener != null) {
                // The host of the probed uri is what gets reported on failure.
                listener.onNotSupportMirror(uri.getHost());
            }
            probe.onCompleted(ex, webSocket);
        };
        setCheckMultiCastIPValidListener(ip -> {
            if (listener != null) {
                listener.report(ip, names.get(ip));
            }
        });
    }

    public void setListener(checkListener listener) {
        this.listener = listener;
    }

    @Override
    public void checkIp(String ip, String name) {
        // A pair with a null ip or name is not stored, so report may get a null name for that ip.
        if (ip != null && name != null) {
            names.put(ip, name);
        }
        super.checkIp(ip, name);
    }
}
