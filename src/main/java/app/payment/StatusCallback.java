package app.payment;

/**
 * Carries two strings per result; their meaning is set by implementers.
 */
public interface StatusCallback {
    void onStart();
    void onResult(String Message1, String Message2);
    void onStop();
    void onFinish();
}
