package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when building or starting the display source failed.
 */
public class InitErrorTask implements Runnable {
    public final PhoneSourceService service;

    public InitErrorTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("InitErrorTask");
        this.service.onConnectError(PhoneSourceService.ERROR_CAPTURE_SERVICE_FAIL);
    }
}
