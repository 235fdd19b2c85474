/*
 * Screen for viewing, saving, removing or applying for a phone barcode. onCreate fills the input
 * from the barcode stored under "SC" in the encrypted preferences and wires up the save, apply and
 * text-change listeners, and each of these calls back into this activity. updateSaveButtonState
 * decides whether saving is allowed and also whether a save counts as a removal, a flag that
 * UpdateBarcodeListener reads later. onActivityResult continues the application flow: code 232
 * follows the terms screen and sends the apply request, and code 219 follows the secondary barcode
 * screen.
 */
package app.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class PhoneBarcodeActivity2 extends BaseActivity {
    private TextView einvoiceLink;
    /**
     * Package-visible so the listeners can read its text.
     */
    FormInputView barcodeInput;
    private BottomButtonBar applyButton;
    BottomButtonBar saveButton;
    /**
     * Set to true when the field was empty at the last check; UpdateBarcodeListener uses it to
     * choose the removal message.
     */
    Boolean barcodeRemoval = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_phone_barcode;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_phone_barcode);
        this.setTitleRes(R.string.phone_barcode_title);

        this.barcodeInput = (FormInputView) findViewById(R.id.input_barcode);
        // The keyboard stays hidden until the field gains focus, when the focus listener below
        // shows it.
        this.barcodeInput.setKeyboardVisible(false);
        this.barcodeInput.setUpperCase(true);
        this.barcodeInput.setText(AppUtil.getInstance().new EncryptedPrefs((byte) 0).getString("SC", ""));

        this.barcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    barcodeInput.setKeyboardVisible(true);
                }
            }
        });

        // The watcher is installed after the field has been filled, and the explicit
        // updateSaveButtonState call below sets the starting state.
        this.barcodeInput.mTextWatcher = new BarcodeTextWatcher(this);

        einvoiceLink = (TextView) findViewById(R.id.einvoice_link);
        this.einvoiceLink.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.einvoice.nat.gov.tw/APMEMBERVAN/GeneralCarrier/generalCarrier!login");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        this.applyButton = (BottomButtonBar) this.findViewById(R.id.apply_button);
        this.saveButton = (BottomButtonBar) this.findViewById(R.id.save_button);

        // Sets the button's starting state from the stored barcode; for example, when nothing is
        // stored, saving is enabled and counts as a removal.
        this.updateSaveButtonState();

        this.applyButton.setOnClickListener(new ApplyClickListener(this));

        this.saveButton.setOnClickListener(new SaveBarcodeClickListener(this));
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = this.getIntent();
        // With no "first_login" extra, the regular header and its next button are set up. With
        // "true", a skip action that finishes the screen is added. Any other value adds neither.
        final String firstLogin = intent.getStringExtra("first_login");
        if (firstLogin == null) {
            this.setHeaderIcon(R.drawable.ic_fee_invoice);
            this.setupTitleBar();
            this.setupActionButtons();
            this.setNextButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhoneBarcodeActivity2.this, InvoiceSettingActivity.class);
                    startActivity(intent);
                    PhoneBarcodeActivity2.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        } else if ("true".equals(firstLogin)) {
            this.showSkipArea();
            if (subtitleText != null)
                subtitleText.setVisibility(View.VISIBLE);
            this.setSkipText("略過");
            View.OnClickListener skipListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneBarcodeActivity2.this.finish();
                }
            };
            if (subtitleText != null)
                subtitleText.setOnClickListener(skipListener);
        }
    }

    final void updateSaveButtonState () {
        // The button is disabled first, so any input that fails both checks below leaves saving
        // off.
        this.saveButton.disable();

        // An empty field allows saving an empty barcode, and that save is marked as a removal.
        if (this.barcodeInput.editText.getText().toString().length() == 0) {
            this.saveButton.enable();
            this.barcodeRemoval = true;
        } else if (this.barcodeInput.editText.getText().toString().length() == 8) {
            String barcode = this.barcodeInput.editText.getText().toString();
            // a slash followed by seven barcode characters
            Pattern p = Pattern.compile("^/{1}[0-9A-Za-z+\\-.]{7}$");
            Matcher matcher = p.matcher(barcode);

            // For example, "/AB+1.C9" matches, so saving is enabled as a non-removal; "AB12345C"
            // has eight characters but no leading slash, so the button stays disabled.
            if (matcher.matches()) {
                this.barcodeRemoval = false;
                this.saveButton.enable();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 219:
                if (resultCode == RESULT_OK) {
                    // The "target" extra chooses what happens next: finish, or restart this screen
                    // so it reloads the stored barcode. Any other value does nothing.
                    String result = data.getExtras().getString("target");
                    if ("store_invoice_finish".equals(result)) {
                        this.finish();
                    } else if ("store_invoice_reload".equals(result)) {
                        Intent intent = new Intent(this, PhoneBarcodeActivity2.class);
                        this.startActivity(intent);
                        this.finish();
                    }
                }
                break;
            case 232:
                if (resultCode == RESULT_OK) {
                    AppUtil ctx = AppUtil.getInstance();
                    String p14 = ctx.new EncryptedPrefs((byte) 0).getString("P14", "");

                    // With no profile email and "P14" stored as "N", the secondary barcode screen
                    // opens with code 219 in place of applying, and the return skips the request.
                    if ("".equals(ProfileRow.getInstance().getEmail()) && "N".equals(p14)) {
                        Intent intent = new Intent(this, PhoneBarcodeActivity.class);
                        this.startActivityForResult(intent, 219);
                        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }

                    try {
                        final JSONObject params = new JSONObject();
                        params.put("email", "");

                        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/apply-phone-barcode"), params, new ApplyBarcodeListener(this), this.errorListener);
                        // The request holds the activity only through a weak reference.
                        request.contextRef = new WeakReference<>(this);
                        // ApplyBarcodeListener receives the reply, and the inherited errorListener
                        // receives transport failures.
                        AppUtil.getInstance().addToRequestQueue(request, false);
                    } catch (Exception ex) {
                        AppUtil.reportException(ex);
                    }
                }
        }
    }
}
