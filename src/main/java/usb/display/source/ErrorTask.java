/*
 * Base of the error runnables. A subclass only picks the code in its constructor, and run does all
 * the reporting.
 */
package usb.display.source;

import com.selvaro.droidusbsource.PhoneSourceService;

/**
 * Posted on the service's handler to report a failed start or connection: logs the task's class
 * name and passes its error code to the service's onConnectError.
 */
public abstract class ErrorTask implements Runnable {
    public final PhoneSourceService service;
    public final int error;

    protected ErrorTask(PhoneSourceService service, int error) {
        this.service = service;
        this.error = error;
    }

    @Override
    public void run() {
        // getSimpleName returns the subclass name, such as StartFailTask, so the log distinguishes
        // tasks that share one code.
        this.service.mLogger.logError(getClass().getSimpleName());
        this.service.onConnectError(this.error);
    }
}
