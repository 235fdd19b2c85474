/*
 * Logs in with a mobile number passed by the launching intent and routes the user onward. While
 * the activity is resumed, it listens for location fixes so the newest one can be sent with the
 * credentials. Submit validates the password, builds a JSON body and queues an ApiRequest2 whose
 * reply goes to loginResponseListener. A successful reply stores values in EncryptedPrefs and
 * ProfileRow and then opens WelcomeActivity or PolicyAgreementActivity; otherwise an error dialog
 * appears. QR-code and URL-binding extras received here are forwarded to whichever screen opens
 * next.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import app.ErrorCodeHelper;

public class LoginActivity extends BaseActivity implements LocationListener, OnNavigationListener {
    private BottomButtonBar submitButton;
    private BottomButtonBar altLoginButton;
    private FormInputView passwordField;

    /**
     * Taken from the account extra; sent as account in the request and forwarded as mobile_number
     * to the binding screen.
     */
    private String mobileNumber;
    /**
     * Generated once in onCreate and sent as c, so every submit from this activity instance reuses
     * it.
     */
    private String nonce;
    private LocationManager locationManager;
    /**
     * Latest known fix; while it is null the request omits latitude and longitude.
     */
    private Location location;

    /**
     * Forwarded to the next screen only when both this and qrcodeOtp are non-null.
     */
    private String qrcodeType;
    private String qrcodeOtp;
    private boolean urlBinding = false;

    private String accountExist;
    private TextView accountExistNotice;

    private TextView contactView;
    private TextView forgotPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own onCreate.
        DAMAGE_SCORE = R.string.page_login;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        titleBar("登入");
        setupToolbar();
        setupNavigation();

        if (AppUtil.DEBUG) {

            // Debug builds only: toasts the money value of thirdWayInfo, or a no-data notice when
            // it is null.
            if (thirdWayInfo != null) {
                AppUtil.trace();
                AppUtil.trace();
                AppUtil.trace();
                AppUtil.trace();
                Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getClass().getSimpleName() + " : 無任何資料", Toast.LENGTH_SHORT).show();
                AppUtil.trace();
            }

        }

        qrcodeType = getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
        urlBinding = getIntent().getBooleanExtra("is_url_binding", false);
        // Sixteen characters from AccountCipher.randomString; a recreated activity gets a new
        // nonce.
        nonce = AccountCipher.randomString(16);

        mobileNumber = getIntent().getStringExtra("account");
        accountExist = getIntent().getStringExtra("account_exist");

        ProfileRow profile = ProfileRow.getInstance();
        profile.setMobilePhone(mobileNumber);

        // setup password field.
        passwordField = (FormInputView) findViewById(R.id.layout_input_password);

        altLoginButton = (BottomButtonBar) findViewById(R.id.bottom_button_bar_login_alt);
        submitButton = (BottomButtonBar) findViewById(R.id.bottom_button_bar);

        accountExistNotice = (TextView) findViewById(R.id.textView_account_exist);
        // Hidden when the extra is missing or empty; any non-empty value leaves the notice as the
        // layout defines it.
        if (accountExist == null || accountExist.isEmpty()) {
            accountExistNotice.setVisibility(View.GONE);
        }

        passwordField.setKeyboardVisible(true);
        // ORs in the no-suggestions flag so the existing input type bits are kept.
        passwordField.editText.setInputType(passwordField.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordField.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        submitButton.disable();
        submitButton.setOnClickListener(loginClickListener);
        altLoginButton.setOnClickListener(thirdWayListener);
        passwordField.submitButton = submitButton;
        passwordField.setInputPasswordMode();

        boolean isCodeInputSubmitValid = false;

        forgotPasswordView = (TextView) findViewById(R.id.forget_password);
        forgotPasswordView.setOnClickListener(new MobileVerifyClickListener(this, isCodeInputSubmitValid));

        contactView = (TextView) findViewById(R.id.text_customer_service);
        contactView.setOnClickListener(new MobileVerifyClickListener(this, isCodeInputSubmitValid));
    }

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onResume() {
        super.onResume();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Only enabled providers are considered; a null result means none is available, so no
        // updates are requested and location keeps its previous value.
        final String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            // Zero minimum time and distance ask for every update the provider delivers.
            locationManager.requestLocationUpdates(provider, 0, 0, this);

            // Get last known location.
            location = locationManager.getLastKnownLocation(provider);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this listener; locationManager is always assigned by now because onResume
        // runs before every onPause.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Hands off to MobileBindingActivity with thirdWayInfo, the QR-code pair, the URL-binding flag
     * and the mobile number, then finishes so back navigation skips this login screen.
     */
    private View.OnClickListener thirdWayListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            Intent intent = new Intent(LoginActivity.this, MobileBindingActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);

            if (qrcodeType != null && qrcodeOtp != null) {
                intent.putExtra("qrcode_type", qrcodeType);
                intent.putExtra("qrcode_otp", qrcodeOtp);
            }
            if (urlBinding) {
                intent.putExtra("is_url_binding", true);
            }
            intent.putExtra("mobile_number", mobileNumber);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
        }
    };

    private Response.Listener<JSONObject> loginResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject wrappedResponse) {
            try {
                // The useful payload arrives as a JSON string under the response key and must be
                // parsed a second time.
                JSONObject response = new JSONObject(wrappedResponse.getString("response"));

                AppUtil app = AppUtil.getInstance();
                AppUtil.EncryptedPrefs ep = app.new EncryptedPrefs();

                // Redirect to welcome page.
                if ("success".equals(response.getString("result")) && "1".equals(
                        response.getString("user_status"))) {
                    // Stores S1 under S0 and the user_secret_key under D3 through putString2, then
                    // applies the edits only if an editor exists.
                    ep.putString2("S0",
                            "S1");
                    ep.putString2("D3", response.getString("user_secret_key"));
                    if (ep.editor != null) {
                        ep.editor.apply();
                    }
                    ProfileRow profile = ProfileRow.getInstance();
                    profile.setId(response.getString("user_id"));
                    profile.setMobilePhone(mobileNumber);
                    profile.save();

                    Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
                    intent.putExtra("third_way_info", thirdWayInfo);

                    if (qrcodeType != null && qrcodeOtp != null) {
                        intent.putExtra("qrcode_type", qrcodeType);
                        intent.putExtra("qrcode_otp", qrcodeOtp);
                    }
                    if (urlBinding) {
                        intent.putExtra("is_url_binding", true);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);

                } else if ("success".equals(response.getString("result"))) {

                    ep.putString2("S0",
                            "SE");
                    ep.putString2("D3",
                            response.getString("user_secret_key"));
                    if (ep.editor != null) {
                        ep.editor.apply();
                    }

                    ProfileRow profile = ProfileRow.getInstance();
                    profile.setId(response.getString("user_id"));
                    profile.save();

                    Intent intent = new Intent(LoginActivity.this, PolicyAgreementActivity.class);
                    intent.putExtra("third_way_info", thirdWayInfo);

                    if (qrcodeType != null && qrcodeOtp != null) {
                        intent.putExtra("qrcode_type", qrcodeType);
                        intent.putExtra("qrcode_otp", qrcodeOtp);
                    }
                    if (urlBinding) {
                        intent.putExtra("is_url_binding", true);
                    }

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.slide_out_to_bottom);

                } else {
                    // The error_code text comes from ErrorCodeHelper. Without an error_code,
                    // the generic login-failed message is shown.
                    if (response.has("err_code")) {
                        String errCode = response.getString("err_code");
                        ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance().withErrorMessage(response);
                        // The text is looked up by err_code in the helper, which is first loaded
                        // with this same response.
                        ConfirmDialog builder = new ConfirmDialog(LoginActivity.this, errorMessages.getErrorMessage(errCode));
                        builder.show();
                    } else {
                        ConfirmDialog builder = new ConfirmDialog(LoginActivity.this, R.string.dialog_err_login_failed);
                        builder.show();
                    }
                }
            } catch (Exception e) {
                // Any missing key or malformed payload is reported and the generic login-failed
                // message is shown. The screen stays open.
                AppUtil.reportException(e);
                // This includes getString on an absent key, such as a success reply without
                // user_secret_key.
                ConfirmDialog builder = new ConfirmDialog(LoginActivity.this, R.string.dialog_err_login_failed);
                builder.show();
            }
        }
    };

    /**
     * Sends the login request; a password that PasswordRules rejects returns silently, with no
     * message and no request.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            try {
                // Read password from form.
                String password = passwordField.editText.getText().toString();
                if (!PasswordRules.isValidPassword(password)) {
                    return;
                }

                JSONObject requestParams = new JSONObject();
                requestParams.put("account", mobileNumber);
                requestParams.put("passwd", password);
                requestParams.put("c", nonce);
                // Coordinates are added only when a fix is known; both are doubles from the same
                // Location.
                if (location != null) {
                    requestParams.put("latitude", location.getLatitude());
                    requestParams.put("longitude", location.getLongitude());
                }

                // The endpoint path comes from decode over entries 0 to 14 of encoded, is interned
                // and passed to AppUtil.getApiUrl; submitButton and the activity are also handed
                // to the request.
                ApiRequest2 authRequest = new ApiRequest2(AppUtil.getApiUrl(decode(0, 15, (char) 26495).intern()), requestParams,
                        loginResponseListener, errorListener, submitButton, LoginActivity.this);
                AppUtil.getInstance().addToRequestQueue(authRequest,
                        false);

            } catch (Exception e) {
                // Failures while building the request, such as a JSONException from put, are
                // reported, and the click otherwise does nothing.
                AppUtil.reportException(e);
            }
        }

        private static int cursorAlt = 1;

        // Builds a string of length i2 starting at encoded index i. Each entry is XORed with
        // position times key, cut to its low 16 bits by the char cast, and then XORed with c. At
        // position 0 the product is zero, so only c changes that entry. i plus i2 must not exceed
        // the 15 entries, or indexing fails.
        private static String decode(int i, int i2, char c) {
            int i3 = 2 % 2;
            try {
                cursor = (cursorAlt + 61) % 128;
                char[] cArr = new char[i2];
                int i4 = 2 % 2;
                int i5 = 0;
                while (true) {
                    if (!(i5 < i2)) {
                        break;
                    }
                    cArr[i5] = (char) (((char) (encoded[i5 + i] ^ (i5 * key))) ^ c);
                    i5++;
                }
                String str = new String(cArr);
                cursor = (cursorAlt + 33) % 128;
                return str;
            } catch (Exception e) {
                throw e;
            }
        }


        private static long key = 7156474642771635578L;

        private static int cursor = 0;

        // Fifteen entries, exactly the length requested by the single decode call above.
        private static char[] encoded = {'\u5e78', '\u334c', '\u84d3', '\u1650', '\ueb90', '\u7d54', '\ucefe',
                '\ua075', '\u35ef', '\u8732', '\u18ff', '\uea06', '\u7f88', '\ud10c', '\ua295'};


    };

}
