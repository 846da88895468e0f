/*
 * Sends the ONPLAY broadcast through the service, started on its own thread.
 */
package app.mirror.client2;

public class OnPlayNotifier implements Runnable {
    public final ControlMessageHandler parent;

    public OnPlayNotifier(ControlMessageHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.service.onSendBdMsg("ONPLAY");
    }
}
