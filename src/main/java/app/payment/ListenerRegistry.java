package app.payment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens open for a partner app's request. While any is open, the launcher does not start
 * the app a second time.
 */
public final class ListenerRegistry {
    private static final List<EmptyMarker> screens = new ArrayList<>();

    public static synchronized void add(EmptyMarker screen) {
        screens.add(screen);
    }

    public static synchronized void remove(EmptyMarker screen) {
        screens.remove(screen);
    }

    public static synchronized int size() {
        return screens.size();
    }
}
