/*
 * Lets a LifecycleCallbacks listener register with an object that reports those events.
 */
package app.payment;

public interface LifecycleHost {

    void addLifecycleListener(LifecycleCallbacks lifecycleListener);
}
