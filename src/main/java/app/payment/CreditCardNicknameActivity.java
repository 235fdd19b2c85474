/*
 * Lets the user rename one stored credit card. The current name and the card id arrive as intent
 * extras, and the edit field starts with the existing name. The submit button posts the new
 * nickname to the server. A success reply updates the local card row and returns the id to the
 * caller before finishing. A failure reply carrying an error message is shown in a one-button
 * dialog.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.CreditCardRow;

public class CreditCardNicknameActivity extends BaseActivity {
    private String mId;
    private String originalName;

    private TextInputLayout nicknameLayout;
    private EditText nicknameField;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.demoBase;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creditcard_nickname);

        setTitleText("信用卡名稱");
        initToolbar();

        nicknameLayout = (TextInputLayout) findViewById(R.id.nicknameLayout);
        nicknameField = (EditText) findViewById(R.id.nicknameField);
        nicknameField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setClickable(false);

        // Without the card id extra, mId stays null and the submit handler returns without sending
        // a request.
        originalName = getIntent().getStringExtra("creditcard_name");
        mId = getIntent().getStringExtra("creditcard_id");

        if (!"".equals(originalName)) {
            nicknameField.setText(originalName);
        }

        final CreditCardNicknameActivity activity = this;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mId == null) {
                        return;
                    }

                    // The request body carries the field's text as typed, empty included, plus the
                    // card id; the reply goes to responseListener, and errorListener receives
                    // request failures.
                    JSONObject post = new JSONObject();

                    post.put("nickname", nicknameField.getText().toString());
                    post.put("credit_card_id", mId);

                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/creditcard/set-nickname"), post, CreditCardNicknameActivity.this.responseListener, CreditCardNicknameActivity.this.errorListener, null, activity);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                } catch (Exception ee) {
                    submitButton.setClickable(true);
                    AppUtil.reportException(ee);
                }
            }
        });
    }

    /**
     * Replies nest JSON as strings: the "response" field is parsed a second time and, on success,
     * its "info" field a third time, giving the id and nickname the server stored.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jo) {
            try {
                JSONObject responseObj = new JSONObject(jo.getString("response"));
                String result = responseObj.getString("result");
                if ("success".equals(result)) {
                    JSONObject info = new JSONObject(responseObj.getString("info"));

                    String id = info.getString("credit_card_id");

                    String nickname = info.getString("nickname");

                    // The nickname written locally is the one the server returns, not the field's
                    // text, and the row is saved back through the repository before the activity
                    // closes.
                    CreditCardRepository repository = CreditCardRepository.getInstance();
                    CreditCardRow row = repository.findById(id);

                    row.setNickName(nickname);
                    repository = CreditCardRepository.getInstance();
                    repository.save(row);

                    Intent intent = new Intent();
                    intent.putExtra("creditcard_id", id);

                    // set intent result
                    setResult(RESULT_OK, intent);

                    // finish current activity
                    finish();
                } else if ("failure".equals(result)) {
                    // Only a failure carrying both err_code and err_message shows a dialog; a
                    // failure without them, or any other result value, leaves the screen as it is
                    // with no feedback.
                    if (responseObj.has("err_code") && responseObj.has("err_message")) {
                        String errMsg = responseObj.getString("err_message");
                        showErrorDialog(errMsg);
                    }
                }
            } catch (Exception ex) {
                // Any parse error or missing key lands here and is only reported; the activity
                // stays open.
                AppUtil.reportException(ex);
            }
        }
    };

    /**
     * One-button message dialog: the cancel button and content area are hidden, so only the
     * message and the confirm button remain.
     */
    public void showErrorDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this, msg, "");
        dialog.cancelButton.setVisibility(View.GONE);
        dialog.contentLayout.setVisibility(View.GONE);
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.show();
    }
}
