package app.payment;

/**
 * Confirm handler for the dialog shown after a successful bind reply.
 */
final class BindDialogListener implements MessageDialog3.OnConfirmListener {
  private BindResponseListener outer;

  BindDialogListener(BindResponseListener paramBindResponseListener) {
    this.outer = paramBindResponseListener;
  }

  @Override
  public final void onConfirm() {
    // Nothing to do once the result has been acknowledged.
  }
}
