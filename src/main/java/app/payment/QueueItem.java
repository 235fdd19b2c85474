package app.payment;

/**
 * An item of a queue that may have to wait for other work to finish first.
 */
public interface QueueItem {
    boolean areDependenciesMet();
}
