/*
 * Collects a new four-digit payment code and hands it on together with the old one. onCreate reads
 * the old code from the payment_code extra, wires the masked PIN field to an on-screen number
 * keypad and to validators, and starts with the confirm button disabled. Confirm re-checks the
 * input; for exactly four digits it starts PaymentCodeActivity5 with both codes and finishes this
 * screen. Back is blocked unless a stored flag allows it.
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

import java.util.regex.Pattern;

public class PaymentCodeActivity2 extends BaseActivity {
    private FormInputView pinInput;

    private BottomButtonBar confirmButton;

    private NumberKeyboardView keypad;

    private String oldPaymentCode;

    private TextView hintText;

    private View.OnClickListener confirmClick;

    final PaymentCodeActivity2 activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.ActionBarPayment;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_code_fragment);

        setToolbarTitle(R.string.title_pay_set_payment_code);
        initToolbar();

        initViews();

        hintText = (TextView) findViewById(R.id.payment_code_hint_text);

        Intent intent = getIntent();
        oldPaymentCode = intent.getStringExtra("payment_code");

        keypad = (NumberKeyboardView) findViewById(R.id.payment_code_keypad);

        confirmButton = (BottomButtonBar) findViewById(R.id.button_confirm);
        confirmButton.disable();

        // The listener reads pinInput, which is assigned further down. This works because the
        // listener only runs on a click, after onCreate has finished.
        confirmButton.setOnClickListener(confirmClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPaymentCode = pinInput.editText.getText().toString();
                // The length test short-circuits before the regex, although the regex alone would
                // also reject wrong lengths. For example, "123" fails on length, while "12a4"
                // passes the length test but fails the pattern.
                if (newPaymentCode.length() != 4
                        || !Pattern.compile("^[0-9]{4}$").matcher(newPaymentCode).matches()) {
                    return;
                }
                Intent intent = new Intent(activity, PaymentCodeActivity5.class);
                intent.putExtra("old_payment_code", oldPaymentCode);
                intent.putExtra("new_payment_code", pinInput.editText.getText().toString());
                startActivity(intent);

                activity.finish();
                activity.overridePendingTransition(R.anim.enter_right_anim, R.anim.exit_left_anim);
            }
        });

        pinInput = (FormInputView) findViewById(R.id.payment_code_pin);
        // OR-ing keeps the field's existing input type bits and only adds the flag that turns off
        // suggestions.
        pinInput.editText.setInputType(
                pinInput.editText.getInputType()
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pinInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinInput.setNumberKeyboard(keypad);
        pinInput.nextButton = confirmButton;
        pinInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String pin = pinInput.editText.getText().toString();
                if (pin.length() != 4) {
                    return false;
                } else {
                    return Pattern.compile("^[0-9]{4}$").matcher(pin).matches();
                }
            }
        });

        pinInput.mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pinInput.editText.getText();
            }
        };

        // Besides accepting the same four-digit codes as the validator above, this one manages the
        // field's placeholder. It clears the placeholder once any character is typed and restores
        // the prompt when the field is empty, and it sets the hint text below the field on every
        // check.
        pinInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String pin = pinInput.editText.getText().toString();
                if (pin.length() > 0) {
                    pinInput.setHint("");
                } else {
                    AppUtil.getInstance();
                    pinInput.setHint("設定新支付密碼");
                }
                AppUtil.getInstance();
                hintText.setText("請輸入 4 碼數字");
                if (pin.length() != 4) {
                    return false;
                } else {
                    return Pattern.compile("^[0-9]{4}$").matcher(pin).matches();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppUtil appUtil = AppUtil.getInstance();
        // A missing P17 entry reads as "FALSE", so back does nothing until some other value has
        // been stored. Any other value lets the default back handling close the screen.
        String s = appUtil.new EncryptedPrefs((byte) 0).getString("P17", "FALSE");
        if (!s.equals("FALSE"))
            super.onBackPressed();
    }
}
