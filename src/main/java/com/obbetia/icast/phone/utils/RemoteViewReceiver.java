/*
 * Receives broadcasts from notification buttons that carry a "state" string extra, and maps
 * "start" to state_start (0) and "stop" to state_stop (1) before passing that code to the
 * listener. Only intents whose action equals REMOTERECEIVER are handled. Other actions or state
 * values, or a missing listener, produce no callback.
 */
package com.obbetia.icast.phone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收通知栏按钮发出的广播，并将状态转交给监听器
 */

public class RemoteViewReceiver extends BroadcastReceiver {
    /**
     * The action string that senders must set for their broadcast to be handled.
     */
    public static final String REMOTERECEIVER = "com.obbetia.icast.phone.utils.RemoteViewReceiver";

    public final static int state_start = 0;
    public final static int state_stop = 1;

    public BroadcastListener mListener;

    public interface BroadcastListener {
        void onReceive(int state);
    }

    /**
     * This constructor leaves mListener null, so broadcasts received by such an instance trigger
     * no callback.
     */
    public RemoteViewReceiver() {
    }

    public RemoteViewReceiver(BroadcastListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state;
        switch (intent.getAction()) {
            case REMOTERECEIVER:
                state = intent.getStringExtra("state");
                if (mListener != null) {
                    // For example, an extra of "stop" becomes onReceive(1); any other string is
                    // silently ignored.
                    if (state.equals("start")) {
                        mListener.onReceive(state_start);
                    } else if (state.equals("stop")) {
                        mListener.onReceive(state_stop);
                    }
                }
                break;
            default:
        }
    }
}
