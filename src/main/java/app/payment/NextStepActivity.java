/*
 * The screen lets the user submit an email address for a pending user action and moves to the code
 * check once the server has mailed a captcha. onCreate reads the action id and status from the
 * intent, shows the status line, and wires the disabled submit button to the email field and its
 * validator. A click posts the action id and the trimmed address to resend-captcha. The reply
 * either stores the address and moves on, or shows a dialog chosen by its result.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The email step of a user action (user_action_id): after the password and captcha checks of a
 * reset, or from the profile's email row with the address's verification state in "email_status"
 * (E1 not verified, E2 and E3 a code already sent, E4 verified). The user enters the address,
 * which is prefilled with "user_new_email" when given; the server mails a captcha to it, and
 * EmailVerifyActivity checks that captcha, reading the address from StringCache "SettingEmail".
 */
public class NextStepActivity extends BaseActivity {

    private FormInputView emailInput;
    private BottomButtonBar submitButton;
    private TextView statusText;
    private String userActionId;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String email = emailInput.editText.getText().toString().trim();
                // An address the pattern rejects sends nothing; the button is disabled for it.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("user_action_id", userActionId);
                params.put("new_email", email);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/resend-captcha"), params,
                        sendListener, errorListener, submitButton, NextStepActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> sendListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The reply's "response" field holds a JSON string that must be parsed a second
                // time to get at "result".
                JSONObject data = new JSONObject(response.getString("response"));
                if ("success".equals(data.getString("result"))) {
                    // The address is read from the field again when the reply arrives, trimmed the
                    // same way as when it was sent.
                    StringCache.put("SettingEmail", emailInput.editText.getText().toString().trim());
                    Intent intent = new Intent(NextStepActivity.this, EmailVerifyActivity.class);
                    intent.putExtra("user_action_id", userActionId);
                    startActivity(intent);
                    // Finishing here means going back from EmailVerifyActivity skips this screen.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if ("over_daily_limit".equals(data.getString("result"))) {
                    new ConfirmDialog(NextStepActivity.this, R.string.msg_email_over_daily_limit).show();
                } else {
                    new ConfirmDialog(NextStepActivity.this, R.string.msg_reset_email_failed).show();
                }
            } catch (Exception e) {
                new ConfirmDialog(NextStepActivity.this, R.string.general_error).show();
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_email_verify;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_step);
        setTitleResource(R.string.user_email_verify_mail);
        setupToolbar();
        initViews();

        Intent intent = getIntent();
        userActionId = intent.getStringExtra("user_action_id");
        String status = intent.getStringExtra("email_status");

        statusText = (TextView) findViewById(R.id.status_text);
        // A missing extra or any code other than E1 to E4 falls through to the new-address text.
        if ("E1".equals(status)) {
            statusText.setText(R.string.email_status_unverified);
        } else if ("E2".equals(status) || "E3".equals(status)) {
            statusText.setText(R.string.email_status_sent);
        } else if ("E4".equals(status)) {
            statusText.setText(R.string.email_status_verified);
        } else {
            statusText.setText(R.string.email_status_new);
        }

        submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
        // The button starts disabled; the field gets it as nextButton together with the validator
        // set below.
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        emailInput = (FormInputView) findViewById(R.id.email_input);
        emailInput.setKeyboardVisible(true);
        emailInput.setInputEmailMode();
        emailInput.nextButton = submitButton;
        emailInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                // Uses the same pattern and trimming as the click handler, so the field's validity
                // and the send check agree.
                return Patterns.EMAIL_ADDRESS.matcher(emailInput.editText.getText().toString().trim()).matches();
            }
        });
        String newEmail = intent.getStringExtra("user_new_email");
        // A missing or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(newEmail)) {
            emailInput.setText(newEmail);
        }
    }

    @Override
    protected final int getPageType() {
        return 3;
    }
}
