/*
 * Calls onStart on each listener as soon as it is added; no listener is kept.
 */
package app.payment;

final class StartDispatcher implements LifecycleHost {

	@Override
	public final void addLifecycleListener(LifecycleCallbacks l) {
			l.onStart();
	}
}
