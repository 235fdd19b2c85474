/*
 * On dialog confirmation, closes the payment-code confirmation activity held by the
 * ResponseListener with a slide-in-left, slide-out-right transition.
 */
package app.payment;

final class FinishCallback implements ConfirmDialog.ConfirmDialogCallback {
    private ResponseListener responseListener;

    FinishCallback(final ResponseListener responseListener) {
      this.responseListener = responseListener;
    }

    @Override
    public final void onConfirm() {
      responseListener.activity.finish();
      responseListener.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }
