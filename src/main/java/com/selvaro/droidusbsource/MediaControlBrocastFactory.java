/*
 * Sends and receives in-app status broadcasts, each carrying one integer event code under the
 * extra PARAM_CMD_SERVICESTATUSTYPE. A sender calls the static sendServiceStatusBorocast with one
 * of the EVENT_ID values. An owner builds an instance with a Context and calls register with a
 * listener, then calls unregister on the same instance before the Context goes away. The receiver
 * is created once and held in mMediaControlReceiver, which also shows whether registration is
 * active.
 */
package com.selvaro.droidusbsource;

import mediacontrol.status.receiver.MediaControlReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class MediaControlBrocastFactory {
    public static final String MEDIA_RENDERER_CMD_SERVICESTATUS = "com.usbscreen.control.servicestatus_cmd";
    public static final String PARAM_CMD_SERVICESTATUSTYPE = "get_param_servicestatus";

    public static final int EVENT_ID_DEVICE_START = 0;
    public static final int EVENT_ID_DEVICE_CASTING = 1;
    public static final int EVENT_ID_DEVICE_CONNECTED = 2;
    public static final int EVENT_ID_DEVICE_DISCONNECTED = 3;
    public static final int EVENT_ID_DEVICE_SINK_NOT_AVAILABLE = 4;
    public static final int EVENT_ID_DEVICE_IO_ERROR = 5;
    public static final int EVENT_ID_DEVICE_STOP = 6;
    public static final int EVENT_ID_MEDIAPROJECTION_STOP = 7;

    public MediaControlReceiver mMediaControlReceiver;
    public Context mContext;

    public MediaControlBrocastFactory(Context context) {
        this.mContext = context;
    }

    /**
     * Restricting the Intent to this app's package means only receivers inside the same app get
     * the event; the action string matches the filter built in register.
     */
    public static void sendServiceStatusBorocast(Context context, int events) {
        Intent intent = new Intent(MEDIA_RENDERER_CMD_SERVICESTATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PARAM_CMD_SERVICESTATUSTYPE, events);
        context.sendBroadcast(intent);
    }

    /**
     * A second call while registered keeps the first receiver and ignores the new listener. From
     * API 33 the receiver is registered as not exported; below that, senders must hold the
     * app-specific SERVICE_STATUS permission.
     */
    public void register(IMediaControlListener listener) {
        if (this.mMediaControlReceiver == null) {
            this.mMediaControlReceiver = new MediaControlReceiver();
            this.mMediaControlReceiver.listener = listener;
            IntentFilter filter = new IntentFilter("com.usbscreen.control.servicestatus_cmd");
            if (Build.VERSION.SDK_INT >= 33) {
                this.mContext.registerReceiver(this.mMediaControlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.mContext.registerReceiver(this.mMediaControlReceiver, filter, this.mContext.getPackageName() + ".permission.SERVICE_STATUS", null);
            }
        }
    }

    /**
     * Clearing the field lets register work again later, and a second unregister call does
     * nothing.
     */
    public void unregister() {
        if (this.mMediaControlReceiver != null) {
            this.mContext.unregisterReceiver(this.mMediaControlReceiver);
            this.mMediaControlReceiver = null;
        }
    }
}
