package app.payment;

import android.content.Context;

/**
 * What a partner's payment screen (PaymentActivity4) is told while its payment is sent: the
 * payment's serial once the server has taken it, or the stage at which sending failed; and the
 * screen the payment runs in.
 */
public interface PayListener {
    void onApiCall(String paySno);

    void onPaymentError(int errorCode, String refNo);

    Context getHostContext();
}
