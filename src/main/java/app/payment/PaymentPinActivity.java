/*
 * Lets the user set a four-digit payment PIN, the step after a card link succeeds. The input is
 * masked and typed through the number keyboard. A validator attached to the input view checks the
 * PIN and also updates the hint and the message text. Submitting writes the PIN into encrypted
 * preferences and opens LinkPaymentCodeActivity. It passes on thirdWayInfo, the QR code extras and
 * the URL binding flag read from the launching intent, then closes this screen.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

public class PaymentPinActivity extends BaseActivity implements OnNavigationListener {

    private boolean isUrlBinding;
    private FormInputView pinInput;
    private String qrcodeOtp;
    private String qrcodeType;
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar submitButton;
    private View.OnClickListener submitClickListener;
    private TextView messageView;

    public PaymentPinActivity() {
        this.isUrlBinding = false;

        final PaymentPinActivity activity = this;
        // Built in the constructor but only usable after onCreate, which looks up pinInput.
        this.submitClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    String pin = activity.pinInput.editText.getText().toString();
                    // Anything other than exactly four digits, such as 123 or 12a4, is ignored
                    // without a message.
                    if ((pin.length() == 4) && (Pattern.compile("^[0-9]{4}$").matcher(pin).matches())) {
                        AppUtil app = AppUtil.getInstance();
                        AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs((byte) 0);
                        prefs.putString2("P2", pin);
                        // The PIN write is applied only when an editor exists.
                        if (prefs.editor != null) {
                            prefs.editor.apply();
                        }
                        Intent intent = new Intent(activity, LinkPaymentCodeActivity.class);
                        intent.putExtra("third_way_info", activity.thirdWayInfo);
                        // QR code values travel only as a pair; the binding flag is added only
                        // when true.
                        if ((activity.qrcodeType != null) && (activity.qrcodeOtp != null)) {
                            intent.putExtra("qrcode_type", activity.qrcodeType);
                            intent.putExtra("qrcode_otp", activity.qrcodeOtp);
                        }
                        if (activity.isUrlBinding) {
                            intent.putExtra("is_url_binding", true);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
    }

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the value is in place while the base onCreate runs.
        this.themeResId = R.string.screen_payment_pin;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_pin_activity);

        setupToolbar();
        initViews();

        // Debug builds only: shows the class name with the amount, or shows a no-data notice and
        // files a report when thirdWayInfo is null.
        if (AppUtil.DEBUG) {
            if (this.thirdWayInfo != null) {
                Toast.makeText(this, getClass().getSimpleName() + " : " + this.thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.reportMissingData();
            }
        }

        Intent intent = getIntent();
        // Absent extras leave the QR values null and the binding flag false.
        this.qrcodeType = intent.getStringExtra("qrcode_type");
        this.qrcodeOtp = intent.getStringExtra("qrcode_otp");
        this.isUrlBinding = intent.getBooleanExtra("is_url_binding", false);

        this.pinInput = ((FormInputView) findViewById(R.id.pin_input));
        this.submitButton = ((BottomButtonBar) findViewById(R.id.submit_button));
        this.numberKeyboard = ((NumberKeyboardView) findViewById(R.id.number_keyboard));
        this.messageView = ((TextView) findViewById(R.id.payment_pin_message));

        // Adds the no-suggestions flag to the existing input type and masks the characters, so the
        // PIN is neither offered as a suggestion nor shown on screen.
        this.pinInput.editText.setInputType(this.pinInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.pinInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.submitButton.disable();
        this.pinInput.setNumberKeyboard(this.numberKeyboard);
        this.pinInput.submitButton = this.submitButton;
        this.submitButton.setOnClickListener(this.submitClickListener);

        final PaymentPinActivity activity = this;
        // Besides judging the PIN, each call clears the hint once something is typed, restores it
        // when the field is empty, and sets the message line. For example, "12" returns false and
        // "1234" returns true.
        FormInputView.Validator validator = new FormInputView.Validator() {
            @Override
            public final boolean isValid() {

                String pinValue = activity.pinInput.editText.getText().toString();
                if (pinValue.length() > 0) {
                    activity.pinInput.setHint("");
                } else {
                    AppUtil.getInstance();
                    activity.pinInput.setHint("設定新支付密碼");
                }
                AppUtil.getInstance();
                activity.messageView.setText("請輸入 4 碼數字");

                if (pinValue.length() != 4) {
                    return false;
                } else {
                    return Pattern.compile("^[0-9]{4}$").matcher(pinValue).matches();
                }
            }
        };
        this.pinInput.mTextWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                activity.pinInput.editText.getText();
            }
        };
        this.pinInput.setValidation(validator);
    }
}
