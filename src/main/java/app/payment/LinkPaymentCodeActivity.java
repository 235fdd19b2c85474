/*
 * Screen where the user types the payment code a second time. On submit, the typed text is
 * compared with the code held under "P2" in encrypted preferences. A match posts that code to the
 * link-payment-code API; a mismatch shows a dialog and returns to PaymentPinActivity. A successful
 * reply updates the stored flags and moves on to WelcomeActivity. Both routes forward the
 * third_way_info extra, the QR extras and the URL-binding flag.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

public class LinkPaymentCodeActivity extends BaseActivity implements OnNavigationListener
{
  private FormInputView passwordInput;
  private NumberKeyboardView numberKeyboard;
  private BottomButtonBar submitButton;
  private String qrcodeType;
  private String qrcodeOtp;
  private boolean isUrlBinding = false;

  /**
   * onFinish and re-enabling the button run first, so the screen is unlocked whatever the reply
   * holds. An "error" status becomes an InvalidRequestException, which the catch below reports, so
   * no navigation happens.
   */
  private final Response.Listener<JSONObject> responseListener = response -> {
    try {
      onFinish();
      submitButton.setClickable(true);

      if ("error".equals(response.getString("status")))
        throw new InvalidRequestException(response.getString("err_message"), response.getString("err_code"), response.getString("err_type"));

      // The "response" field holds JSON as a string, so it is parsed a second time.
      JSONObject apiResponse = new JSONObject(response.getString("response"));
      // first login 用戶輸入支付密碼
      if ("success".equals(apiResponse.getString("result")))
      {
        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
        // After a successful link the stored code under P2 is overwritten with an empty string; P1
        // is written, in lower case, only when the reply carries paymentcode_chk.
        encryptor.putString2("P2", "");
        if (apiResponse.has("paymentcode_chk"))
          encryptor.putString2("P1", apiResponse.getString("paymentcode_chk").toLowerCase());
        encryptor.putString2("first_login", "true");
        encryptor.putString2("S0", "S1");
        // The queued puts are applied only when an editor exists.
        if (encryptor.editor != null)
          encryptor.editor.apply();
        Intent intent = new Intent(LinkPaymentCodeActivity.this, WelcomeActivity.class);
        intent.putExtra("third_way_info", thirdWayInfo);
        // The QR extras are forwarded only as a pair, so the next screen gets both or neither.
        if (qrcodeType != null && qrcodeOtp != null)
        {
          intent.putExtra("qrcode_type", qrcodeType);
          intent.putExtra("qrcode_otp", qrcodeOtp);
        }
        if (isUrlBinding)
          intent.putExtra("is_url_binding", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
      else
        new ConfirmDialog(LinkPaymentCodeActivity.this, R.string.alert_otp_invalid).show();
    } catch (Exception e) {
      AppUtil.reportException(e);
    }
  };

  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      try
      {
        // A missing P2 entry reads as the empty string.
        final String paymentCode = AppUtil.getInstance().new EncryptedPrefs().getString("P2", "");
        if (paymentCode.equals(passwordInput.editText.getText().toString()))
        {
          // Clicks are blocked before the request is queued so the code cannot be sent twice; the
          // response listener or the catch below makes the button clickable again.
          submitButton.setClickable(false);
          showLoading();

          JSONObject requestData = new JSONObject();
          requestData.put("code", paymentCode);

          ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-payment-code"), requestData, responseListener, errorListener);
          AppUtil.getInstance().addToRequestQueue(request, false);
        }
        else
        {
          ConfirmDialog dialog = new ConfirmDialog(LinkPaymentCodeActivity.this, R.string.alert_input_not_match);
          // Confirming returns to PaymentPinActivity with the same extras and the reverse slide
          // animation.
          dialog.confirmListener = () -> {
            Intent intent = new Intent(LinkPaymentCodeActivity.this, PaymentPinActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);
            if (qrcodeType != null && qrcodeOtp != null)
            {
              intent.putExtra("qrcode_type", qrcodeType);
              intent.putExtra("qrcode_otp", qrcodeOtp);
            }
            if (isUrlBinding)
              intent.putExtra("is_url_binding", true);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
          };
          dialog.show();
        }
      }
      catch (Exception e) {
        // Unlocks the screen again so the user can retry after a failure.
        onFinish();
        submitButton.setClickable(true);
        AppUtil.reportException(e);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    themeResId = R.string.screen_link_payment_code;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.link_payment_code_activity);
    initHeader();
    initNavigation();

    // Debug-only toast; the else below pairs with the thirdWayInfo check, not with the DEBUG
    // check.
    if (AppUtil.DEBUG)
      if (thirdWayInfo != null)
        Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
      else
      {
        Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
        AppUtil.debugTrace();
      }

    // Kept only to be forwarded to whichever screen comes next.
    qrcodeType = getIntent().getStringExtra("qrcode_type");
    qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
    isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);

    passwordInput = (FormInputView) findViewById(R.id.input);
    submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
    numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);

    // UI
    // masked input without keyboard suggestions
    passwordInput.editText.setInputType(passwordInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // Masks the typed digits.
    passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    // The button starts disabled; passwordInput is given the keyboard and the button.
    submitButton.disable();
    passwordInput.setNumberKeyboard(numberKeyboard);
    passwordInput.submitButton = submitButton;
    submitButton.setOnClickListener(clickListener);
  }

  @Override
  protected final int getPageType()
  {
    return 4;
  }
}
