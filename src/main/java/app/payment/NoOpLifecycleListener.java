package app.payment;

/**
 * Listener whose start, stop and destroy callbacks all do nothing.
 */
final public class NoOpLifecycleListener implements LifecycleCallbacks {
  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }
}
