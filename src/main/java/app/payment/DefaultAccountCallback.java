/*
 * Answers the set-as-default dialog opened after an account is added, reading all state through
 * the listener's activity. Yes posts bank_account_id to /api/bankaccount/default, with the
 * activity's successListener and errorListener, its submit button, and the activity as status
 * callback. No skips that request and leaves at once, going to WithdrawActivity with the id and
 * last four digits when fromWithdraw is set, or just finishing otherwise.
 */
package app.payment;

import android.content.Intent;

import org.json.JSONObject;

final class DefaultAccountCallback implements BaseDialog.BaseDialogCallback {
    private BankAccountAddListener owner;

    DefaultAccountCallback(BankAccountAddListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
        try {
            JSONObject request = new JSONObject();
            // Relies on BankAccountAddListener having set the id before the dialog was shown.
            request.put("bank_account_id", this.owner.activity.bankAccount.getId());
            ApiRequest2 jsonRequest = new ApiRequest2(AppUtil.getApiUrl("/api/bankaccount/default"),
                    request, this.owner.activity.successListener, this.owner.activity.errorListener,
                    this.owner.activity.submitButton, this.owner.activity);
            AppUtil.getInstance().addToRequestQueue(jsonRequest, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    public final void onCancel2() {
        if (this.owner.activity.fromWithdraw) {

            Intent backIntent = new Intent(this.owner.activity, WithdrawActivity.class);
            backIntent.putExtra("bank_id", this.owner.activity.bankAccount.getId());
            backIntent.putExtra("bank_last_4_code", this.owner.activity.bankAccount.getLast4Code());
            this.owner.activity.startActivity(backIntent);
            this.owner.activity.finish();
            this.owner.activity.overridePendingTransition(R.anim.pp_slide_in_left_fast, R.anim.pp_slide_out_right);
        } else {
            this.owner.activity.finish();
        }
    }
}
