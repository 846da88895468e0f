package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the user refuses the accessory permission.
 */
public class PermissionDeniedTask implements Runnable {
    public final PhoneSourceService service;

    public PermissionDeniedTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("PermissionDeniedTask");
        this.service.onConnectError(PhoneSourceService.ERROR_ACCESSORY_PERMISSION_DENY);
    }
}
