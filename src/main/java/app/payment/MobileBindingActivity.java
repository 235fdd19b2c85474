package app.payment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * 接收 驗証手機綁定碼 並透過綁定對應帳號
 *
 */
public class MobileBindingActivity extends BaseActivity implements OnNavigationListener {
    private static char[] decodeTable = {};
    private static char decodeGridSize = '\u0004';

    private LinearLayout rootLayout;        // Top view

    private BottomButtonBar submitButton;
    private String mobileNumber;   // 上方顯示輸入中的電話號碼
    private FormInputView phoneInput;
    private NumberKeyboardView numberKeyboard;

    private String randomToken;    // 綁定請求附帶的隨機碼
    private String qrcodeType;     // QRCODE CODE type
    private String qrcodeOtp;      // QRCODE CODE
    private boolean isUrlBinding = false; // 處理從url 來的綁定通知

    private View.OnClickListener continueClickListener = (view) -> {
        try {
            // 紀錄使用者填寫手機號碼
            mobileNumber = phoneInput.editText.getText().toString();
            String mobile_number = mobileNumber;
            if (Pattern.compile("^09[0-9]{8}$").matcher(mobile_number).matches()) {
                JSONObject args = new JSONObject();
                // 提供綁定的電話號碼給server 確認有無重複綁定
                args.put("mobile_phone", mobileNumber);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl(decode(new char[]{}, (byte) 64, 30).intern()), args, this.mobileCheckListener, this.errorListener, null, MobileBindingActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };

    // 以字元方陣兩兩換位還原字串
    private static String decode(char[] input, byte offset, int length) {
        char[] table = decodeTable;
        char gridSize = decodeGridSize;
        char[] output = new char[length];
        if (length % 2 != 0) {
            // 奇數長度時最後一個字元只做位移
            length--;
            output[length] = (char) (input[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = input[i];
                char second = input[i + 1];
                if (first == second) {
                    output[i] = (char) (first - offset);
                    output[i + 1] = (char) (second - offset);
                } else {
                    int firstRow = CharGrid.row(first, gridSize);
                    int firstColumn = CharGrid.column(first, gridSize);
                    int secondRow = CharGrid.row(second, gridSize);
                    int secondColumn = CharGrid.column(second, gridSize);
                    if (firstColumn == secondColumn) {
                        int firstShifted = CharGrid.shift(firstRow, gridSize);
                        int secondShifted = CharGrid.shift(secondRow, gridSize);
                        output[i] = table[CharGrid.index(firstShifted, firstColumn, gridSize)];
                        output[i + 1] = table[CharGrid.index(secondShifted, secondColumn, gridSize)];
                    } else if (firstRow == secondRow) {
                        int firstShifted = CharGrid.shift(firstColumn, gridSize);
                        int secondShifted = CharGrid.shift(secondColumn, gridSize);
                        output[i] = table[CharGrid.index(firstRow, firstShifted, gridSize)];
                        output[i + 1] = table[CharGrid.index(secondRow, secondShifted, gridSize)];
                    } else {
                        output[i] = table[CharGrid.index(firstRow, secondColumn, gridSize)];
                        output[i + 1] = table[CharGrid.index(secondRow, firstColumn, gridSize)];
                    }
                }
            }
        }
        return new String(output);
    }

    private Response.Listener<JSONObject> mobileCheckListener = (response) -> {
        try {
            JSONObject data = new JSONObject(response.getString("response"));

            if ("success".equals(data.getString("result"))) {
                if ("".equals(data.getString("is_available"))) {
                    ConfirmDialog errorDialog = new ConfirmDialog(MobileBindingActivity.this, R.string.password_length_error_msg);
                    errorDialog.show();
                } else {

                    // 紀錄使用者填寫手機號碼
                    mobileNumber = phoneInput.editText.getText().toString();

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("account", mobileNumber);
                    startActivity(intent);
                    finish();
                    this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

                }
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };

    private Response.Listener<JSONObject> linkResponseListener = (response) -> {
        try {
            JSONObject data = new JSONObject(response.getString("response"));

            if ("success".equals(data.getString("result"))) {
                AppUtil app = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs((byte) 0);
                prefs.putString("", "");
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }
                // 本機儲存使用者資料
                ProfileRow profileRow = ProfileRow.getInstance();
                profileRow.setMobilePhone(mobileNumber);
                profileRow.save();


                Intent intent = new Intent(MobileBindingActivity.this, SmsVerifyActivity.class);
                intent.putExtra("third_way_info", thirdWayInfo);

                if (qrcodeType != null && qrcodeOtp != null) {
                    intent.putExtra("qrcode_type", qrcodeType);
                    intent.putExtra("qrcode_otp", qrcodeOtp);
                }

                if (isUrlBinding) {
                    // 處理從url 來的綁定通知
                    intent.putExtra("is_url_binding", true);
                }

                startActivity(intent);
                finish();
                MobileBindingActivity.this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            } else if ("used".equals(data.getString("result"))) {
                Intent intent = new Intent(MobileBindingActivity.this, LoginActivity.class);
                intent.putExtra("third_way_info", thirdWayInfo);
                if (qrcodeType != null && qrcodeOtp != null) {
                    intent.putExtra("qrcode_type", qrcodeType);
                    intent.putExtra("qrcode_otp", qrcodeOtp);
                }

                if (isUrlBinding) {
                    // 處理從url 來的綁定通知
                    intent.putExtra("is_url_binding", true);
                }

                intent.putExtra("account", mobileNumber);
                intent.putExtra("account_exist", mobileNumber);
                startActivity(intent);
                finish();
                MobileBindingActivity.this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            } else if ("noninvited".equals(data.getString("result"))) {
                Intent intent = new Intent(MobileBindingActivity.this, InviteActivity.class);
                intent.putExtra("account", mobileNumber);
                startActivity(intent);
                finish();
                MobileBindingActivity.this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            } else if ("user_deactivated".equals(data.getString("result"))) {
                ConfirmDialog errorDialog = new ConfirmDialog(MobileBindingActivity.this, "");
                errorDialog.show();
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 處理從url 來的綁定通知
        qrcodeType = intent.getStringExtra("qrcode_type");
        qrcodeOtp = intent.getStringExtra("qrcode_otp");
        isUrlBinding = intent.getBooleanExtra("is_url_binding", false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtil.logState();
    }

    private Response.ErrorListener errorListener = (error) -> {

        submitButton.setClickable(true);
        ErrorDialog errorDialog = new ErrorDialog(MobileBindingActivity.this);
        errorDialog.show();
    };

    private Task2 retryAction = new Task2() {
        @Override
        public final void run() {
            try {
                // 紀錄使用者填寫手機號碼
                mobileNumber = phoneInput.editText.getText().toString();
                String mobile_number = mobileNumber;
                if (Pattern.compile("^09[0-9]{8}$").matcher(mobile_number).matches()) {
                    JSONObject args = new JSONObject();
                    args.put("mobile_number", mobileNumber);
                    args.put("", randomToken);

                    ApiRequest2 request = new ApiRequest2(
                            AppUtil.getApiUrl("/api/auth/link-mobile-number"),
                            args,
                            linkResponseListener,
                            errorListener,
                            submitButton,
                            MobileBindingActivity.this
                    );


                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception ex) {
                AppUtil.reportException(ex);
            }
        }
    };

    private View.OnClickListener retryClickListener = (v) -> {
        try {
            // 紀錄使用者填寫手機號碼
            mobileNumber = phoneInput.editText.getText().toString();
            String mobile_number = mobileNumber;
            if (Pattern.compile("^09[0-9]{8}$").matcher(mobile_number).matches()) {
                JSONObject args = new JSONObject();
                args.put("mobile_number", mobileNumber);
                args.put("", randomToken);

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/auth/link-mobile-number"),
                        args,
                        linkResponseListener,
                        errorListener,
                        submitButton,
                        MobileBindingActivity.this
                );


                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_binding);
        initViews();
        initData();

        if (AppUtil.DEBUG) {
            if (thirdWayInfo != null) {
                Toast.makeText(MobileBindingActivity.this, MobileBindingActivity.this.getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MobileBindingActivity.this, MobileBindingActivity.this.getClass().getSimpleName() + "", Toast.LENGTH_SHORT).show();
                AppUtil.logState();
            }
        }

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // 產生長度16的隨機碼
        randomToken = AccountCipher.randomString(16);

        mobileNumber = getIntent().getStringExtra("mobile_number");
        isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.numberKeyboardView);
        submitButton = (BottomButtonBar) findViewById(R.id.btn_to_submit);
        submitButton.disable();
        submitButton.setOnClickListener(retryClickListener);


        phoneInput = (FormInputView) findViewById(R.id.phone_input);
        phoneInput.setText(mobileNumber);
        phoneInput.setNumberKeyboard(numberKeyboard);
        phoneInput.auxButton = null;
        phoneInput.nextButton = submitButton;

        if (mobileNumber != null) {
            String mobile_number = mobileNumber;
            if (Pattern.compile("^09[0-9]{8}$").matcher(mobile_number).matches()) {
                submitButton.enable();
            }
        }

        AppUtil app = AppUtil.getInstance();
        AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs((byte) 0);
        prefs.putString("first_login", "true");
        if (prefs.editor != null) {
            prefs.editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
