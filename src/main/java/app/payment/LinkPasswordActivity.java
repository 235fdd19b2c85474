/*
 * Confirms the link password by having the user retype the password stored in encrypted prefs
 * under P1. On a match, the submit listener posts it to the link-passwd API. The success listener
 * then clears P1, writes S0 and moves on to LinkSuccessActivity. On a mismatch, a dialog offers a
 * return to LinkIdnoActivity, and Volley failures show a general error dialog. The submit button
 * starts disabled, and the password field receives it as its submitButton.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

public class LinkPasswordActivity extends BaseActivity {
    private BottomButtonBar submitButton;
    private String password;
    private FormInputView passwordField;
    /**
     * Handles the API reply. onFinish runs first, so it happens on every reply even when parsing
     * below throws. A status of error becomes an InvalidRequestException, which the catch reports
     * instead of showing to the user. The actual result sits in a JSON string nested under
     * response, and any result other than success leaves the screen unchanged.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener() {
        public final void onResponse(Object o) {
            JSONObject responseJson = (JSONObject) o;
            try {
                LinkPasswordActivity.this.onFinish();
                if ("error".equals(responseJson.getString("status"))) {
                    throw new InvalidRequestException(responseJson.getString("err_message"), responseJson.getString("err_code"), responseJson.getString("err_type"));
                } else if ("success".equals(new JSONObject(responseJson.getString("response")).getString("result"))) {
                    // After a successful link, P1 is overwritten with an empty string and S0 is
                    // set to SE. The writes are applied only when the prefs editor exists.
                    AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                    prefs.putString2("P1", "");
                    prefs.putString2("S0", "SE");
                    if (prefs.editor != null) {
                        prefs.editor.apply();
                    }
                    Intent intent = new Intent(LinkPasswordActivity.this, LinkSuccessActivity.class);
                    LinkPasswordActivity.this.startActivity(intent);
                    LinkPasswordActivity.this.finish();
                    LinkPasswordActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };
    /**
     * Called for Volley-level failures. It ends the progress state via onFinish and shows the
     * general error dialog, leaving the user on this screen.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        public final void onErrorResponse(VolleyError volleyError) {
            LinkPasswordActivity.this.onFinish();
            ConfirmDialog dialogBuilder = new ConfirmDialog(LinkPasswordActivity.this, R.string.general_error);
            dialogBuilder.show();
        }
    };
    private View.OnClickListener submitClickListener = new PasswordSubmitListener(this);


    /**
     * Serves as both the submit button's click handler and the mismatch dialog's confirm handler.
     * It keeps the activity so it can read its stored password, input field and listeners.
     */
    final class PasswordSubmitListener implements View.OnClickListener, ConfirmDialog.ConfirmListener {
        private LinkPasswordActivity activity;

        PasswordSubmitListener(LinkPasswordActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            try {
                // Uses plain string equality against the stored value. For example, with abc123
                // stored, typing abc123 sends the request, while abc124 falls through to the
                // mismatch dialog. Any exception in this block ends the progress state and is
                // reported.
                if (this.activity.password.equals(this.activity.passwordField.editText.getText().toString())) {
                    this.activity.showProgress();
                    JSONObject postData = new JSONObject();
                    postData.put("passwd", this.activity.password);
                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-passwd"), postData, this.activity.successListener, this.activity.errorListener);
                    // The submit button is held only through a WeakReference, so the queued
                    // request does not keep the view reachable.
                    if (this.activity.submitButton != null) {
                        request.mViewRef = new WeakReference<>(this.activity.submitButton);
                    } else {
                        request.mViewRef = null;
                    }
                    AppUtil.getInstance().addToRequestQueue(request, false);
                    return;
                }
                // On a mismatch, confirming the dialog sends the user to LinkIdnoActivity and
                // closes this screen.
                ConfirmDialog textDialogBuilder = new ConfirmDialog(this.activity, R.string.msg_link_password_mismatch);
                textDialogBuilder.confirmListener = this;
                textDialogBuilder.show();
            } catch (Exception e) {
                this.activity.onFinish();
                AppUtil.reportException(e);
            }
        }

        /**
         * The slide animations mirror the ones used on success, marking a backward step.
         */
        public final void onConfirm() {
            Intent intent = new Intent(this.activity, LinkIdnoActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
            this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_link_password;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_password);
        setupHeader();
        setupNavigation();
        this.password = AppUtil.getInstance().new EncryptedPrefs().getString("P1", "");
        this.submitButton = (BottomButtonBar) findViewById(R.id.next_step_button);
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.submitClickListener);
        this.passwordField = (FormInputView) findViewById(R.id.link_password_field);
        this.passwordField.setKeyboardVisible(true);
        FormInputView formInputView = this.passwordField;
        // ORs an extra flag into the field's existing input type so its current flags are kept,
        // then masks the text with the password transformation.
        formInputView.editText.setInputType(formInputView.editText.getInputType() | 524288);
        formInputView.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.passwordField.submitButton = this.submitButton;
    }

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
