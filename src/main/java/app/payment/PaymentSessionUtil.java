/*
 * Keeps a process-wide list of navigation listeners held through weak references, so registering
 * one does not keep it alive. Every method locks on the class, so add, remove, clear and size can
 * be called from different threads.
 */
package app.payment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PaymentSessionUtil {
    private static ArrayList<WeakReference<OnNavigationListener>> listeners = new ArrayList<WeakReference<OnNavigationListener>>();

    public static void clear() {
        synchronized (PaymentSessionUtil.class) {
            listeners.clear();
        }
    }

    /**
     * Duplicates are allowed: adding the same listener twice stores two entries.
     */
    public static void add(OnNavigationListener listener) {
        synchronized (PaymentSessionUtil.class) {
            WeakReference<OnNavigationListener> l = new WeakReference<OnNavigationListener>(listener);
            listeners.add(l);
        }
    }

    /**
     * Walks from the end, drops cleared references it passes and removes only the last entry for
     * listener, then stops. Example: [A, cleared, B] with remove(A) skips B, prunes the cleared
     * entry, then removes A, leaving [B].
     */
    public static void remove(OnNavigationListener listener) {
        synchronized (PaymentSessionUtil.class) {
            int count = listeners.size();
            if (count == 0) {
                return;
            }
            for (int i = count - 1; i >= 0; i--) {
                WeakReference<OnNavigationListener> l = listeners.get(i);
                if (l.get() == null) {
                    listeners.remove(i);
                    continue;
                }
                if (l.get() != listener) {
                    continue;
                }
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * Cleared references count too, until a remove() walk passes over them.
     */
    public static int size() {
        synchronized (PaymentSessionUtil.class) {
            return listeners.size();
        }
    }

}
