/*
 * Takes a new mobile number, checks its format locally and asks the server to reset the user's
 * phone. The request carries the password that VerifyIdentityActivity cached in StringCache, the
 * current number from ProfileRow and the new number. On a success result the returned
 * user_action_id and the new number are cached and CaptchaActivity2 is opened. A duplicate-number
 * result or any other result shows a dialog instead.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ChangePhoneActivity extends BaseActivity {

    private FormInputView newPhoneInput;
    private BottomButtonBar submitButton;
    private NumberKeyboardView numberKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_change_phone;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        setToolbarTitle(R.string.title_change_phone);

        initToolbar();
        initViews();

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);

        submitButton = (BottomButtonBar) findViewById(R.id.btn_submit);
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        newPhoneInput = (FormInputView) findViewById(R.id.new_phone_input);

        // The submit button is looked up earlier in onCreate so the input receives the real button
        // here rather than null.
        newPhoneInput.nextOnEnterButton = submitButton;
        newPhoneInput.setNumberKeyboard(numberKeyboard);
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The number must be exactly ten digits starting with 09, so 0912345678 passes while
            // 912345678 or 09123456789 fails. A failing number returns silently, with no message
            // and no request.
            try {
                // 驗證手機號碼
                if(!Pattern.compile("^09[0-9]{8}$")
                        .matcher(newPhoneInput.editText.getText().toString()).matches())
                    return;
                JSONObject tmp = new JSONObject();
                tmp.put("passwd", StringCache.get("passwd"));
                tmp.put("mobile_phone", ProfileRow.getInstance().getMobilePhone());
                tmp.put("new_mobile_phone", newPhoneInput.editText.getText().toString());
                // Responses go to phoneListener and failures to the inherited errorListener; the
                // request is queued through AppUtil.
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/reset-phone"), tmp,
                        phoneListener, errorListener, submitButton, ChangePhoneActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);

            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> phoneListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            try {
                // The payload is a JSON string nested under the response key, so it is parsed a
                // second time before result is read; a missing key throws and is only reported.
                final JSONObject rJson = new JSONObject(response.getString("response"));
                if ("success".equals(rJson.getString("result"))) {
                    StringCache.put("user_action_id", rJson.getString("user_action_id"));
                    StringCache.put("SettingMobileNumber", newPhoneInput.editText.getText().toString());
                    Intent next = new Intent(ChangePhoneActivity.this, CaptchaActivity2.class);
                    startActivity(next);
                    // Finishing removes this screen from the back stack, so going back from the
                    // captcha screen does not return here.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if ("mobile_phone_already_exists".equals(rJson.getString("result"))){
                    new ConfirmDialog(ChangePhoneActivity.this, R.string.msg_mobile_already_exists).show();
                } else {
                    new ConfirmDialog(ChangePhoneActivity.this, R.string.msg_request_failed).show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

}
