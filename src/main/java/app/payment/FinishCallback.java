package app.payment;

/**
 * Finishes the payment code activity only once the user confirms the success dialog.
 */
final class FinishCallback implements ConfirmDialog.ConfirmDialogCallback {
    private ResponseListener responseListener;

    FinishCallback(final ResponseListener responseListener) {
      this.responseListener = responseListener;
    }

    @Override
    public final void onConfirm() {
      responseListener.activity.finish();
      responseListener.activity.overridePendingTransition(2130771991, 2130771996);
    }
  }
