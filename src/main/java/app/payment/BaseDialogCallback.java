package app.payment;

/**
 * Listener of a two-button dialog (BaseDialog and its subclasses): onConfirm for the confirm
 * button, onCancel2 for the cancel button. Listeners that name the cancel method onCancel get it
 * called through onCancel2.
 */
public interface BaseDialogCallback {
    void onConfirm();

    default void onCancel2() {
        onCancel();
    }

    default void onCancel() {
    }
}
