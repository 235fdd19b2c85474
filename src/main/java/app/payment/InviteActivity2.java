/*
 * Lets the user enter a mobile number on an on-screen number keyboard and send it to the invite
 * endpoint. The submit button starts disabled, and the input carries a validator that accepts only
 * ten-digit numbers beginning with 09. The response listener shows a confirm dialog with either a
 * success message or a server error message, and confirming it clears the input through
 * ClearInputListener.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import app.ErrorCodeHelper;

public class InviteActivity2 extends BaseActivity {

    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar submitButton;
    FormInputView phoneInput;
    /**
     * Reads the field at click time and posts it as mobile_phone; a failure while building or
     * queueing the request is reported, not thrown.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobilePhone = phoneInput.editText.getText().toString();
            try {
                JSONObject postData = new JSONObject();
                postData.put("mobile_phone", mobilePhone);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/mgm/send"), postData, responseListener, errorListener, submitButton, InviteActivity2.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * The body carries a "response" field that is itself a JSON string, so it is parsed a second
     * time. Success names the number, otherwise err_code picks a message from ErrorCodeHelper
     * whose format placeholder receives the number, and a result with neither shows nothing.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject result = new JSONObject(response.getString("response"));
                // Read again at response time, so the dialog shows whatever is typed when the
                // reply arrives.
                String mobilePhone = phoneInput.editText.getText().toString();
                if ("success".equals(result.getString("result"))) {
                    String message = "註冊邀請簡訊已發送給" + mobilePhone;
                    ConfirmDialog dialog = new ConfirmDialog(InviteActivity2.this, message);
                    dialog.confirmButton.setText("確定");
                    dialog.confirmListener = new ClearInputListener(InviteActivity2.this);
                    dialog.show();
                } else if (result.has("err_code")) {
                    String errCode = result.getString("err_code");
                    String message = String.format(ErrorCodeHelper.getInstance().withErrorMessage(result).getErrorMessage(errCode), mobilePhone);
                    ConfirmDialog dialog = new ConfirmDialog(InviteActivity2.this, message);
                    dialog.confirmButton.setText("確定");
                    dialog.confirmListener = new ClearInputListener(InviteActivity2.this);
                    dialog.show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when BaseActivity.onCreate
        // runs.
        themeResId = R.style.AppTheme2;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setupToolbar();
        setToolbarTitle("邀請註冊");

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);

        submitButton = (BottomButtonBar) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(sendClickListener);
        submitButton.disable();

        phoneInput = (FormInputView) findViewById(R.id.phone_input);
        phoneInput.setNumberKeyboard(numberKeyboard);
        phoneInput.nextButton = submitButton;
        phoneInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String input = phoneInput.editText.getText().toString();
                // Exactly ten digits starting with 09: 0912345678 passes, while 912345678 and
                // 09123456789 fail.
                Pattern pattern = Pattern.compile("^09[0-9]{8}$");
                Matcher matcher = pattern.matcher(input);
                return matcher.matches();
            }
        });
    }

}
