/*
 * Callback interface that ErrorDialog calls once its OK button has dismissed it.
 */
package app.payment;

public interface DismissListener {
    void onConfirm();
}
