/*
 * Shows a form for a water meter number and an account name and binds them through
 * BindClickListener. Two text watchers swap each field's status icon between empty and filled, and
 * they enable the submit button only while both fields hold text. Format rules are checked later,
 * when the button is tapped. The account-name watcher also removes the last typed character when
 * the text fails PasswordRules.isAllCjk.
 */
package app.payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import tw.com.quavazo.android.pi.R;

public class WaterMeterBindActivity extends BaseActivity {
    /**
     * Package-visible so that BindClickListener can read the inputs and set the invalid flags.
     */
    EditText meterNumberInput, accountNameInput;
    boolean meterNumberInvalid = false, accountNameInvalid = false;

    private ImageView meterNumberStatusIcon, accountNameStatusIcon;
    private BottomButtonBar submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_bind_account;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_water_meter_bind);
        setTitleText("水號約定");
        initToolbar();

        meterNumberStatusIcon = (ImageView) findViewById(R.id.meter_number_status_icon);
        meterNumberInput = (EditText) findViewById(R.id.meter_number_input);
        meterNumberInput.addTextChangedListener(meterNumberWatcher);

        accountNameStatusIcon = (ImageView) findViewById(R.id.account_name_status_icon);
        accountNameInput = (EditText) findViewById(R.id.account_name_input);
        accountNameInput.addTextChangedListener(accountNameWatcher);

        submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new BindClickListener(this));
        // The button starts disabled and is enabled only by the watchers, once both fields have
        // text.
        submitButton.disable();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with its own slide animation instead of the default one.
        finish();
        overridePendingTransition(R.anim.activity_other_slide_in_left, R.anim.slide_out_right);
    }

    private TextWatcher meterNumberWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Prepending "" turns getText into a String; an empty field shows the "before" icon,
            // and any text shows the "after" icon.
            if (("" + meterNumberInput.getText()).length() == 0) {
                meterNumberStatusIcon.setImageResource(R.drawable.ic_tpwater_code_before);
            } else {
                meterNumberStatusIcon.setImageResource(R.drawable.ic_tpwater_code_after);
            }
            // Disabling first and enabling only when both fields are non-empty recomputes the
            // button state from scratch on every edit.
            submitButton.disable();
            if (
                    meterNumberInput.getText().toString().length() > 0 &&
                            accountNameInput.getText().toString().length() > 0

                    ) {
                submitButton.enable();
            }
        }
    };
    private TextWatcher accountNameWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable s) {
            String accountName = "" + accountNameInput.getText();
            if (accountName.length() == 0) {
                accountNameStatusIcon.setImageResource(R.drawable.ic_ic_electricity_name_before);
            } else {
                accountNameStatusIcon.setImageResource(R.drawable.ic_ic_electricity_name_after);
            }
            // Deleting from s inside afterTextChanged calls this watcher again, so the check
            // reruns on the shorter text.
            if (!PasswordRules.isAllCjk(accountName)) {
                int length = s.length();
                s.delete(length - 1, length);
            }
            submitButton.disable();
            if (
                    meterNumberInput.getText().toString().length() > 0 &&
                            accountNameInput.getText().toString().length() > 0
                    ) {
                submitButton.enable();
            }
        }
    };

}
