/*
 * Collects an electricity account number and account holder name for linking. The icon and submit
 * button update on every edit. Each TextWatcher swaps its field's icon between empty and filled
 * drawables, and enables submit only while both fields hold text. The inputs and the two invalid
 * flags are package-private because SubmitClickListener, attached here, reads the text, sets the
 * flags and sends the link request. LinkResponseListener handles the reply, and its success dialog
 * closes this screen.
 */
package app.payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import tw.com.quavazo.android.pi.R;

public class BindElectricityActivity extends BaseActivity {

    private BottomButtonBar submitButton;
    private ImageView electricNoIcon;
    EditText electricNoInput;
    private ImageView electricNameIcon;
    EditText electricNameInput;
    boolean electricNoInvalid = false;
    boolean electricNameInvalid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        themeResId = R.string.screen_bind_account;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_electricity);
        setToolbarTitle("電號約定");
        initToolbar();

        electricNoIcon = (ImageView) findViewById(R.id.iv_electric_no);
        electricNoInput = (EditText) findViewById(R.id.tv_electric_no);
        // The watcher fields are initialized when the instance is constructed, so they are
        // non-null by the time onCreate registers them.
        electricNoInput.addTextChangedListener(electricNoWatcher);

        electricNameIcon = (ImageView) findViewById(R.id.iv_electric_name);
        electricNameInput = (EditText) findViewById(R.id.tv_electric_name);
        electricNameInput.addTextChangedListener(electricNameWatcher);

        submitButton = (BottomButtonBar) findViewById(R.id.bind_electricity_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        // Starts disabled because both fields are empty at launch; in this class only the two
        // watchers enable it.
        submitButton.disable();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so closing uses the left-to-right slide instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private TextWatcher electricNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(("" + electricNoInput.getText()).length() == 0){
                electricNoIcon.setImageResource(R.drawable.ic_electricity_code_before);
            }else{
                electricNoIcon.setImageResource(R.drawable.ic_electricity_code_after);
            }

            // Disabling first and re-enabling only when both lengths are positive ties the button
            // to the current text of both fields; for example, clearing the number while the name
            // is filled leaves it disabled.
            submitButton.disable();
            int electricNoLength = electricNoInput.getText().toString().length();
            int electricNameLength = electricNameInput.getText().toString().length();
            if(electricNoLength > 0 && electricNameLength > 0){
                submitButton.enable();
            }
        }
    };

    private TextWatcher electricNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(("" + electricNameInput.getText()).length() == 0){
                electricNameIcon.setImageResource(R.drawable.ic_ic_electricity_name_before);
            }else{
                electricNameIcon.setImageResource(R.drawable.ic_ic_electricity_name_after);
            }
            submitButton.disable();
            int electricNoLength = electricNoInput.getText().toString().length();
            int electricNameLength = electricNameInput.getText().toString().length();
            if(electricNoLength > 0 && electricNameLength > 0){
                submitButton.enable();
            }
        }
    };
}
