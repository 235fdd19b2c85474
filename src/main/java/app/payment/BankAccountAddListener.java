/*
 * Handles the reply to adding a bank account. On "success" it stores the returned account id on
 * the activity's bankAccount and saves that row to BankRowRepository. It then opens a yes/no
 * dialog asking whether to make the account the default, and DefaultAccountCallback handles the
 * answer. A "bank_account_alreay_exists" result shows an already-in-use dialog; other results do
 * nothing.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class BankAccountAddListener implements Response.Listener {
    final AddBankAccountActivity activity;

    BankAccountAddListener(AddBankAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        try {
            // The reply's "response" field is itself JSON text and is parsed a second time; a
            // missing field throws and is only reported.
            JSONObject resultResponse = new JSONObject(((JSONObject) response).getString("response"));
            String result = resultResponse.getString("result");
            if ("success".equals(result)) {
                JSONObject account = new JSONObject(resultResponse.getString("account"));
                this.activity.bankAccount.setId(account.getString("id"));
                BankRowRepository.getInstance();
                BankRowRepository.save(this.activity.bankAccount);

                MessageDialog dialog = new MessageDialog(activity,
                        "新增完成\n" + "是否設定為預設帳戶");
                dialog.listener = new DefaultAccountCallback(this);
                AppUtil.getInstance();
                dialog.confirmButton.setText("是");
                AppUtil.getInstance();
                dialog.cancelButton.setText("否");
                dialog.show();
            } else if ("bank_account_alreay_exists".equals(resultResponse.getString("result"))) {
                new ConfirmDialog(this.activity, "您輸入的資料已被使用，請重新輸入或聯絡客服").show();
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
