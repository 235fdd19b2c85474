/*
 * Asks for the current password, checks it locally and then with the server, and on success opens
 * the change-password screen carrying that password. In onCreate the next button starts disabled,
 * and the input's validator uses the same PasswordRules check as the submit handler. Submitting
 * stores the typed text in submittedPassword, wraps it in a JSON body and queues the request.
 * responseListener reads the nested result and then either starts ChangePasswordActivity and
 * finishes this screen, or shows a failure dialog. The forgot-password link hands off to
 * MobileVerifyClickListener.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * @description 輸入密碼頁面
 */
public class PasswordVerifyActivity extends BaseActivity {

    /**
     * Reference to the enclosing activity for use inside the anonymous listeners, where "this" is
     * the listener itself.
     */
    private final PasswordVerifyActivity activity = this;

    private BottomButtonBar nextButton;
    private TextView forgotPassword;
    private FormInputView passwordInput;
    /**
     * Holds the exact text sent at submit time, so the response handler forwards what the server
     * checked even if the field changed while the request was pending.
     */
    private String submittedPassword;

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own onCreate.
        themeResId = R.string.screen_password_verify;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_verify);
        // The title depends on whether the profile reports a password already set: the
        // verify-password title if so, otherwise rp06.
        setToolbarTitle(ProfileRow.getInstance().getPasswdSet() ? R.string.title_verify_password : R.string.rp06);
        initViews();
        initListeners();

        nextButton = (BottomButtonBar) findViewById(R.id.btn_next);
        // Starts disabled so that nothing can be submitted before the input has been validated.
        nextButton.disable();
        nextButton.setOnClickListener(submitClickListener);

        passwordInput = (FormInputView) findViewById(R.id.edittext_next);
        passwordInput.setKeyboardVisible(true);
        // ORs the no-suggestions flag into the existing input type instead of replacing it, and
        // the next line masks the characters.
        passwordInput.editText.setInputType(passwordInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.nextButton = nextButton;
        // This validator and the click handler both use PasswordRules.isValidPassword, so the
        // enabled state and the submit check follow the same rule.
        passwordInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                return PasswordRules.isValidPassword(passwordInput.editText.getText().toString());
            }
        });
        passwordInput.setInputPasswordMode();
        forgotPassword = (TextView) findViewById(R.id.tv_forgotPassword);
        forgotPassword.setOnClickListener(new MobileVerifyClickListener(this, true));
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Re-checks the rule at click time; an invalid password returns without sending
                // anything.
                if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString())) {
                    return;
                }
                JSONObject requestData = new JSONObject();
                submittedPassword = passwordInput.editText.getText().toString();
                requestData.put("passwd", submittedPassword);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/validate-passwd"), requestData, responseListener, errorListener, nextButton, activity);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                // Any exception while building the JSON or queuing the request is reported instead
                // of thrown, so the screen stays as it was.
                AppUtil.reportException(e);
            }
        }
    };

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The body carries a JSON string under "response" that is parsed a second time,
                // and its "result" must equal "success" exactly; a missing key throws, is reported
                // below, and shows no dialog.
                JSONObject responseObject = new JSONObject(response.getString("response"));
                if ("success".equals(responseObject.getString("result"))) {
                    //前往提供新密碼

                    Intent intent = new Intent(activity, ChangePasswordActivity.class);
                    // The password passed on is the one captured at submit time and sent to the
                    // server.
                    intent.putExtra("passwd", submittedPassword);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // change screen does not return here.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {
                    // Any result other than "success" gets the generic request-failed dialog.
                    ConfirmDialog dialog = new ConfirmDialog(activity, R.string.msg_request_failed);
                    dialog.show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

}
