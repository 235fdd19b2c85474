package app.payment;

/**
 * One image load for one target: it can be started, paused, cleared and asked for its state.
 */
public interface Request2 {
    void begin();

    /**
     * Stops the load and keeps the request so that begin can start it again.
     */
    void pause();

    /**
     * Stops the load, releases the resource and shows the placeholder again.
     */
    void clear();

    boolean isPaused();

    boolean isRunning();

    boolean isComplete();

    boolean isCancelled();

    boolean isFailed();
}
