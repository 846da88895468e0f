/*
 * Ties ERROR_DISCONNECT to an ErrorTask, so running it logs "DisconnectTask" and reports that
 * code.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the service is started and the accessory is no longer attached.
 */
public class DisconnectTask extends ErrorTask {
    public DisconnectTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_DISCONNECT);
    }
}
