/*
 * Methods a listener implements to receive start, stop and destroy events.
 */
package app.payment;

public interface LifecycleCallbacks {

    void onStart();

    void onStop();

    void onDestroy();
}
