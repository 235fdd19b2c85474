/*
 * Lets the user submit a new mobile number with the account password, or leave for
 * LinkIdnoActivity instead. The submit button is enabled only while the number has the ten-digit
 * 09 form and the password passes PasswordRules, as re-checked after edits by the shared text
 * watcher. A click posts account, passwd and idno as JSON to the change-mobile-number endpoint;
 * the reply goes to ChangeMobileResponseListener, and a request error re-enables the button and
 * shows a dialog. Intent extras read in onCreate are kept in fields so the next screen can be
 * started with the same values.
 */
package app.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ChangeMobileActivity extends BaseActivity implements OnNavigationListener {

    /**
     * Package-private, like qrcodeType, qrcodeOtp and isUrlBinding, because
     * ChangeMobileResponseListener and ResultDialogCallback read these fields directly.
     */
    FormInputView numberField;
    private NumberKeyboardView numberKeyboard;
    private FormInputView passwordField;
    private BottomButtonBar thirdWayButton;
    private BottomButtonBar submitButton;
    String qrcodeType;
    String qrcodeOtp;
    private TextView contactUsText;

    @Override
    protected final int getPageType() {
        return 4;
    }

    /**
     * Holds this for the anonymous listeners below; they read it only when they fire, which is
     * after the constructor has set it.
     */
    private final ChangeMobileActivity activity;

    public ChangeMobileActivity() {
        activity = this;
    }

    /**
     * onCreate installs this as mTextWatcher on both fields, and each time it re-validates both
     * values. Example: "0912345678" matches (09 then eight digits), while "091234567" and
     * "0812345678" do not, so the button stays disabled whatever the password is.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public final void afterTextChanged(Editable editable) {
            final String number = activity.numberField.editText.getText().toString();
            final String password = activity.passwordField.editText.getText().toString();

            if (Pattern.compile("^09[0-9]{8}$").matcher(number).matches() && PasswordRules.isValidPassword(password)) {
                activity.submitButton.enable();
            } else {
                activity.submitButton.disable();
            }
        }
    };

    // field initializers run before the constructor body, so pass this directly
    private final Response.Listener<JSONObject> responseListener = new ChangeMobileResponseListener(this);
    /**
     * Makes the submit button clickable again so the user can retry, then shows a generic error
     * dialog.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override public final void onErrorResponse(VolleyError error) {
            activity.submitButton.setClickable(true);
            new ConfirmDialog(activity, R.string.general_error).show();
        }
    };

    /**
     * The number is checked again on click and the method returns without a request if it does not
     * match; the password is sent as typed.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override public final void onClick(View v) {
            try {
                final String number = activity.numberField.editText.getText().toString();
                final String password = activity.passwordField.editText.getText().toString();

                if (!Pattern.compile("^09[0-9]{8}$").matcher(number).matches())
                    return;

                final JSONObject form = new JSONObject();
                form.put("account", number);
                form.put("passwd", password);
                form.put("idno", ProfileRow.getInstance().getIdno());
                final ApiRequest2 request;
                request = new ApiRequest2(AppUtil.getApiUrl("/api/auth/change-mobile-number"),
                        form, activity.responseListener, activity.errorListener, submitButton, activity);

                // The reply arrives later on responseListener or errorListener.
                AppUtil.getInstance().addToRequestQueue(request, false);

            } catch(Exception e) {
                // A failure while building or queuing the request, such as a JSONException from
                // put, makes the button clickable again and is reported instead of escaping the
                // click handler.
                activity.submitButton.setClickable(true);
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Passes on the same third-way info, the QR code extras only when both are non-null and the
     * URL-binding flag only when true, then finishes this screen so it leaves the back stack.
     */
    private final View.OnClickListener thirdWayClickListener = new View.OnClickListener() {
        @Override public final void onClick(View v) {
            Intent intent = new Intent(activity, LinkIdnoActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);
            if (qrcodeType != null && qrcodeOtp != null) {
                intent.putExtra("qrcode_type", qrcodeType);
                intent.putExtra("qrcode_otp", qrcodeOtp);
            }
            if (isUrlBinding) {
                intent.putExtra("is_url_binding", true);
            }
            activity.startActivity(intent);
            activity.finish();
            // The left-in, right-out slide is the reverse of the one ResultDialogCallback plays.
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };

    /**
     * Read from the is_url_binding extra in onCreate; false when the extra is absent.
     */
    boolean isUrlBinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it already holds this screen's value while the base
        // onCreate runs.
        themeResId = R.string.screen_change_mobile;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        initTitleBar();
        initThirdWayInfo();

        // Debug builds only: shows the loaded money value, or a no-data message plus
        // AppUtil.showNoData when thirdWayInfo is null after initThirdWayInfo.
        if(AppUtil.DEBUG) {
            if (thirdWayInfo != null) {
                Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.showNoData();
            }
        }


        // Either extra may be null; the forwarding code sends the QR code pair only when both are
        // present.
        qrcodeType = getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
        isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);

        numberField = (FormInputView) findViewById(R.id.change_mobile_number);
        passwordField = (FormInputView) findViewById(R.id.change_mobile_password);
        numberKeyboard = (NumberKeyboardView) findViewById(R.id.change_mobile_keyboard);
        thirdWayButton = (BottomButtonBar) findViewById(R.id.change_mobile_bind_third_way);
        submitButton = (BottomButtonBar) findViewById(R.id.change_mobile_submit);

        passwordField.setKeyboardVisible(true);
        passwordField.editText.setInputType(passwordField.editText.getInputType() | 0x80000);
        passwordField.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Links the number field to the keyboard view that the focus listeners below show and
        // hide.
        numberField.setNumberKeyboard(numberKeyboard);

        thirdWayButton.setOnClickListener(thirdWayClickListener);
        // Stays disabled until the text watcher finds both inputs valid.
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        numberField.mTextWatcher = textWatcher;
        passwordField.setInputPasswordMode();
        passwordField.mTextWatcher = textWatcher;

        // hasFocus is not checked, so any focus change on the number field shows the keyboard and
        // any on the password field hides it.
        numberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                activity.numberKeyboard.setVisibility(View.VISIBLE);
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                activity.numberKeyboard.setVisibility(View.GONE);
            }
        });

        contactUsText = (TextView) findViewById(R.id.contact_us);

        // Serves both as the contact link's click listener and as the callback of the dialog it
        // opens.
        final class ContactUsListener implements View.OnClickListener, BaseDialogCallback {

            private ChangeMobileActivity activity;

            ContactUsListener(ChangeMobileActivity a) {
                activity = a;
            }

            @Override
            public final void onClick(View v) {
                final MessageDialog dialog;
                dialog = new MessageDialog(activity, "如忘記密碼或無法登入\n請聯絡客服為您處理，謝謝！");
                dialog.confirmButton.setText("聯絡客服");
                dialog.cancelButton.setText("取消");
                dialog.show();
                dialog.listener = this;
            }

            @Override
            public final void onCancel2() {
            }

            /**
             * Opens TermsActivity with a title and the contact-us URL; if no activity can be
             * started, the error is reported instead of thrown.
             */
            @Override
            public final void onConfirm() {
                try {
                    final String title = "聯絡客服變更手機";
                    final String url = AppUtil.getApiUrl("/support/contact_us");
                    Intent termsActivity = new Intent(activity, TermsActivity.class);
                    termsActivity.putExtra("show_title", title);
                    termsActivity.putExtra("connect_url", url);
                    activity.startActivity(termsActivity);
                } catch (ActivityNotFoundException e) {
                    AppUtil.reportException(e);
                }
            }
        }

        contactUsText.setOnClickListener(new ContactUsListener(this));
    }
}
