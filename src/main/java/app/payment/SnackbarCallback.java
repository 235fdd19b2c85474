/*
 * Callback that receives a Snackbar through its single method.
 */
package app.payment;

import android.support.design.widget.Snackbar;

public interface SnackbarCallback {
    void onSnackbar(Snackbar snackbar);
}
