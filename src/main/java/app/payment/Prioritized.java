package app.payment;

/**
 * A task that reports a priority; a larger value runs first.
 */
public interface Prioritized {
    int getPriority();
}
