/*
 * The delay is 1000 ms times 8 raised to the retry count, so 0 retries give 1000, 1 gives 8000 and
 * 2 gives 64000.
 */
package app.payment;

public final class ExponentialBackoff implements DelayProvider {

    private final long initialDelayMillis;
    private final int multiplier;

    public ExponentialBackoff() {
        this.initialDelayMillis = 1000;
        this.multiplier = 8;
    }

    @Override
    public final long getDelayMillis(int numRetries) {
        return (long) (initialDelayMillis * Math.pow(multiplier, numRetries));
    }
}
