/*
 * Confirmation step for a new four-digit payment code entered on a number keyboard. The entry is
 * valid only when it is exactly four digits and equals the new_payment_code extra, and the same
 * check runs again on submit before anything is sent. The request sends the old code with the
 * confirmed new one. ResponseListener reads oldPaymentCode, which is package-visible, to choose
 * its success message.
 */
package app.payment;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PaymentCodeActivity5 extends BaseActivity {

  private FormInputView passwordInput;
  private NumberKeyboardView numberKeyboard;
  private BottomButtonBar submitButton;
  String oldPaymentCode;
  private String newPaymentCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    themeResId = R.string.screen_payment_code_confirm;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_code5);
    setNavigationTitle(R.string.title_confirm_payment_code);
    initNavigationBar();
    initModalNavigation();

    oldPaymentCode = getIntent().getStringExtra("old_payment_code");
    newPaymentCode = getIntent().getStringExtra("new_payment_code");

    numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
    submitButton = (BottomButtonBar) findViewById(R.id.action_button);
    submitButton.disable();
    submitButton.setOnClickListener(clickListener);

    passwordInput = (FormInputView) findViewById(R.id.édit_text);

    passwordInput.editText.setInputType(passwordInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

    passwordInput.setNumberKeyboard(numberKeyboard);
    passwordInput.nextButton = submitButton;
    passwordInput.setValidation(new FormInputView.Validator() {
      @Override
      public boolean isValid() {
        String s = passwordInput.editText.getText().toString();
        // With newPaymentCode "0123", input "0123" passes, "123" fails the length check, and
        // "12a4" fails the digit pattern.
        boolean val = (s.length() == 4 && Pattern.compile("^[0-9]{4}$").matcher(s).matches())
            && passwordInput.editText.getText().toString().equals(newPaymentCode);
        return val;
      }
    });
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      try {
        String s = passwordInput.editText.getText().toString();
        // The check is repeated on click, so a tap while the entry is invalid sends no request.
        boolean val = (s.length() == 4 && Pattern.compile("^[0-9]{4}$").matcher(s).matches())
            && passwordInput.editText.getText().toString().equals(newPaymentCode);

        if (val) {
          JSONObject param = new JSONObject();
          // The old code may be null or empty; ResponseListener then shows the shorter success
          // message.
          param.put("payment_code", oldPaymentCode);
          param.put("new_payment_code", passwordInput.editText.getText().toString());
          ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-payment-code"), param, responseListener, errorListener, submitButton, PaymentCodeActivity5.this);
          AppUtil.getInstance().addToRequestQueue(request, false);
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
  };

  private Response.Listener<JSONObject> responseListener = new ResponseListener(this);

  @Override
  protected final int getPageType() {
    return 3;
  }
}
