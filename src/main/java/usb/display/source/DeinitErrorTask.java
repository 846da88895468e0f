package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when stopping the display source of an earlier session failed.
 */
public class DeinitErrorTask implements Runnable {
    public final PhoneSourceService service;

    public DeinitErrorTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("DeinitErrorTask");
        this.service.onConnectError(PhoneSourceService.ERROR_CAPTURE_SERVICE_FAIL);
    }
}
