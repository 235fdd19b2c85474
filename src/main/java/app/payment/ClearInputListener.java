/*
 * Empties the invite screen's phone field when the confirm dialog is confirmed.
 */
package app.payment;

final class ClearInputListener implements ConfirmDialog.ConfirmDialogCallback {
    private InviteActivity2 activity;

    ClearInputListener(InviteActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        activity.phoneInput.setText("");
    }
}
