/*
 * When the success dialog is confirmed, finishes the payment code screen held by the response
 * listener and slides it out to the right.
 */
package app.payment;

final class PaymentCodeChangeDialogCallback implements ConfirmDialog.ConfirmListener {

	private PaymentCodeResponseListener outer;

	PaymentCodeChangeDialogCallback(PaymentCodeResponseListener outer2) {
		this.outer = outer2;
	}

	public final void onConfirm() {
		this.outer.outer.finish();
    	this.outer.outer.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
