package app.payment;

/**
 * The outcome of a partner's payment (PaymentActivity4): a result code with its message and the
 * payment's serial, or an error for the serial.
 */
public interface PaymentResultListener {
    void onResult(int errorCode, String message, String sno);

    void onError(String sno);
}
