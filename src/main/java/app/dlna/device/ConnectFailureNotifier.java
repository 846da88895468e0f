/*
 * Runnable that ConnectToDeviceTask posts to the manager's handler when the requested IP is not in
 * the device list; it reports a failure to each connect-result listener, building a new Exception
 * for each one.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;

public class ConnectFailureNotifier implements Runnable {

    public final ConnectToDeviceTask connectToDeviceTask;

    public ConnectFailureNotifier(ConnectToDeviceTask connectToDeviceTask) {
        this.connectToDeviceTask = connectToDeviceTask;
    }

    @Override
    public void run() {
        for (IDeviceConnectListener.ConnectResultListener listener : connectToDeviceTask.manager.connectResultListeners) {
            listener.onConnectError(new Exception(" Device search failed"));
        }
    }
}
