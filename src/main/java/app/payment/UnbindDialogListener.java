package app.payment;

/**
 * Confirm handler for the dialog shown after a successful unbind reply.
 */
final class UnbindDialogListener implements MessageDialog3.OnConfirmListener {
  private UnbindResponseListener outer;

  UnbindDialogListener(UnbindResponseListener paramUnbindResponseListener) {
    this.outer = paramUnbindResponseListener;
  }

  @Override
  public final void onConfirm() {
    // Nothing to do once the result has been acknowledged.
  }
}
