package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the permitted accessory cannot be opened.
 */
public class ConnectErrorTask implements Runnable {
    public final PhoneSourceService service;

    public ConnectErrorTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("ConnectErrorTask");
        this.service.onConnectError(PhoneSourceService.ERROR_OPEN_ACCESSORY_FAIL);
    }
}
