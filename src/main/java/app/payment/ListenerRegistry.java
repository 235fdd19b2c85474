package app.payment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a partner app's payment that are open now. The start screen finishes at once
 * while any is registered, so a second launch does not break into that payment.
 */
public final class ListenerRegistry {

    private static final List<EmptyMarker> screens = new ArrayList<EmptyMarker>();

    public static synchronized void add(EmptyMarker screen) {
        if (!screens.contains(screen)) {
            screens.add(screen);
        }
    }

    /**
     * Removing a screen that is not registered changes nothing.
     */
    public static synchronized void remove(EmptyMarker screen) {
        screens.remove(screen);
    }

    public static synchronized int size() {
        return screens.size();
    }
}
