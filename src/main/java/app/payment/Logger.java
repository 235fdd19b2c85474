package app.payment;

public interface Logger {
    void log(int priority, String tag, String message);

    /**
     * Checks by tag alone; the priority is not part of the test.
     */
    boolean isLoggable(String tag);

    void println(int priority, String tag, String message);
}
