package app.payment;

public interface DelayProvider {
    /**
     * @return Delay time in milliseconds
     */
    long getDelayMillis(int errorCount);
}
