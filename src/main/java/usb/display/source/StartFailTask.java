package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when start finds no matching accessory attached.
 */
public class StartFailTask implements Runnable {
    public final PhoneSourceService service;

    public StartFailTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("StartFailTask");
        this.service.onConnectError(PhoneSourceService.ERROR_NULL_ACCESSORY_FAIL);
    }
}
