/*
 * Probes a host for two remote-control services by trying a WebSocket handshake on each port, with
 * a 2-second timeout. The result of each probe is stored in static flags. checkCast clears both
 * flags and probes the first port. Only when that probe reports back does it probe the second, so
 * its listener fires once, after both attempts. Because the flags are static and every probe
 * writes them, overlapping checks from any instance share and overwrite the same two values.
 */
package com.obbetia.icast.phone.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.obbetia.icast.phone.socket.RemoteHost;

public class CheckIsCommonCastHelper {

    /**
     * A probe picks which flag to write by comparing its port with these two values. A probe on
     * any other port leaves both flags unchanged, but it still reports them.
     */
    public static final int mCommonCastPort = 31095;
    public static final int mSkyCastPort = 21095;

    /**
     * These are static, so all instances share them. They keep their last values until checkCast
     * resets them.
     */
    public static boolean mIsSkyCast = false;
    public static boolean mIsCommonCast = false;


    public interface CheckIpCallback {
        void onCheckIpCallback(boolean isSkyCast, boolean isCommonCast);
    }

    /**
     * With a null or empty ip this returns at once, makes no connection and never calls the
     * callback. Otherwise the callback receives both current static flags, not only the result for
     * this port.
     */
    public void checkIp(final String ip, final int port, CheckIpCallback checkIpCallback) {

        if (!TextUtils.isEmpty(ip)) {
            AsyncHttpGet get = new AsyncHttpGet("http://" + ip + ":" + port);
            get.setTimeout(2000);
            AsyncHttpClient.getDefaultInstance().websocket(get, (String) null
                    , new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception e, WebSocket webSocket) {
                            // The URI is taken only on success. A null uri sends the flow into the
                            // else branch below, which clears the port's flag again.
                            Uri uri = e == null ? get.getUri() : null;
                            if (e != null) {
                                Log.d("CheckIpValid", "Check Not Support remote control  port=" + port);
                                if (port == mSkyCastPort) {
                                    mIsSkyCast = false;
                                } else if (port == mCommonCastPort) {
                                    mIsCommonCast = false;
                                }
                            }
                            // A port counts as supported only when the request URI has a non-null
                            // host. If the host is null, the flag keeps its earlier value.
                            if (uri != null) {
                                String host = uri.getHost();
                                if (host != null) {
                                    Log.d("CheckIpValid", "IP_OK:" + host + "  port=" + port);
                                    if (port == mSkyCastPort) {
                                        mIsSkyCast = true;
                                    } else if (port == mCommonCastPort) {
                                        mIsCommonCast = true;
                                    }
                                }
                            } else {
                                if (port == mSkyCastPort) {
                                    mIsSkyCast = false;
                                } else if (port == mCommonCastPort) {
                                    mIsCommonCast = false;
                                }
                            }
                            System.out.println("expr ip=" + ip + ":" + port + "  mIsSkyCast=" + mIsSkyCast + "  mIsCommonCast=" + mIsCommonCast);

                            if (checkIpCallback != null) {
                                checkIpCallback.onCheckIpCallback(mIsSkyCast, mIsCommonCast);
                            }

                            // The socket only exists to prove the port answers, so it is closed
                            // right after the result is reported.
                            if (webSocket != null) {
                                webSocket.close();
                            }
                        }
                    });
        }
    }


    public interface CheckCastListener {
        void onIsSupportCast(boolean isSkyCast, boolean isCommonCast);
    }

    public void checkCast(final CheckCastListener checkCastListener) {
        mIsSkyCast = false;
        mIsCommonCast = false;
        final String validIp = RemoteHost.host;
        if (TextUtils.isEmpty(validIp)) {
            return;
        }
        // The second probe starts from inside the first probe's callback, which fixes their order.
        // The first callback's arguments are ignored, because the second callback's flags already
        // include both results. For example, a failure on 21095 and a success on 31095 deliver
        // (false, true).
        checkIp(validIp, mSkyCastPort, new CheckIpCallback() {
            @Override
            public void onCheckIpCallback(boolean isSkyCast, boolean isCommonCast) {
                // This reads RemoteHost.host again instead of using validIp. If the host has
                // become empty in the meantime, the second probe never runs and the listener is
                // never called.
                checkIp(RemoteHost.host, mCommonCastPort, new CheckIpCallback() {
                    @Override
                    public void onCheckIpCallback(boolean isSkyCast, boolean isCommonCast) {
                        if (checkCastListener != null) {
                            checkCastListener.onIsSupportCast(isSkyCast, isCommonCast);
                        }
                    }
                });
            }
        });
    }
}
