/*
 * register resolves a public method by name and argType once and stores it as a SignalSlot. emit
 * then passes one int to every stored slot by reflection.
 */
package usb.display.source;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A signal with one argument of the type given at construction. Slots are public methods looked
 * up by name on their target; emit calls each slot in the order registered, on the emitting
 * thread.
 */
public class SignalNotifier {
    public final Class<?> argType;
    public final List<SignalSlot> slots = new ArrayList<>();

    public SignalNotifier(Class<?> argType) {
        this.argType = argType;
    }

    public void register(Object target, String methodName) {
        try {
            // getMethod needs a parameter type matching argType. A missing slot fails here, at
            // registration, not on the first emit. Registering the same method twice makes it run
            // twice.
            Method method = target.getClass().getMethod(methodName, this.argType);
            this.slots.add(new SignalSlot(target, method));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no slot " + methodName + "(" + this.argType + ") on " + target.getClass(), e);
        }
    }

    public void emit(int value) {
        // Iterates over a copy, so a slot that registers another slot does not disturb this pass.
        // An exception thrown inside a slot arrives wrapped, and the remaining slots do not run.
        for (SignalSlot slot : new ArrayList<>(this.slots)) {
            try {
                slot.method.invoke(slot.target, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("signal slot " + slot.method.getName(), e);
            }
        }
    }
}
