/*
 * Immutable bundle of a retry count, a delay provider and a Settings2 value; the two-argument
 * constructor sets the retry count to 0.
 */
package app.payment;

public final class RetryConfig {

    public final int retryCount;
    public final DelayProvider backoff;
    public final Settings2 handler;

    public RetryConfig(DelayProvider backoff, Settings2 converter) {
        this(0, backoff, converter);
    }

    public RetryConfig(int retryCount, DelayProvider backoff, Settings2 converter) {
        this.retryCount = retryCount;
        this.backoff = backoff;
        this.handler = converter;
    }

}
