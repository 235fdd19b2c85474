/*
 * A screen where the user types a payment code for a pending transaction and sends it to
 * /api/transaction/accept. The transaction ID comes from the "trans_id" intent extra and is sent
 * as txn_id along with the typed code; two Volley listeners set up as fields handle the reply. A
 * "success" result saves the returned transaction locally, opens TransactionDetailActivity2 for
 * the same ID and finishes. A wrong code shows a message and keeps the screen, while parse,
 * storage or network failures show the general API error dialog.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public class PaymentCodeActivity extends BaseActivity {
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar cancelButton;
    private BottomButtonBar submitButton;
    private FormInputView codeInputView;

    private String transId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_payment_code;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_code);
        setToolbarTitle("支付密碼");

        Intent intent = getIntent();
        // Kept in a field so the success handler can pass the same ID on to the detail screen.
        transId = intent.getStringExtra("trans_id");

        this.numberKeyboard = (NumberKeyboardView) this.findViewById(R.id.keyboard);
        this.cancelButton = (BottomButtonBar) this.findViewById(R.id.button_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentCodeActivity.this.finish();
            }
        });
        this.submitButton = (BottomButtonBar) this.findViewById(R.id.button_submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codeInputView is assigned further down; this handler reads it only when clicked,
                // after onCreate has set it.
                try {
                    JSONObject data = new JSONObject();
                    data.put("txn_id", PaymentCodeActivity.this.transId);
                    data.put("payment_code", PaymentCodeActivity.this.codeInputView.editText.getText());
                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/accept"),
                            data, successListener, errorListener);
                    // A weak reference lets the request reach the activity without keeping a
                    // finished activity alive.
                    request.contextRef = new WeakReference<>(PaymentCodeActivity.this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                    new ConfirmDialog(PaymentCodeActivity.this, R.string.error_api_general_error).show();
                }
            }
        });
        // Submit starts disabled, and the button is handed to the input view below.
        this.submitButton.disable();
        this.codeInputView = (FormInputView) this.findViewById(R.id.message_input_payment_code);
        this.codeInputView.editText.setInputType(this.codeInputView.editText.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The code field masks typed digits and has suggestions turned off.
        this.codeInputView.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.codeInputView.setNumberKeyboard(this.numberKeyboard);
        this.codeInputView.submitButton = this.submitButton;
    }

    /**
     * Field initializers run before onCreate, so both listeners exist by the time a request is
     * built.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The reply wraps its payload as a JSON string under "response", so it is parsed a
                // second time; a missing key or bad JSON jumps to the catch below.
                JSONObject responseData = new JSONObject(response.getString("response"));
                String result = responseData.getString("result");

                if ("invalid_paymentcode".equals(result)) {
//支付密碼錯誤
                    AppUtil.getInstance();
                    new ConfirmDialog(PaymentCodeActivity.this, "支付密碼錯誤，請重新操作").show();
                    return;
                }

                // Any result other than the two checked here falls through quietly, with no dialog
                // and no navigation.
                if ("success".equals(result)) {
                    JSONObject txnData = responseData.getJSONObject("txn");
                    TransactionRow transaction = new TransactionRow(txnData);
                    try {
                        TransactionDao.getInstance().save(transaction);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        // The save error is reported and rethrown, so the outer catch reports it
                        // again, shows the general error and skips navigation.
                        throw e;
                    }

                    Intent intent = new Intent(PaymentCodeActivity.this, TransactionDetailActivity2.class);
                    intent.putExtra("trans_id", transId);
                    PaymentCodeActivity.this.startActivity(intent);
                    PaymentCodeActivity.this.finish();
                    return;
                }

            } catch (Exception e) {
                AppUtil.reportException(e);
                new ConfirmDialog(PaymentCodeActivity.this, R.string.error_api_general_error).show();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            new ConfirmDialog(PaymentCodeActivity.this, R.string.error_api_general_error).show();
        }
    };
}
