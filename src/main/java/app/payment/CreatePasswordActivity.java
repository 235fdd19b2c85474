/*
 * Confirms a password chosen on the previous screen and submits it to the create-passwd API.
 * onCreate reads the chosen password from the launching intent and wires the input view, its
 * validator and the submit button. The click listener checks the typed text again: on a match it
 * posts the request, otherwise it returns to AssignPasswordActivity. The response listener marks
 * the profile as having a password once the user confirms the success dialog.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class CreatePasswordActivity extends BaseActivity {

  private FormInputView passwordInput;
  private BottomButtonBar submitButton;
  /**
   * Password from the previous step, read from the launching intent's passwd extra in onCreate.
   * The typed text must equal it before anything is submitted.
   */
  private String passwordToCheck;

  /**
   * The reply's response field holds a JSON string that is parsed again to read result. Any result
   * other than success leaves the screen as it is and shows nothing. A parse failure shows
   * error_alert and reports the exception.
   */
  private Response.Listener<JSONObject> responseListener =
      new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            String subResponse = (new JSONObject(response.getString("response"))).getString("result");
            if ("success".equals(subResponse)) {
              AppUtil.getInstance();
              ConfirmDialog dlg = new ConfirmDialog(CreatePasswordActivity.this,
                  "\u5bc6\u78bc\u8b8a\u66f4\u5df2\u6210\u529f\n\u8acb\u60a8\u5229\u7528\u65b0\u5bc6\u78bc\u767b\u5165");
              // The profile is marked as having a password, and the screen closes with the
              // slide-out animation, only after the user confirms the dialog.
              dlg.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                @Override
                public void onConfirm() {
                  ProfileRow.getInstance().setPasswdSet(true);
                  finish();
                  overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
                }
              };
              dlg.show();
            }
          } catch (Exception e) {
            ConfirmDialog dlg = new ConfirmDialog(CreatePasswordActivity.this, R.string.error_alert);
            dlg.show();

            AppUtil.reportException(e);
          }
        }
      };

  private View.OnClickListener clickListener=  new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      try {

        // Repeats the input validator's two tests, so a click can never submit a mismatch. On
        // failure, confirming the dialog reopens AssignPasswordActivity and finishes this screen,
        // so both entries start over.
        if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString())
            || !passwordToCheck.equals(passwordInput.editText.getText().toString())) {
          ConfirmDialog dlg = new ConfirmDialog(CreatePasswordActivity.this, R.string.assign_password_not_match);
          ConfirmDialog.ConfirmDialogCallback callback = new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm() {
              Intent intent = new Intent(CreatePasswordActivity.this, AssignPasswordActivity.class);
              startActivity(intent);
              finish();
              overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
            }
          };
          dlg.confirmListener = callback;
          dlg.show();
        } else {
          JSONObject json = new JSONObject();
          json.put("user_action_id", StringCache.get("user_action_id"));
          // passwordToCheck is sent rather than the typed text. The two are equal once the check
          // above has passed.
          json.put("new_passwd", passwordToCheck);
          json.put("mobile_phone", ProfileRow.getInstance().getMobilePhone());

          ApiRequest2 apiRequest1 = new ApiRequest2(
              AppUtil.getApiUrl("/api/user/create-passwd"),
              json,
              responseListener,
              errorListener,
              submitButton,
              CreatePasswordActivity.this
          );

          AppUtil.getInstance().addToRequestQueue(apiRequest1, false);
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the value is already in place while the base class creates the
    // activity.
    this.themeResId= R.style.App;

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_password);

    // The title reads as an edit when the profile already has a password, and as an assignment
    // otherwise.
    setPageTitle(
        ProfileRow.getInstance().getPasswdSet() ? R.string.passwd_edit_title : R.string.assign_password_title);

    initViews();
    initData();

    Intent intent = getIntent();
    passwordToCheck = intent.getStringExtra("passwd");

    submitButton = findViewById(R.id.service_button);
    // Starts disabled. The same button is also given to the input view as its nextButton below.
    submitButton.disable();
    submitButton.setOnClickListener(this.clickListener);

    passwordInput = findViewById(R.id.assign_password);
    passwordInput.setKeyboardVisible(true);
    // Hide the typed characters and turn off suggestions for the password field.
    passwordInput.editText.setInputType(passwordInput.editText.getInputType() | 0x80000);
    passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordInput.nextButton = submitButton;
    passwordInput.setValidation(
        new FormInputView.Validator() {
          @Override
          public boolean isValid() {
            return PasswordRules.isValidPassword(passwordInput.editText.getText().toString())
                && passwordToCheck.equals(passwordInput.editText.getText().toString());
          }
        });
    passwordInput.setInputPasswordMode();
  }

  @Override
  protected final int getPageType() {
    return 5;
  }
}
