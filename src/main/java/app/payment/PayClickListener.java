/*
 * On click, checks whether the profile has a payment password. If so it defers to
 * PaymentVerifier.showConfirmDialog; otherwise it opens PaymentCodeActivity2 directly, optionally
 * finishing the current activity, with the same slide-in transition.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class PayClickListener implements View.OnClickListener {
    private Activity activity;
    private boolean finishAfter;

    public PayClickListener(Activity activity, boolean finishAfter) {
        super();
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void onClick(View view) {
        final ProfileRow profile = ProfileRow.getInstance();

        if (profile.isHavePayPassward()) {
            // The same finishAfter flag is passed on, so the confirm path finishes the activity in
            // the same cases.
            PaymentVerifier.showConfirmDialog(activity, finishAfter);
        } else {

            Activity activity = this.activity;
            boolean finishAfter = this.finishAfter;

            Intent intent = new Intent(activity, PaymentCodeActivity2.class);
            String url = "";
            intent.putExtra("payment_code", url);
            activity.startActivity(intent);

            if (finishAfter) activity.finish();

            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_nochange);
        }
    }
}
