package app.payment;

/**
 * Listener of a one-button dialog, called when its button is pressed.
 */
public interface ConfirmDialogCallback {
    void onConfirm();
}
