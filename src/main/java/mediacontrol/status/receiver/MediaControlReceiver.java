/*
 * Filters broadcasts by action and forwards the status event id to whatever listener has been set
 * on the public field.
 */
package mediacontrol.status.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvaro.droidusbsource.IMediaControlListener;
import com.selvaro.droidusbsource.MediaControlBrocastFactory;

/**
 * Passes the event id of each service status broadcast to its listener.
 */
public class MediaControlReceiver extends BroadcastReceiver {

    public IMediaControlListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored even if the receiver is registered for them, and with no
        // listener every broadcast is dropped.
        if (listener != null && MediaControlBrocastFactory.MEDIA_RENDERER_CMD_SERVICESTATUS.equals(intent.getAction())) {
            // -1 is passed on when the broadcast has no event extra.
            listener.onServiceStatusEvent(intent.getIntExtra(MediaControlBrocastFactory.PARAM_CMD_SERVICESTATUSTYPE, -1));
        }
    }
}
