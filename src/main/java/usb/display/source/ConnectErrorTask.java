/*
 * Ties ERROR_OPEN_ACCESSORY_FAIL to an ErrorTask, so running it logs "ConnectErrorTask" and passes
 * that code on.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the permitted accessory cannot be opened.
 */
public class ConnectErrorTask extends ErrorTask {
    public ConnectErrorTask(PhoneSourceService service) {
        super(service, PhoneSourceService.ERROR_OPEN_ACCESSORY_FAIL);
    }
}
