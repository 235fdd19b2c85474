/*
 * Lets the user re-enter a new password and submits the change to the server. The old and new
 * passwords arrive as intent extras, the submit button starts disabled, and the field's validator
 * only requires non-empty text. On click, the typed text must pass the password rules and equal
 * the new-password extra. A match sends both passwords to the set-password endpoint, whose reply
 * goes to PasswordResponseListener. A mismatch shows a dialog that moves on to
 * ChangePasswordActivity.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class PasswordChangeActivity extends BaseActivity {
  private FormInputView passwordField;
  private View.OnClickListener submitClickListener;
  private Response.Listener<JSONObject> responseListener;
  private BottomButtonBar submitButton;
  private String oldPassword;
  private String newPassword;

  {
    // Built in the instance initializer, before onCreate, and each keeps a reference to this
    // activity to read its fields.
    responseListener = new PasswordResponseListener(this);
    submitClickListener = new PasswordSubmitListener(this);
  }

  @Override
  protected final int getPageType() {
    return 3;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the value is already in place while the base class's
    // onCreate runs.
    themeResId = R.string.screen_password_change;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.password_change_view);
    // The title depends on whether the profile already records a password as set.
    setTitleRes(ProfileRow.getInstance().getPasswdSet() ? R.string.password_change_title : R.string.password_change_email_title);
    initViews();
    initListeners();
    // Either extra is null if the launching intent lacks it; a null newPassword makes every submit
    // fail the equality check in the click handler.
    oldPassword = getIntent().getStringExtra("old_passwd");
    newPassword = getIntent().getStringExtra("new_passwd");
    submitButton = (BottomButtonBar) findViewById(R.id.password_submit_button);
    submitButton.disable();
    submitButton.setOnClickListener(submitClickListener);
    passwordField = (FormInputView) findViewById(R.id.password_field);
    passwordField.setKeyboardVisible(true);
    passwordField.editText.setInputType(passwordField.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    passwordField.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordField.nextButton = submitButton;
    passwordField.setValidation(new FormInputView.Validator() {
      @Override
      public final boolean isValid() {
        // Non-empty is the only check while typing; the password rules and the match against
        // newPassword are applied only on submit.
        return passwordField.editText.getText().length() > 0;
      }
    });
    passwordField.setInputPasswordMode();
  }


  private static final class PasswordSubmitListener implements View.OnClickListener, ConfirmDialog.ConfirmListener {
    private PasswordChangeActivity activity;

    PasswordSubmitListener(PasswordChangeActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
      try {
        // The typed text acts as a confirmation: it must satisfy PasswordRules and also equal the
        // newPassword extra exactly, case included.
        if (!PasswordRules.isValidPassword(activity.passwordField.editText.getText().toString()) ||
            !activity.passwordField.editText.getText().toString().equals(activity.newPassword)) {
          ConfirmDialog dialog = new ConfirmDialog(activity, R.string.password_change_fail_hint);
          dialog.confirmListener = this;
          dialog.show();
        } else {
          JSONObject data = new JSONObject();
          // The request carries the extras, not the typed text, which at this point is known to
          // equal newPassword.
          data.put("passwd", activity.oldPassword);
          data.put("new_passwd", activity.newPassword);
          ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-passwd"), data, activity.responseListener, activity.errorListener, activity.submitButton, activity);
          AppUtil.getInstance().addToRequestQueue(request, false);
        }
      } catch (Exception e) {
        // JSONObject.put and the request setup can throw; the exception is reported, not rethrown,
        // and the user stays on this screen.
        AppUtil.reportException(e);
      }
    }

    @Override
    public final void onConfirm() {
      // Only the old password is passed on, under the key "passwd" rather than "old_passwd", so a
      // new password has to be entered again.
      Intent intent = new Intent(activity, ChangePasswordActivity.class);
      intent.putExtra("passwd", activity.oldPassword);
      activity.startActivity(intent);
      activity.finish();
      activity.overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
    }
  }
}
