/*
 * Lets the user enter a real name and save it. The same rule, 2 to 10 characters that
 * PasswordRules.isAllCjk accepts, gates both the input's validator and the submit handler. The
 * trimmed name is posted to the set-name API and, once the server reports success, written to the
 * ProfileRow before the screen closes. Back is blocked while the stored P17 flag reads FALSE.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Deal when submit name
 *
 */
public class SetNameActivity extends BaseActivity {

    private FormInputView nameInput;
    private BottomButtonBar submitButton;
    private String sentRealName;

    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_set_name;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setname_act);
        setTitleRes(R.string.rp00);
        setupToolbar();
        setupViews();

        submitButton = (BottomButtonBar) findViewById(R.id.button_next);
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        nameInput      = (FormInputView) findViewById(R.id.input_realname);
        nameInput.setKeyboardVisible(true);
        nameInput.nextButton = submitButton;
        // A name passes only if it is 2 to 10 characters long, counted before trimming, and
        // PasswordRules.isAllCjk accepts it.
        nameInput.setValidation(new FormInputView.Validator() {
            public boolean isValid() {
                String inputtedValue = nameInput.editText.getText().toString();
                AppUtil.getValidator();
                // a name is 2 to 10 characters long
                return inputtedValue.length() >= 2 && inputtedValue.length() <= 10 && PasswordRules.isAllCjk(inputtedValue);
            }
        });

        ProfileRow profileRow = ProfileRow.getInstance();
        // Prefills the field with the real name already on the profile.
        nameInput.setText(profileRow.getRealname());
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String inputtedValue = nameInput.editText.getText().toString();
                AppUtil.getValidator();
                // The rule is checked again here, so a click cannot send a name that the validator
                // would reject.
                boolean valid = inputtedValue.length() >= 2 && inputtedValue.length() <= 10 && PasswordRules.isAllCjk(inputtedValue);
                if (!valid) return;
                String realName = nameInput.editText.getText().toString().trim();
                // Kept so that the success handler saves exactly the text that was sent, not
                // whatever the field holds when the reply arrives.
                sentRealName = realName;

                JSONObject params = new JSONObject();
                params.put("real_name", realName);
                String url = AppUtil.getApiUrl("/api/user/set-name");
                ApiRequest2 apiRequest = new ApiRequest2(url, params, nameResponseListener, errorListener, submitButton, SetNameActivity.this);
                AppUtil.getInstance().addToRequestQueue(apiRequest, false);

            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> nameResponseListener = new Response.Listener<JSONObject>() {

        public void onResponse(JSONObject data) {
            try {
                // The reply's response field is a JSON string, parsed again here to reach result.
                JSONObject response = new JSONObject(data.getString("response"));

                if ("success".equals(response.getString("result"))) {
                    ProfileRow profileRow = ProfileRow.getInstance();
                    // This stores the trimmed realName that was sent.
                    profileRow.setRealname(sentRealName);
                    profileRow.save();
                    // Only a success result saves and closes the screen. Any other result leaves
                    // it open without a message.
                    finish();
                    overridePendingTransition(R.anim.stay_in_place, R.anim.slide_down);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    public void onBackPressed() {
        AppUtil appUtil = AppUtil.getInstance();
        // The encrypted preference P17 defaults to FALSE when absent, so back is ignored until it
        // is stored with another value.
        if(appUtil.new EncryptedPrefs().getString("P17", "FALSE").equals("FALSE")){
            return;
        }
        super.onBackPressed();
    }
}
