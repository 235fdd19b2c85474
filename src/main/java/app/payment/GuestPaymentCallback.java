package app.payment;

import android.content.Context;

/**
 * Hears the outcome of a GuestPaymentTask: the order id on success, or the task's error code
 * (1 a refused reply, 2 a bad URL, 3 a protocol error, 4 an I/O failure or empty reply, 5 nothing
 * to send, 6 a gateway timeout, 7 a certificate failure). Its context opens the pinned CA.
 */
public interface GuestPaymentCallback {
    Context getContext();

    void onPaymentSuccess(String orderId);

    void onPaymentError(int errorCode, String orderId);
}
