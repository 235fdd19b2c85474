package app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;

/**
 * Shows the bank account whose id arrives as the "id" extra and lets the user make it the default
 * or delete it.
 */
public class BankAccountActivity extends BaseActivity {
    private TextView bankNameText;
    private TextView lastFourText;

    private BottomButtonBar defaultButton;
    private BottomButtonBar deleteButton;

    private String mId;

    private BalanceBankRow bankAccount;

    private Response.Listener<JSONObject> setDefaultListener;
    private View.OnClickListener setDefaultClick;

    private Response.Listener<JSONObject> deleteListener;
    private View.OnClickListener deleteClick;

    private Response.ErrorListener errorListener;

    /**
     * The listeners below are built in the constructor, before onCreate; they read bankAccount and
     * the buttons only when invoked, by which time onCreate has set them.
     */
    final BankAccountActivity activity = this;

    public BankAccountActivity() {
        /*
         * Global error listener.
         */
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConfirmDialog networkErrorDialog = new ConfirmDialog(activity, R.style.Dialog_Error);
                networkErrorDialog.show();
            }
        };

        /*
         * Create new listener for setting default bank account.
         * - Get and check whether the response result is success?
         * - If response result is "success", then reset bank priority.
         * - Sets the bank to be the default bank.
         * - Saves the bank in the repository.
         */
        setDefaultListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The payload arrives as a JSON string under "response" and is parsed again to
                    // reach "result"; any status other than "success" leaves the screen open with
                    // no message.
                    JSONObject result = new JSONObject(response.getString("response"));
                    String status = result.getString("result");
                    if (status.equals("success")) {
                        // Priorities are reset before this account is set to "1" and saved, so the
                        // reset does not undo the new default.
                        BankRowRepository.getInstance().resetPriorities();

                        bankAccount.setPriority("1");

                        BankRowRepository.getInstance().save(bankAccount);

                        activity.finish();
                        activity.overridePendingTransition(R.anim.enter_no_anim, R.anim.exit_right);
                    }
                } catch (Exception ex) {
                    AppUtil.reportException(ex);
                }
            }
        };

        /*
         * Create new setDefaultClick for setting default bank account.
         *
         * - Created new JSON object and add bank account id.
         * - Made an api request and subscribe the setDefaultListener.
         */
        setDefaultClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("bank_account_id", bankAccount.getId());

                    ApiRequest2 ar = new ApiRequest2(
                            AppUtil.getApiUrl("/api/bankaccount/default"),
                            data, setDefaultListener, errorListener, defaultButton, activity
                    );
                    AppUtil.getInstance().addToRequestQueue(ar, false);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };

        /*
         * Create a new listener for deleting a bank account.
         * - Get and check whether the request result is success?
         * - If result is success, remove the bank from bank repository.
         */
        deleteListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = new JSONObject(response.getString("response"));
                    String status = result.getString("result");
                    if (status.equals("success")) {
                        BankRowRepository.getInstance().invalidate(bankAccount);

                        activity.finish();
                        activity.overridePendingTransition(R.anim.enter_no_anim, R.anim.exit_right);
                    }
                } catch (Exception ex) {
                    AppUtil.reportException(ex);
                }
            }
        };

        /*
         * Create new deleteClick for showing a dialog
         * and waits for user to confirm.
         *
         * - Created a new JSON object and add bank account id.
         * - Make another api request and subscribe the deleteListener.
         */
        class DeleteAccountHandler implements View.OnClickListener, MessageDialog.ConfirmListener {
            private BankAccountActivity activity;

            DeleteAccountHandler(BankAccountActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(activity, "請確認是否將此帳戶刪除");
                dialog.listener = DeleteAccountHandler.this;
                dialog.show();
            }

            @Override
            public void onConfirm() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("bank_account_id", bankAccount.getId());

                    ApiRequest2 ar = new ApiRequest2(
                            AppUtil.getApiUrl("/api/bankaccount/delete"),
                            data, deleteListener, errorListener, deleteButton, activity
                    );
                    AppUtil.getInstance().addToRequestQueue(ar, false);
                } catch (Exception ex) {
                    AppUtil.reportException(ex);
                }
            }

            @Override
            public void onCancel2() {
                // Cancelling sends no request and leaves the account unchanged.
                return;
            }
        }
        deleteClick = new DeleteAccountHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is already chosen when the base class starts.
        themeResId = R.style.ActionBarDefault;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_holder_fragment);

        setToolbarTitle("銀行帳戶");
        initToolbar();

        bankNameText = (TextView) findViewById(R.id.bank_holder_currency);
        lastFourText = (TextView) findViewById(R.id.bank_holder_last_four);
        defaultButton = (BottomButtonBar) findViewById(R.id.button_default);
        deleteButton = (BottomButtonBar) findViewById(R.id.button_delete_account);

        mId = getIntent().getStringExtra("id");

        // The lines below need getById to return a row for this id.
        bankAccount = BankRowRepository.getInstance().getById(mId);

        // Set bank name and last four code
        bankNameText.setText(bankAccount.getBankName());
        lastFourText.setText(bankAccount.getLast4Code());

        // Initialize the toolbar again for the default account
        if ("1".equals(bankAccount.getPriority())) {
            initToolbar();
        }

        // Disable default button if bank account is default
        defaultButton.disable();
        // The button stays disabled and gets no click listener for the current default ("1"), so
        // only other accounts can be made default.
        if (!"1".equals(bankAccount.getPriority())) {
            defaultButton.enable();
            defaultButton.setOnClickListener(setDefaultClick);
        }

        deleteButton.setOnClickListener(deleteClick);
    }

    @Override
    protected final int getPageType() {
        return 1;
    }
}
