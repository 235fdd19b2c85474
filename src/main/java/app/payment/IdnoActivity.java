/*
 * Collects an identity number, checks it as the user types, and posts it to /api/user/set-idno
 * together with a passwd taken from the launching intent. The validator given to the input view
 * accepts only 10-character text that passes PasswordRules.isValidTwId or isValidResidentId, and
 * it updates statusText as it checks. The click handler repeats both checks before sending and
 * records the sent number in submittedIdno. On success, saveListener stores that number in the
 * ProfileRow singleton and closes the screen. Back presses are swallowed until an encrypted
 * preference changes.
 */
package app.payment;

import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class IdnoActivity extends BaseActivity {
    private TextView statusText;
    private IdInputView idnoInput;
    private BottomButtonBar submitButton;
    private String passwd;
    /**
     * The number sent in the most recent set-idno request.
     */
    private String submittedIdno;
    /**
     * Handles the set-idno reply, whose payload is a JSON string under "response" that is parsed
     * again to read "result".
     */
    private Response.Listener<JSONObject> saveListener = new Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject jsonObj = (JSONObject) response;
            try {
                JSONObject data = new JSONObject(jsonObj.getString("response"));
                if ("success".equals(data.getString("result"))) {
                    // Uses the number captured at submit time rather than the current field text,
                    // so edits made while the request was in flight are not saved.
                    String idno = IdnoActivity.this.submittedIdno;
                    String idno2 = new SpannableStringBuilder(idno).toString();
                    ProfileRow profile = ProfileRow.getInstance();
                    profile.setIdno(idno2);
                    profile.save();
                    IdnoActivity.this.finish();
                    IdnoActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if ("id_card_number_already_exists".equals(data.getString("result"))) {
                    new ConfirmDialog(IdnoActivity.this, R.string.msg_idno_already_exists).show();
                } else if ("id_card_number_locked".equals(data.getString("result"))) {
                    new ConfirmDialog(IdnoActivity.this, R.string.msg_idno_locked).show();
                } else {
                    // Any result other than the three named ones gets this generic message.
                    new ConfirmDialog(IdnoActivity.this, R.string.msg_request_failed).show();
                }
            } catch (Exception e) {
                // Parse errors are reported, but unlike the other failure paths they show the user
                // no dialog.
                AppUtil.reportException(e);
            }
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                String idno = IdnoActivity.this.idnoInput.inputField.getText().toString();
                // Rebuilding through SpannableStringBuilder yields the same characters as the
                // field text.
                String idno2 = new SpannableStringBuilder(idno).toString();
                // Only submit when the number is a valid ID card or resident certificate number
                if (!PasswordRules.isValidTwId(idno2)) {
                    String idno3 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                    String idno4 = new SpannableStringBuilder(idno3).toString();
                    if (!PasswordRules.isValidResidentId(idno4)) {
                        // Text that fails both checks returns here with no request and no message.
                        return;
                    }
                }
                JSONObject data = new JSONObject();
                String idno5 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                // Stored before sending so that saveListener later saves exactly what was sent.
                IdnoActivity.this.submittedIdno = new SpannableStringBuilder(idno5).toString();
                data.put("idno", IdnoActivity.this.submittedIdno);
                // When the intent lacked "passwd" this value is null, and JSONObject.put with a
                // null value leaves the key out.
                data.put("passwd", IdnoActivity.this.passwd);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-idno"), data, IdnoActivity.this.saveListener, IdnoActivity.this.errorListener, IdnoActivity.this.submitButton, IdnoActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_idno;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idno);
        setActionBarTitle(R.string.title_idno);
        setupToolbar();
        setupListeners();
        this.passwd = getIntent().getStringExtra("passwd");
        this.statusText = (TextView) findViewById(R.id.status_text);
        this.submitButton = (BottomButtonBar) findViewById(R.id.btn_next);
        // Starts disabled, and the input view also receives it as nextButton.
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.submitClickListener);
        this.idnoInput = (IdInputView) findViewById(R.id.idno_input);
        this.idnoInput.nextButton = this.submitButton;
        IdInputView idInputView = this.idnoInput;
        idInputView.showKeyboard = true;
        // Type 0 is InputType.TYPE_NULL, so the field is switched to plain text to accept normal
        // text entry.
        if (0 == idInputView.inputField.getInputType()) {
            idInputView.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        this.idnoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows a fixed text, and losing focus empties statusText.
                if (hasFocus) {
                    IdnoActivity.this.statusText.setText("\u8acb\u8a2d\u5b9a\u60a8\u672c\u4eba\u6b63\u78ba\u7684\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f");
                } else {
                    IdnoActivity.this.statusText.setText("");
                }
            }
        });
        this.idnoInput.setValidation(new FormInputView.Validator() {
            @Override
            public final boolean isValid() {
                String idno = IdnoActivity.this.idnoInput.inputField.getText().toString();
                // Trace: a 10-character entry passing isValidTwId returns true here with the focus
                // text. One passing isValidResidentId returns true in the next block. A
                // 10-character entry failing both gets a different fixed text and false. Any other
                // length gets the focus text and false.
                if (new SpannableStringBuilder(idno).length() == 10) {
                    String idno2 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                    if (PasswordRules.isValidTwId(new SpannableStringBuilder(idno2).toString())) {
                        IdnoActivity.this.statusText.setText("\u8acb\u8a2d\u5b9a\u60a8\u672c\u4eba\u6b63\u78ba\u7684\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f");
                        return true;
                    }
                }
                String idno3 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                if (new SpannableStringBuilder(idno3).length() == 10) {
                    String idno4 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                    if (PasswordRules.isValidResidentId(new SpannableStringBuilder(idno4).toString())) {
                        IdnoActivity.this.statusText.setText("\u8acb\u8a2d\u5b9a\u60a8\u672c\u4eba\u6b63\u78ba\u7684\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f");
                        return true;
                    }
                }
                String idno5 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                // Reached with 10 characters only when neither check above passed.
                if (new SpannableStringBuilder(idno5).length() == 10) {
                    String idno6 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                    if (!PasswordRules.isValidTwId(new SpannableStringBuilder(idno6).toString())) {
                        TextView view = IdnoActivity.this.statusText;
                        AppUtil.getInstance();
                        view.setText("\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f\u8f38\u5165\u932f\u8aa4");
                        return false;
                    }
                }
                String idno7 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                // Text of any other length gets the focus text rather than the other one, and
                // still counts as invalid.
                if (new SpannableStringBuilder(idno7).length() != 10) {
                    IdnoActivity.this.statusText.setText("\u8acb\u8a2d\u5b9a\u60a8\u672c\u4eba\u6b63\u78ba\u7684\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f");
                    return false;
                }
                String idno8 = IdnoActivity.this.idnoInput.inputField.getText().toString();
                if (PasswordRules.isValidResidentId(new SpannableStringBuilder(idno8).toString())) {
                    IdnoActivity.this.statusText.setText("\u8acb\u8a2d\u5b9a\u60a8\u672c\u4eba\u6b63\u78ba\u7684\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f");
                    return false;
                }
                TextView view = IdnoActivity.this.statusText;
                AppUtil.getInstance();
                view.setText("\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f\u8f38\u5165\u932f\u8aa4");
                return false;
            }
        });
    }

    // Back navigation is only allowed once preference "P17" is no longer "FALSE"
    @Override
    public void onBackPressed() {
        AppUtil app = AppUtil.getInstance();
        // A missing P17 defaults to "FALSE", so back is ignored until the stored value becomes
        // anything else. The comparison is case-sensitive, so "false" would allow back.
        String isNext = app.new EncryptedPrefs((byte) 0).getString("P17", "FALSE");
        if (!isNext.equals("FALSE")) {
            super.onBackPressed();
        }
    }
}
