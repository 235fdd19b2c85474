package app.payment;

import android.support.annotation.MainThread;

/**
 * Abstract lifecycle with its events and states.
 */
public abstract class Lifecycle {

    /**
     * Lifecycle events.
     */
    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY
    }

    /**
     * Lifecycle states.
     */
    public enum State {
        /**
         * Declaration order sets compareTo order, from DESTROYED lowest to RESUMED highest; keep
         * this order when adding states.
         */
        DESTROYED,

        INITIALIZED,

        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Returns the current state of the Lifecycle.
     *
     * @return The current state of the Lifecycle.
     */
    @MainThread
    public abstract State getState();
}
