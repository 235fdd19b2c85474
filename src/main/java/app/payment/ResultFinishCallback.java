/*
 * On confirm, sets RESULT_OK with target "kgi_finish" for the caller and closes
 * BankDebitPayActivity; cancelling does nothing.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

final class ResultFinishCallback implements MessageDialog.ConfirmListener {


    private BankDebitPayActivity activity;

    ResultFinishCallback(BankDebitPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent();
        intent.putExtra("target", "kgi_finish");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCancel2() {
    }
}
