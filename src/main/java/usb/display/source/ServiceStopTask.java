/*
 * Ends a session after the sink is lost. It logs a fixed tag and calls disconnect, carrying no
 * error code, so onConnectError is not on this path.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted when the sink is lost (EVENT_ID_DEVICE_DISCONNECTED, EVENT_ID_DEVICE_IO_ERROR): ends the
 * session, which tells listeners EVENT_ID_DEVICE_STOP.
 */
public class ServiceStopTask implements Runnable {
    public final PhoneSourceService service;

    public ServiceStopTask(PhoneSourceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.mLogger.logError("ServiceStopTask");
        this.service.disconnect();
    }
}
