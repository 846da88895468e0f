/*
 * Ties ERROR_CAPTURE_SERVICE_FAIL to an ErrorTask that logs "InitErrorTask" when run.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when building or starting the display source failed.
 */
public class InitErrorTask extends ErrorTask {
    public InitErrorTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_CAPTURE_SERVICE_FAIL);
    }
}
