/*
 * Listens for broadcasts whose action is ACTION_ALL and uses the EXTRA_ACTION_NAME extra to switch
 * the mirroring service between audio synced to video and unsynced audio, setting isGameMode to
 * match.
 */
package app.mirror.client2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvalix.mirror.dlna.services.MirClientService;

public class ActionReceiver extends BroadcastReceiver {

    public final MirClientService service;

    public ActionReceiver(MirClientService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("ACTION_ALL")) {
            String action = intent.getStringExtra("EXTRA_ACTION_NAME");
            // A missing or empty extra is ignored, and so is any name other than the two below;
            // all names are matched case-insensitively.
            if ((action == null) || (action.isEmpty())) return;

            if (action.equalsIgnoreCase("ACTION_ASYNC_MIRROR_AUDIO")) {
                // Game mode always pairs with unsynced audio, and normal mode with synced audio.
                service.sendAudioSync(false);
                service.isGameMode = true;
            } else if (action.equalsIgnoreCase("ACTION_SYNC_MIRROR_AUDIO")) {
                service.sendAudioSync(true);
                service.isGameMode = false;
            }
        }
    }
}
