/*
 * Passes fingerprint results back to the fragment. Success continues to confirmPayment with the
 * returned code; cancel or unavailability clears the wait flag and falls back to typed code entry.
 */
package app.payment;

final class PaymentCodeListener implements FingerprintAuthHelper.AuthCallback {
    private TransactionPayFragment fragment;

    PaymentCodeListener(TransactionPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final String tmpPaymentCode) {
        fragment.confirmPayment(tmpPaymentCode);
    }

    @Override
    public void onCancel() {
        fragment.waitingForPayment = false;
        fragment.showPaymentCodeDialog();
    }

    @Override
    public void onUnavailable() {
        fragment.waitingForPayment = false;
        fragment.showPaymentCodeDialog();
    }

    @Override
    public void onTokenUsed(final String paymentCodeSuffix) {
        // Appended to the code in the pay request.
        fragment.paymentCodeSuffix = paymentCodeSuffix;
    }

}
