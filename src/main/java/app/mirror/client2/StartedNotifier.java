/*
 * Sends the STARTED broadcast through the given service when run, for use as a thread's task.
 */
package app.mirror.client2;

import com.pelvalix.mirror.dlna.services.MirClientService;

public class StartedNotifier implements Runnable {
    public final MirClientService service;

    public StartedNotifier(MirClientService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.onSendBdMsg("STARTED");
    }
}
