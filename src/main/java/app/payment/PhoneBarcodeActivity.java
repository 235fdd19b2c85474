/*
 * Screen with one email field and a submit bar for applying for a phone barcode. The submit bar
 * starts disabled, and its clicks go to SendBarcodeClickListener, which reads the email field when
 * tapped. The validator attached here applies the same empty-and-pattern check that the listener
 * repeats before sending.
 */
package app.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

/**
 * 申請手機條碼載具
 *
 */
public class PhoneBarcodeActivity extends BaseActivity {
    //
    // CONFIGS
    //

    @Override
    protected final int getPageType() {
        return 3;
    }

    //
    // UI
    //

    private BottomButtonBar submitButton;
    FormInputView emailInput;

    //
    // ACTIONS
    //

    private View.OnClickListener sendBarcodeListener = new SendBarcodeClickListener(this);

    //
    // LIFE CYCLE
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already present while the base class's
        // onCreate runs.
        themeResId = R.style.AppTheme7;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_barcode);

        setPageTitle(R.string.page_title_phone_barcode);
        initToolbar();

        // bind ui
        submitButton = (BottomButtonBar) findViewById(R.id.submitButton);
        submitButton.disable();
        submitButton.setOnClickListener(sendBarcodeListener);

        emailInput = (FormInputView) findViewById(R.id.emailInput);
        emailInput.setKeyboardVisible(true);
        emailInput.nextButton = submitButton;

        PhoneBarcodeActivity activity = this;
        emailInput.setValidation(new FormInputView.Validator() {
            @Override
            public final boolean isValid() {
                String email = activity.emailInput.editText.getText().toString();
                // An empty string fails before the pattern is tried.
                boolean valid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
                return valid;
            }
        });

        emailInput.setInputEmailMode();
    }
}
