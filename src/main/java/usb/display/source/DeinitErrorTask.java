/*
 * Shares ERROR_CAPTURE_SERVICE_FAIL with InitErrorTask. Only the logged class name tells the two
 * apart.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when stopping the display source of an earlier session failed.
 */
public class DeinitErrorTask extends ErrorTask {
    public DeinitErrorTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_CAPTURE_SERVICE_FAIL);
    }
}
