/*
 * Asks for the library card password of the profile's ID holder and submits it to the library auth
 * update API. The stored ID number is shown masked in a disabled field, while the unmasked value
 * goes into the request. The response is handled by AuthResponseListener, which is given this
 * activity. passwordInput and govSource are package-visible, so code in this package such as
 * ClearPasswordCallback can reach them through that listener.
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

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class LibraryAuthActivity extends BaseActivity {

  String govSource;
  private IdInputView idnoInput;
  FormInputView passwordInput;
  private TextView hintText;
  private BottomButtonBar submitButton;
  private String idno;
  private TextView forgotPasswordLink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    themeResId = R.string.screen_library_auth;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_auth);
    setNavigationTitle(R.string.title_library_auth);
    initNavigationBar();
    final LibraryAuthActivity activity = this;

    govSource = getIntent().getStringExtra("gov_source");

    submitButton = (BottomButtonBar) findViewById(R.id.action_button);
    submitButton.setOnClickListener(clickListener);
    // The button starts disabled; passwordInput is linked to it as its nextButton further down.
    submitButton.disable();

    idnoInput = (IdInputView) findViewById(R.id.store_view);

    hintText = (TextView) findViewById(R.id.hint_text);
    String hintString = "請輸入您本人的臺北市立圖書館借閱證密碼";
    // break long hints into two lines after 12 characters
    if (hintString.length() > 12) {
      hintText.setText(
         hintString.substring(0, 12) +
         "\n" +
         hintString.substring(12));
    } else {
      hintText.setText(hintString);
    }

    idno = ProfileRow.getInstance().getIdno();
    // Only the masked form is displayed; the raw idno field is what the request sends.
    String maskedId = AccountCipher.maskPhone(idno);
    idnoInput.setText(maskedId);
    // Disabling the field keeps the user from editing the ID; the request sends the idno field,
    // not what this field shows.
    idnoInput.inputField.setEnabled(false);

    passwordInput = (FormInputView) findViewById(R.id.édit_text);
    passwordInput.setKeyboardVisible(true);
    // OR-ing keeps the existing input-type bits and adds the no-suggestions flag.
    passwordInput.editText.setInputType(passwordInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordInput.nextButton = submitButton;
    passwordInput.setInputPasswordMode();

    forgotPasswordLink = (TextView) findViewById(R.id.forgot_password_link);
    forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, TermsActivity.class);
        // The forgot-password page is opened inside TermsActivity through the connect_url extra.
        intent.putExtra("connect_url", "http://book.tpml.edu.tw/webpac/forgetAuths.do");
        activity.startActivity(intent);
      }
    });
  }

  /**
   * Assigned as a field initializer, so it exists before onCreate runs. It reads idno, the
   * password and govSource only at click time, once onCreate has set them.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        JSONObject param = new JSONObject();
        param.put("idno", idno);
        param.put("password", passwordInput.editText.getText().toString());
        param.put("gov_source", govSource);
        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/library/auth/update"), param, responseListener, errorListener, submitButton, LibraryAuthActivity.this);
        AppUtil.getInstance().addToRequestQueue(request, false);
      } catch (Exception e) {
        // A failure while building the JSON body is reported, and no request is queued.
        AppUtil.reportException(e);
      }
    }
  };

  private Response.Listener<JSONObject> responseListener = new AuthResponseListener(this);
}
