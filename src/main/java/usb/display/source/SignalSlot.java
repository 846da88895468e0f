/*
 * Holds the pair that SignalNotifier.register builds and emit invokes: the receiver object and the
 * Method resolved on its class.
 */
package usb.display.source;

import java.lang.reflect.Method;

/**
 * One receiver of a SignalNotifier: the object and the method that is called on it.
 */
public class SignalSlot {
    public final Object target;
    public final Method method;

    public SignalSlot(Object target, Method method) {
        this.target = target;
        this.method = method;
    }
}
