/*
 * Toolbar navigation click handler that sends each tap to the given activity's onBackPressed.
 */
package app.payment;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
