package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the service is started and the accessory is no longer attached.
 */
public class DisconnectTask implements Runnable {
    public final PhoneSourceService service;

    public DisconnectTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("DisconnectTask");
        this.service.onConnectError(PhoneSourceService.ERROR_DISCONNECT);
    }
}
