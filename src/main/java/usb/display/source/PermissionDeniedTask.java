/*
 * Ties ERROR_ACCESSORY_PERMISSION_DENY to an ErrorTask that logs "PermissionDeniedTask" when run.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the user refuses the accessory permission.
 */
public class PermissionDeniedTask extends ErrorTask {
    public PermissionDeniedTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_ACCESSORY_PERMISSION_DENY);
    }
}
