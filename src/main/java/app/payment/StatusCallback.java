/*
 * Declares callbacks for progress, connection errors, a two-part result and completion.
 */
package app.payment;

public interface StatusCallback {
    void showConnectionError();
    void onResult(String Message1, String Message2);
    void showProgress();
    void onFinish();
}
