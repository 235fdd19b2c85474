/*
 * Collects a ten-character water account number across four fields, queries the platform API with
 * it and, on success, opens BillSelectionActivity. The fields move focus forward as they fill, and
 * they swap the illustration between before and after images depending on whether any field holds
 * text. A number that queries successfully is saved to encrypted preferences and split back into
 * the fields on the next launch. API and network errors appear in the single ConfirmDialog held in
 * dialog, which dismissDialog closes before each new one and on destroy. A RESULT_OK from the bill
 * screen closes this screen as well.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.request.PlatformQueryRequest;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import app.ErrorCodeHelper;

public class WaterFeeActivity extends BaseActivity {

    private ImageView waterImage;

    EditText firstPart;

    EditText secondPart;

    EditText thirdPart;

    EditText fourthPart;

    private TextView label1;

    private TextView label2;

    private TextView label3;

    private BottomButtonBar queryButton;

    /**
     * Holds the restored number at start-up and the joined field text at each query; the success
     * callback saves whatever it holds then.
     */
    String waterNumber = "";

    /**
     * At most one dialog is kept; every path calls dismissDialog before assigning a new one.
     */
    ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_water_bill;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_fee);
        waterImage = (ImageView) findViewById(R.id.water_fee_qrcode);

        firstPart = (EditText) findViewById(R.id.user_info1);
        firstPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Any non-empty edit upper-cases the first field and moves focus straight to the
                // second, since this part is one character long.
                if(!TextUtils.isEmpty(text)) {
                    String uppercase = text.toUpperCase();
                    // The equality check ends the recursion: setText fires this watcher again, but
                    // the second pass finds the text already upper case.
                    if(!text.equals(uppercase)) {
                        firstPart.setText(uppercase);
                    }
                    secondPart.requestFocus();
                }

                // Every watcher repeats this sum over all four fields, so the image reflects the
                // whole number and not just the edited field.
                int total = firstPart.getText().length() + secondPart.getText().length() + thirdPart.getText().length() + fourthPart.getText().length();
                if(total > 0){
                    waterImage.setImageResource(R.drawable.ic_tppf_water_after);
                }else {
                    waterImage.setImageResource(R.drawable.ic_tppf_water_before);
                }
            }
        });

        secondPart = (EditText) findViewById(R.id.user_info2);
        secondPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Exactly two characters completes the second part, so focus moves to the third.
                if(text.length()==2){
                    thirdPart.requestFocus();
                }

                int total = firstPart.getText().length() + secondPart.getText().length() + thirdPart.getText().length() + fourthPart.getText().length();
                if(total > 0){
                    waterImage.setImageResource(R.drawable.ic_tppf_water_after);
                }else {
                    waterImage.setImageResource(R.drawable.ic_tppf_water_before);
                }
            }
        });

        thirdPart = (EditText) findViewById(R.id.user_info3);
        thirdPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Six characters completes the third part, so focus moves to the fourth.
                if(text.length()==6){
                    fourthPart.requestFocus();
                }

                int total = firstPart.getText().length() + secondPart.getText().length() + thirdPart.getText().length() + fourthPart.getText().length();
                if(total > 0){
                    waterImage.setImageResource(R.drawable.ic_tppf_water_after);
                }else {
                    waterImage.setImageResource(R.drawable.ic_tppf_water_before);
                }
            }
        });

        fourthPart = (EditText) findViewById(R.id.user_info4);
        fourthPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last field has nowhere to advance, so it only updates the image.
                int total = firstPart.getText().length() + secondPart.getText().length() + thirdPart.getText().length() + fourthPart.getText().length();
                if(total > 0){
                    waterImage.setImageResource(R.drawable.ic_tppf_water_after);
                }else {
                    waterImage.setImageResource(R.drawable.ic_tppf_water_before);
                }
            }
        });

        label1 = (TextView) findViewById(R.id.water_label1);
        label2 = (TextView) findViewById(R.id.water_label2);
        label3 = (TextView) findViewById(R.id.water_label3);

        queryButton = (BottomButtonBar) findViewById(R.id.query_button);
        queryButton.setOnClickListener(v -> {
            // Joined without separators, so the API receives the bare ten characters.
            waterNumber = firstPart.getText().toString() + secondPart.getText().toString()
                    + thirdPart.getText().toString() + fourthPart.getText().toString();
            // Only the combined length is checked, so any split totalling 10 characters passes;
            // any other total asks for the full number.
            if(waterNumber.length()==10){
                showLoading();

                String url = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/query");

                PlatformQueryRequest request = new PlatformQueryRequest(1, waterNumber.toString());
                ApiRequest4<PlatformQueryRequest, PlatformQueryResponse> queryRequest = new ApiRequest4<>(request, url, PlatformQueryResponse.class,
                        response -> {
                            hideLoading();

                            // Success is checked at two levels, first the response wrapper and
                            // then the platform info inside it; a wrapper failure gets the generic
                            // processing error.
                            if (response.isSuccess()) {
                                PlatformQueryInfo info = response.response;

                                if (info.isSuccess()) {
                                    //儲存用戶輸入的水號
                                    AppUtil.getInstance().new EncryptedPrefs().putString("water_num_cache", waterNumber).save();

                                    Intent intent = new Intent(WaterFeeActivity.this, BillSelectionActivity.class);
                                    intent.putExtra("is_platform", true);
                                    intent.putExtra("platform_query_info", info);
                                    // The bill screen receives a dashed form built from the live
                                    // fields, for example A-12-345678-9.
                                    intent.putExtra("water_fee_number",firstPart.getText().toString()
                                            +"-"+secondPart.getText().toString()
                                            +"-"+thirdPart.getText().toString()
                                            +"-"+fourthPart.getText().toString());
                                    // Request code 200 is matched in onActivityResult, where
                                    // RESULT_OK closes this screen.
                                    startActivityForResult(intent, 200);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    switch (info.err_code) {
                                        // Both codes show the same message saying no payable bill
                                        // was found.
                                        case -3030:
                                        case -4030: {
                                            dismissDialog();
                                            dialog = new ConfirmDialog(this, "目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。");
                                            dialog.show();
                                            break;
                                        }
                                        default: {
                                            // For a known code, the server's err_message is stored
                                            // on the shared helper before getErrorMessage builds
                                            // the text; unknown codes get a generic error message.
                                            if (ErrorCodeHelper.isKnownErrorCode(String.valueOf(info.err_code))) {
                                                ErrorCodeHelper paymentErrorMessages = ErrorCodeHelper.getInstance();
                                                paymentErrorMessages.errorMessage = info.err_message;
                                                String message = paymentErrorMessages.getErrorMessage(String.valueOf(info.err_code));
                                                dismissDialog();
                                                dialog = new ConfirmDialog(this, message);
                                                dialog.show();
                                            } else {
                                                dismissDialog();
                                                dialog = new ConfirmDialog(this, "發生錯誤，請重新操作或與客服聯繫");
                                                dialog.show();
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                dismissDialog();
                                dialog = new ConfirmDialog(this, "資料處理失敗\n請重新操作或聯絡客服");
                                dialog.show();
                            }
                        },
                        errorType -> {
                            hideLoading();

                            // Error type 3 gets the message asking the user to turn on the
                            // network; any other type gets the generic processing failure.
                            if (errorType == 3) {
                                dismissDialog();
                                dialog = new ConfirmDialog(this, "此功能需要網路連線操作\n請開啟您的網路設定");
                                dialog.show();
                            } else {
                                dismissDialog();
                                dialog = new ConfirmDialog(this, "資料處理失敗\n請重新操作或聯絡客服");
                                dialog.show();
                            }
                        });

                AppUtil.getInstance().addToRequestQueue(queryRequest, false);
            }else {
                dismissDialog();
                dialog = new ConfirmDialog(this, "請輸入您完整的水號");
                dialog.show();
            }
        });

        setupToolbar();
        setToolbarTitle("臺北市自來水費");

        //讀取前次用戶輸入的水號
         waterNumber = AppUtil.getInstance().new EncryptedPrefs().getString("water_num_cache", "");

        // With no saved number, all fields are cleared and the before image is shown. Otherwise,
        // the saved text is split back into parts of 1, 2, 6 and 1 characters.
        if(waterNumber==""){
            secondPart.setText("");
            thirdPart.setText("");
            firstPart.setText("");
            fourthPart.setText("");
            waterImage.setImageResource(R.drawable.ic_tppf_water_before);
        }else {
            int length = waterNumber.length();

            if (length > 0) {
                // The first part is character 0 alone.
                firstPart.setText(waterNumber.substring(0, 1));
            } else {
                firstPart.setText("");
            }
            // The second part is characters 1 and 2, or only character 1 when the saved text is
            // two characters long.
            if (length >= 2) {
                int substringLen = 1;
                if (length >= 3) {
                    substringLen++;
                }
                secondPart.setText(waterNumber.substring(1, (1 + substringLen)));
            } else {
                secondPart.setText("");
            }
            // The third part starts at index 3 and takes length - 3 characters, capped at 6. For
            // example, length 7 takes indices 3 to 6, and length 10 takes 3 to 8.
            if (length >= 4) {
                int substringLen = 1;
                if ((length - 4) >= 0) {
                    substringLen = length - 4 + 1;
                }

                if ((length - 3) >= 6) {
                    substringLen = 6;
                }

                thirdPart.setText(waterNumber.substring(3, (3 + substringLen)));
            } else {
                thirdPart.setText("");
            }
            // The fourth part is index 9 only, so any characters past the tenth are dropped.
            if (length >= 10) {
                fourthPart.setText(waterNumber.substring(9, 10));
            } else {
                fourthPart.setText("");
            }
            // Any non-empty saved text shows the after image, even if only some parts were filled.
            waterImage.setImageResource(R.drawable.ic_tppf_water_after);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 200 with RESULT_OK closes this screen; any other result leaves it open for
        // another query.
        switch (requestCode) {
            case 200: {
                switch (resultCode) {
                    case RESULT_OK: {
                        finish();
                        break;
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Does nothing when no dialog is held. Otherwise it dismisses the dialog if it is showing and
     * clears the reference, so the next dialog starts fresh.
     */
    final void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog before the activity goes, so it is not left attached to a
        // destroyed window.
        dismissDialog();
        super.onDestroy();
    }
}
