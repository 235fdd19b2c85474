package app.payment;

/**
 * One header entry of the dashboard list.
 */
public final class StateHolder {
}
