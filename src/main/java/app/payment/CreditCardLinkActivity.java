/*
 * Collects a credit card number, expiry month and year, and CVV through an on-screen number
 * keyboard, checks them, and posts them to the link-credit-card endpoint. Callbacks from the card
 * form keep the submit button disabled until isFormValid passes. A click runs the same check
 * again, builds the JSON body and queues the request, and LinkResponseHandler handles the reply.
 * isFormValid copies the entered values into fields, and the handler later reads cardNo, validYear
 * and validMonth from them, along with the QR code extras and the URL binding flag taken from the
 * launching intent.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardLinkActivity extends BaseActivity implements OnNavigationListener {

    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar submitButton;
    /**
     * Package-private, like validYear, validMonth, qrcodeType, qrcodeOtp and isUrlBinding, so
     * LinkResponseHandler can read it after a successful link; isFormValid sets it from the form.
     */
    String cardNo;
    String validYear;
    String validMonth;
    private String cvv;
    private CreditCardInputView cardForm;
    String qrcodeType;
    String qrcodeOtp;
    /**
     * Built in a field initializer with a reference back to this activity, so one handler serves
     * every submit from this screen.
     */
    private Response.Listener<JSONObject> linkResponseListener = new LinkResponseHandler(this);
    private View.OnClickListener submitClickListener;
    boolean isUrlBinding = false;

    public CreditCardLinkActivity() {
        final CreditCardLinkActivity activity = this;

        // Created in the constructor but only usable after onCreate, because it reads cardForm and
        // submitButton, which are looked up there.
        this.submitClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    activity.cardNo = activity.cardForm.getCardNumber().toString();

                    // isFormValid refreshes validYear, validMonth and cvv from the form, so the
                    // values put into params below are exactly the ones it just checked; an
                    // invalid form sends nothing and shows no message.
                    if (activity.isFormValid()) {
                        JSONObject params = new JSONObject();
                        params.put("card_no", activity.cardNo);
                        params.put("valid_year", activity.validYear);
                        params.put("valid_month", activity.validMonth);
                        params.put("cvv", activity.cvv);
                        activity.submitLink(params);
                    }
                } catch (Exception e) {
                    // Any failure here, including a JSONException from put, is reported and the
                    // click is dropped.
                    AppUtil.reportException(e);
                }
            }
        };
    }

    private void submitLink(JSONObject params) {
        // Besides the success handler and errorListener, the request is given the submit button
        // and this activity.
        ApiRequest2 request = new ApiRequest2(
                AppUtil.getApiUrl("/api/auth/link-credit-card"), params,
                this.linkResponseListener,
                this.errorListener,
                this.submitButton,
                this);

        AppUtil.getInstance().addToRequestQueue(request, false);
    }

    private boolean isFormValid() {
        this.cardNo = this.cardForm.getCardNumber().toString();
        this.validYear = this.cardForm.expiryYearField.getText().toString();
        this.validMonth = this.cardForm.expiryMonthField.getText().toString();
        this.cvv = this.cardForm.cvcField.getText().toString();

        // The checks run left to right and stop at the first failure. The month must be two digits
        // from 01 to 12, so "7" fails while "07" passes. The CVV must be exactly three digits, so
        // a four-digit code is rejected. The card number must pass a Luhn check, and the year goes
        // through two PasswordRules checks, the second of which takes both year and month.
        return PasswordRules.isValidLuhn(this.cardNo) &&
                Pattern.compile("^(01|02|03|04|05|06|07|08|09|10|11|12){1}$").matcher(this.validMonth).matches() &&
                PasswordRules.isValidExpiryYear(this.validYear) &&
                PasswordRules.isFutureYearMonth(this.validYear, this.validMonth) &&
                Pattern.compile("^[0-9]{3}$").matcher(this.cvv).matches();
    }

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        this.themeResId = R.string.screen_credit_card_link;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_link_activity);
        setupToolbar();
        initViews();
        if (this.subtitleText != null) {
            this.subtitleText.setVisibility(View.VISIBLE);
        }
        // Debug builds only: shows the class name with the amount from thirdWayInfo, or shows a
        // no-data notice and files a missing-data report when thirdWayInfo is null.
        if (AppUtil.DEBUG) {
            if (this.thirdWayInfo != null) {
                Toast.makeText(this, getClass().getSimpleName() + " : " + this.thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.reportMissingData();
            }
        }

        // Missing QR code extras stay null and a missing flag reads as false; LinkResponseHandler
        // forwards the QR values only when both are present.
        Intent intent = getIntent();
        this.qrcodeType = intent.getStringExtra("qrcode_type");
        this.qrcodeOtp = intent.getStringExtra("qrcode_otp");
        this.isUrlBinding = intent.getBooleanExtra("is_url_binding", false);

        this.numberKeyboard = ((NumberKeyboardView)findViewById(R.id.number_keyboard));

        this.cardForm = ((CreditCardInputView)findViewById(R.id.card_form));
        this.cardForm.setNumberKeyboard(this.numberKeyboard);
        final CreditCardLinkActivity activity = this;

        // Keeps the submit button in step with the form: it is disabled while input is short, and
        // on full input it is enabled only if every isFormValid check passes. These callbacks read
        // submitButton, which is assigned a few lines below.
        this.cardForm.setListener(new CreditCardInputView.CardInputListener() {
            @Override
            public final void onShortInput() {
                activity.submitButton.disable();
            }

            @Override
            public final void onFullInput() {
                if (activity.isFormValid()) {
                    activity.submitButton.enable();
                } else {
                    activity.submitButton.disable();
                }
            }
        });
        this.cardForm.requestFocus();

        this.submitButton = ((BottomButtonBar)findViewById(R.id.submit_button));
        this.submitButton.setOnClickListener(this.submitClickListener);
        // Starts disabled; the onFullInput callback is what can enable it.
        this.submitButton.disable();

        // Debug Button
        View.OnClickListener debugClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JSONObject params = new JSONObject();

                try {
                    params.put("card_no", "pi00000000000000");
                    params.put("valid_year", "70");
                    params.put("valid_month", "12");
                    params.put("cvv", "piw");
                    activity.submitLink(params);
                } catch (JSONException e) {
                    AppUtil.reportException(e);
                }
            }
        };

        // Attached only in debug builds, and only when the subtitle view exists.
        if (AppUtil.DEBUG && this.subtitleText != null) {
            this.subtitleText.setOnClickListener(debugClickListener);
        }
    }
}
