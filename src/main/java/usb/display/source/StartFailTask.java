/*
 * Ties ERROR_NULL_ACCESSORY_FAIL to an ErrorTask that logs "StartFailTask" when run.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when start finds no matching accessory attached.
 */
public class StartFailTask extends ErrorTask {
    public StartFailTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_NULL_ACCESSORY_FAIL);
    }
}
