/*
 * Activity base class that forwards start, stop and destroy to registered listeners, each time
 * after the framework's own handling, in the order they were registered.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

abstract class LifecycleAwareActivity extends Activity {
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called once per event however
     * often it is added.
     */
    public void addListener(LifecycleListener listener) {
        if(listeners.contains(listener))
            return;
        this.listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listeners are not notified on create
        for(LifecycleListener listener : listeners) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A listener must not add or remove listeners inside a callback; the ArrayList iterator
        // would throw ConcurrentModificationException.
        for(LifecycleListener listener : listeners) {
            listener.onStart2();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for(LifecycleListener listener : listeners) {
            listener.onStop2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(LifecycleListener listener : listeners) {
            listener.onDestroy2();
        }
    }

    public interface LifecycleListener {

        void onStart2();

        void onStop2();

        void onDestroy2();
    }

    /**
     * No-op implementation, so callers override only the events they need.
     */
    public static class LifecycleAdapter implements LifecycleListener {
        @Override
        public void onStart2() {
        }

        @Override
        public void onStop2() {
        }

        @Override
        public void onDestroy2() {
        }
    }
}
