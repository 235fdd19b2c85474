package app.payment;

/**
 * Paginator controls pagination.
 */
public interface Paginator <T, R> {

    /**
     * Returns true if there is data available that hasn't been loaded yet
     */
    boolean hasNext();

    /**
     * Returns true if data is currently being loaded
     */
    boolean isLoading();
}
