/*
 * On click, shows a MessageDialog whose text is the mobile-verify message formatted with the
 * profile's phone number, with this object as the dialog's callback. Confirming opens
 * ForgotPasswordActivity and, when finishAfter was set, finishes the calling activity; cancelling
 * does nothing.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class MobileVerifyClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
    private Activity activity;
    private boolean finishAfter;

    public MobileVerifyClickListener(Activity activity, boolean finishAfter) {
        super();
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void onClick(View view) {
        final ProfileRow profile = ProfileRow.getInstance();
        String message = AppUtil.getInstance().getString(R.string.mobile_verify_message, profile.getMobilePhone());

        final MessageDialog bonusPointDialog = new MessageDialog(activity, message);

        bonusPointDialog.listener = this;
        bonusPointDialog.show();
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        activity.startActivity(intent);

        if (finishAfter)
            activity.finish();

        // The transition override comes after startActivity and finish, so it applies to the
        // switch those calls just started.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_nochange);
    }
}
