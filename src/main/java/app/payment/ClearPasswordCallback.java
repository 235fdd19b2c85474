/*
 * On dialog confirmation, empties the password field of the activity held by the
 * AuthResponseListener and requests a new layout for it.
 */
package app.payment;

final class ClearPasswordCallback implements ConfirmDialog.ConfirmDialogCallback {
    private AuthResponseListener responseListener;

    ClearPasswordCallback(final AuthResponseListener responseListener) {
      this.responseListener = responseListener;
    }

    @Override
    public final void onConfirm() {
      responseListener.activity.passwordInput.setText("");
      responseListener.activity.passwordInput.requestLayout();
    }
  }
