/*
 * Runnable that tells each IDeviceInfoCallBack registered on the manager that the device search
 * failed; it returns early when the callback list is null or empty.
 */
package app.dlna.device;

import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;

public class SearchErrorNotifier implements Runnable {
    public final DLNASocketManager manager;

    public SearchErrorNotifier(DLNASocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.deviceInfoCallBacks == null || manager.deviceInfoCallBacks.size() <= 0) {
            return;
        }
        // The loop compares this size on every step. Once the list size differs from it, the
        // remaining callbacks are not notified. Any exception raised in the loop is caught and
        // printed.
        int size = manager.deviceInfoCallBacks.size();
        try {
            // only notify while the callback list has not changed during iteration
            for (IDeviceInfoCallBack deviceInfoCallBack : manager.deviceInfoCallBacks) {
                if (size == manager.deviceInfoCallBacks.size()) {
                    deviceInfoCallBack.onSearchDeviceError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
