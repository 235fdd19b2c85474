/*
 * Collects a payment password and takes one of two paths, chosen by the "partner" extra. In
 * library mode, the library button sends the code and the gov_source extra to the library auth
 * endpoint. responseListener then returns auth_id and the user name to the caller through
 * setResult. Otherwise, the primary button checks the code with AccountCipher and requires an
 * enabled credit card, then submitPaymentCode opens PaymentBarcodeActivity with the code. The
 * paymentCode field carries the code across the add-card round trip, which uses request code 132.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import app.ErrorCodeHelper;

public class GovAuthActivity extends BaseActivity {

    /**
     * Read from the "gov_source" extra. It is sent with the library auth request and echoed back
     * in the success result, and when it is non-null, back press finishes with RESULT_OK.
     */
    String govSource;
    FormInputView codeInput;
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar primaryButton;
    private BottomButtonBar libraryButton;
    private TextView hintView;

    private String partner;
    /**
     * Holds the last code taken by the primary button, so submitPaymentCode can run again after a
     * card is added. Its starting empty value fails the four-digit check.
     */
    private String paymentCode = "";
    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme_NewTransition;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gov_auth);
        setNavigationIcon(R.drawable.ic_qa_after);
        // The navigation icon opens IndicatorPagerActivity on top of this screen without finishing
        // it.
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GovAuthActivity.this, IndicatorPagerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        Intent intent = getIntent();
        partner = intent.getStringExtra("partner");
        govSource = intent.getStringExtra("gov_source");

        numberKeyboard = findViewById(R.id.keyboard);
        primaryButton = findViewById(R.id.primary_button);
        libraryButton = findViewById(R.id.library_button);

        codeInput = findViewById(R.id.input_code);
        codeInput.setNumberKeyboard(numberKeyboard);
        // ORs the no-suggestions flag into the existing input type so the other flags are kept;
        // the next step masks the typed characters.
        codeInput.editText.setInputType(codeInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        codeInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Library mode hides the primary button and shows the library button disabled, wired to
        // the server auth request. Every other partner uses the primary button with local checks.
        if (partner != null && partner.equals("library")) {
            primaryButton.setVisibility(View.GONE);

            libraryButton.disable();
            libraryButton.setVisibility(View.VISIBLE);
            libraryButton.setOnClickListener(libraryClickListener);

            codeInput.nextButton = libraryButton;

            AppUtil.getInstance().getTracker(AppUtil.TrackerId.APP_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Page")
                            .setAction("Taipei City library")
                            .setLabel("payment code")
                            .build());
        } else {
            primaryButton.disable();
            primaryButton.setOnClickListener(primaryClickListener);

            codeInput.nextButton = primaryButton;
        }

        hintView = findViewById(R.id.hint);
        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new PayClickListener(this, false));

        // Only "heysong" and "library" set a hint. Any other partner, null included, returns here,
        // so initViews is not called for it.
        if (partner != null && "heysong".equals(partner)) {
            hintView.setText("將使用預設信用卡進行快速付款\n密碼與條碼在掃描後檢查，限額 $50");
        } else if (partner != null && "library".equals(partner)) {
            String hintText = "請輸入您的支付密碼顯示臺北市立圖書館借閱證";
            String hintDisplay = "";
            // This literal is longer than 12 characters, so it is always split onto two lines
            // after the twelfth character.
            if (hintText.length() > 12) {
                hintDisplay = hintText.substring(0, 12) + "\n" + hintText.substring(12);
            } else {
                hintDisplay = hintText;
            }
            hintView.setText(hintDisplay);
        } else {
            return;
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            paymentCode = codeInput.editText.getText().toString();
            // A failed AccountCipher check clears the input and shows an error dialog before the
            // card check is reached.
            if (!AccountCipher.verifyCode(paymentCode)) {
                codeInput.setText("");

                ConfirmDialog dialog = new ConfirmDialog(GovAuthActivity.this, "支付密碼錯誤");
                dialog.show();
                return;
            }

            CreditCardRepository.getInstance();
            // With no enabled card, confirming starts AddCreditCardActivity with request code 132.
            // Cancelling does nothing, and the code is not submitted.
            if (CreditCardRepository.getEnabledCards().size() == 0) {
                MessageDialog dialog = new MessageDialog(GovAuthActivity.this,
                        "您必須新增一張信用卡，才可進行付款");
                dialog.cancelButton.setText("取消");
                dialog.confirmButton.setText("新增信用卡");
                dialog.listener = new BaseDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(GovAuthActivity.this, AddCreditCardActivity.class);
                        startActivityForResult(intent, 132);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }

                    @Override
                    public void onCancel() {}
                };
                dialog.show();
                return;
            }

            submitPaymentCode();
        }
    };

    private void submitPaymentCode() {
        // Check Payment Password format.
        boolean isMatched = false;
        {
            // Accepts exactly four ASCII digits. For example, "0427" passes, while "427", "04270"
            // or "04a7" leave isMatched false, and the method then returns without feedback.
            Pattern pattern = Pattern.compile("^[0-9]{4}$");
            Matcher matcher = pattern.matcher(paymentCode);
            if (matcher.matches() && paymentCode.length() == 4) {
                isMatched = true;
            }
        }

        if (isMatched) {
            Intent intent = new Intent(GovAuthActivity.this, PaymentBarcodeActivity.class);
            if (partner != null && "heysong".equals(partner)) {
                intent.putExtra("partner", "heysong");
            }
            intent.putExtra("payment_code", paymentCode);
            // Finishing before starting the barcode screen removes this screen from the back
            // stack, so back from there does not return to password entry.
            finish();
            this.startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The "response" value is itself a JSON string and is parsed a second time. A
                // missing key or bad JSON throws into the catch below, which reports it without
                // showing anything.
                JSONObject resp = new JSONObject(response.getString("response"));

                if ("success".equals(resp.getString("result"))) {

                    // A success without both auth_id and user_name returns silently and leaves the
                    // screen open.
                    if (!resp.has("auth_id") || !resp.has("user_name")) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("gov_source", govSource);
                    intent.putExtra("auth_id", resp.getString("auth_id"));
                    intent.putExtra("name", resp.getString("user_name"));

                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    String err_code = resp.getString("err_code");
                    // For a code matched by isCode821, the dialog shows the password error and
                    // clears the input on confirm so the user can retype. Any other code shows the
                    // message ErrorCodeHelper derives from the response.
                    if (ErrorCodeHelper.isCode821(err_code)) {
                        ConfirmDialog dialog = new ConfirmDialog(GovAuthActivity.this, R.string.password_error_message);
                        dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                codeInput.setText("");
                                codeInput.requestLayout();
                            }
                        };
                        dialog.show();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(GovAuthActivity.this,
                            ErrorCodeHelper.getInstance().withErrorMessage(resp).getErrorMessage(err_code));
                        dialog.show();
                    }
                }

            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private final View.OnClickListener libraryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code is read into a local variable, so the paymentCode field keeps its earlier
            // value.
            String paymentCode = codeInput.editText.getText().toString();

            try {
                JSONObject params = new JSONObject();
                params.put("payment_code", paymentCode);
                params.put("gov_source", govSource);

                // The library button and this activity are handed to the request along with the
                // listeners. Both success and server error codes arrive in responseListener.
                ApiRequest2 req = new ApiRequest2(
                        AppUtil.getApiUrl("/api/enterprise/library/auth/get"),
                        params,
                        responseListener,
                        errorListener,
                        libraryButton,
                        GovAuthActivity.this);
                AppUtil.getInstance().addToRequestQueue(req, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 132 with RESULT_OK and non-null data resubmits. It reuses the paymentCode
        // field saved by the earlier click, so that code must still pass the four-digit check.
        switch (requestCode) {
            case 132: {
                switch (resultCode) {
                    case Activity.RESULT_OK : {
                        if (data != null) {
                            submitPaymentCode();
                        }
                        break;
                    }
                    default: break;
                }
                break;
            }
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        // When launched with a gov_source, back press reports RESULT_OK with an intent that
        // carries no extras. Without gov_source, the default back handling runs.
        if (govSource != null) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }
}
