/*
 * Collects a four-digit payment code in a masked field fed by an on-screen number keyboard, checks
 * it with the server, and on success moves to PaymentCodeActivity2 with the code. The submit click
 * repeats the local four-digit check before sending. validateResponseListener handles the reply,
 * and network errors go to the inherited errorListener.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class PaymentCodeActivity3 extends BaseActivity {
    private BottomButtonBar submitButton;

    private FormInputView paymentCodeInput;

    private NumberKeyboardView numberKeyboard;

    private TextView hintView;

    /**
     * The reply's "response" field holds JSON as a string. On success, the code is read from the
     * input at reply time, not at submit time, and this screen finishes, so going back skips it.
     * Any other result shows payment_code_error, and exceptions are only reported.
     */
    private Response.Listener<JSONObject> validateResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject data = new JSONObject(response.getString("response"));

                if ("success".equals(data.getString("result"))) {
                    Intent intent = new Intent(PaymentCodeActivity3.this, PaymentCodeActivity2.class);
                    intent.putExtra("payment_code", PaymentCodeActivity3.this.paymentCodeInput.editText.getText().toString());
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                } else {
                    new ConfirmDialog(PaymentCodeActivity3.this, R.string.payment_code_error).show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String paymentCode = PaymentCodeActivity3.this.paymentCodeInput.editText.getText().toString();
                // This is the same rule as the validator below: "1234" passes, while "123" fails
                // the length test and "12a4" fails the pattern. A click on an invalid code simply
                // does nothing.
                if (paymentCode.length() != 4 || !Pattern.compile("^[0-9]{4}$").matcher(paymentCode).matches())
                    return;

                JSONObject postData = new JSONObject();
                postData.put("payment_code", PaymentCodeActivity3.this.paymentCodeInput.editText.getText().toString());

                String url = AppUtil.getApiUrl("/api/user/validate-payment-code");

                // Unlike a request built with null for them, this one is given the submit button
                // and this activity as its last two arguments.
                ApiRequest2 request = new ApiRequest2(url, postData, validateResponseListener, PaymentCodeActivity3.this.errorListener, PaymentCodeActivity3.this.submitButton, PaymentCodeActivity3.this);

                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is assigned before super.onCreate, so the base class already has it when its
        // own onCreate runs.
        this.themeResId = R.style.EnterpriseAppTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_code_3);
        setToolbarTitle(R.string.add_payment_code);
        setupToolbar();
        setupViews();
        this.numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard_view);
        this.submitButton = (BottomButtonBar) findViewById(R.id.add_button);
        // The button starts disabled. Below, it is registered as the input's nextButton and the
        // input gets a validator.
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.submitClickListener);
        this.paymentCodeInput = (FormInputView) findViewById(R.id.payment_code_input);
        FormInputView formInputView = this.paymentCodeInput;
        // OR-ing keeps the existing input-type flags and adds no-suggestions; the password
        // transformation then masks the digits.
        formInputView.editText.setInputType(formInputView.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        formInputView = this.paymentCodeInput;
        formInputView.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.paymentCodeInput.setNumberKeyboard(this.numberKeyboard);
        this.paymentCodeInput.nextButton = this.submitButton;
        this.paymentCodeInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String paymentCode = PaymentCodeActivity3.this.paymentCodeInput.editText.getText().toString();
                return paymentCode.length() == 4 && Pattern.compile("^[0-9]{4}$").matcher(paymentCode).matches();
            }
        });
        this.hintView = (TextView) findViewById(R.id.hint_view);
        // The hint view opens PayClickListener, created with this activity and true.
        this.hintView.setOnClickListener(new PayClickListener(this, true));
    }
}
