/*
 * Screen for editing the user's nickname. The input is prefilled from the stored profile and
 * counts as valid only when it is 1 to 10 characters long after trimming. Pressing submit sends it
 * to the set-nickname endpoint. A success reply saves the trimmed text into the profile singleton
 * and closes the screen with a slide-down animation. Any other result leaves the screen open.
 * Exceptions in the click and reply handlers are reported, not shown.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class NicknameActivity extends BaseActivity {

    private BottomButtonBar submitButton;
    private FormInputView codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.PresentTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        setActionBarTitle(R.string.add_nickname_name);

        initViews();
        initData();

        this.submitButton = (BottomButtonBar) this.findViewById(R.id.submit_button);
        this.submitButton.disable();
        this.submitButton.setOnClickListener(clickListener);

        codeInput = (FormInputView) this.findViewById(R.id.nickname_input);
        codeInput.setKeyboardVisible(true);
        codeInput.nextButton = this.submitButton;
        codeInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String input = codeInput.editText.getText().toString().trim();

                // Length counts UTF-16 chars after trimming: "  ab " gives 2 and passes, while
                // eleven characters fail.
                boolean validate = input.length() > 0 && input.length() <= 10;

                return validate;
            }
        });

        ProfileRow row = ProfileRow.getInstance();
        String nickname = row.getNickname();
        codeInput.setText(nickname);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String input = codeInput.editText.getText().toString().trim();
                boolean validate = input.length() > 0 && input.length() <= 10;
                // Repeats the validator's rule so a click cannot submit an empty or overlong name.
                if(!validate) return;

                String nickname = codeInput.editText.getText().toString().trim();

                JSONObject param = new JSONObject();
                param.put("nickname", nickname);

                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-nickname"), param, responseListener, errorListener, submitButton, NicknameActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);


            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The reply wraps its payload as a JSON string under "response", so it is parsed a
                // second time before "result" is read.
                JSONObject data = new JSONObject(response.getString("response"));

                if("success".equals(data.getString("result"))) {
                    ProfileRow row = ProfileRow.getInstance();
                    // The profile gets the text in the field at reply time, re-read here, not the
                    // value that was sent.
                    row.setNickname(codeInput.editText.getText().toString().trim());
                    row.save();

                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);

                }

            } catch (Exception e) {
                AppUtil.reportException(e);
            }

        }
    };

    @Override
    protected final int getPageType() {
        // Fixed page type reported to the base activity.
        return 3;
    }
}
