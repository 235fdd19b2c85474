/*
 * Lets the user key in a ten-digit code on a number keypad and resolves it against the server
 * before returning it to the caller. All lookup work runs inside the input's validator. A code
 * starting with 1 queries seller info, a code starting with 5 acquires an enterprise order, and
 * any other ten-digit code shows an error dialog. A successful reply fills code and storeName (and
 * storeInfo for orders) and shows the store name beside the input. The next button then returns
 * these values through setResult, with extras that depend on the first digit. Input of any other
 * length clears the lookup state.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import org.json.JSONObject;
import app.ErrorCodeHelper;

public class SellerCodeActivity extends BaseActivity {

    private NumberKeyboardView keyboard;
    /**
     * confirmButton is only ever disabled in this class.
     */
    BottomButtonBar nextButton, confirmButton;

    FormInputView codeInput;
    JSONObject storeInfo;

    /**
     * lastCode holds the last code sent to the server. code holds the last code the server
     * accepted, and storeName the name from that reply.
     */
    String lastCode, code, storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.PushTheme;
        super.onCreate(savedInstanceState);
        // Kept so the anonymous reply listeners can pass the activity to ConfirmDialog.
        SellerCodeActivity owner = this;

        setContentView(R.layout.activity_seller_code);

        setActionBarTitle("輸入代碼");
        initViews();
        this.keyboard = (NumberKeyboardView) this.findViewById(R.id.number_keyboard);

        this.nextButton = (BottomButtonBar) this.findViewById(R.id.next_button);
        nextButton.setOnClickListener(submitListener);
        // Enabled from the start, but the click handler returns while storeName is empty, so an
        // early tap does nothing.
        nextButton.enable();

        this.confirmButton = (BottomButtonBar) this.findViewById(R.id.confirm_button);
        confirmButton.disable();

        codeInput = (FormInputView) this.findViewById(R.id.code_input);
        codeInput.setNumberKeyboard(this.keyboard);
        codeInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String input = codeInput.editText.getText().toString();
                if(input.length() > 0) {
                    // The hint is cleared while there is text and restored when the field is
                    // empty; this happens on every validation pass.
                    codeInput.setHint("");
                } else {
                    codeInput.setHint("商店代碼或付款代碼");
                }

                // 10-digit codes: prefix 1 is a seller code, prefix 5 an enterprise order code
                if(input.length() == 10 && input.substring(0, 1).equals("1")) {
                    try {
                        // make sure we don't keep sending requests
                        if(lastCode.equals(input)) return Pattern.compile("^09[0-9]{8}$").matcher(input).matches() || Pattern.compile("^[0-9]{16}$").matcher(input).matches();
                        confirmButton.disable();
                        // Recorded before the request goes out, so a re-validation of the same
                        // text while the reply is pending returns early instead of sending again.
                        lastCode = input;
                        JSONObject param = new JSONObject();
                        // Both lookups send the typed code under qrcode_otp.
                        param.put("qrcode_otp", input);

                        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/payqrcode/seller/info"), param, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // ignore responses for a code that is no longer entered
                                    if(input.equals(codeInput.editText.getText().toString())) {
                                        JSONObject data = new JSONObject(response.getString("response"));
                                        // Cleared before the result is checked, so a failure reply
                                        // leaves no stale store name for the click handler to
                                        // accept.
                                        storeName = "";

                                        if("success".equals(data.getString("result"))) {
                                            code = input;
                                            storeName = data.getString("receiver_store_name");
                                            codeInput.setPostfixText(storeName);
                                            nextButton.enable();

                                        } else if(data.has("err_code") && ErrorCodeHelper.isKnownErrorCode(data.getString("err_code"))) {
                                            // Reached only when err_code is known to
                                            // ErrorCodeHelper; an unknown or missing code falls
                                            // through to the generic dialog below.
                                            String errorMsg = ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(data.getString("err_code"));
                                            new ConfirmDialog(owner, errorMsg).show();

                                        } else {
                                            String errorMsg = "無法辨識此代碼\n" +
                                                    "請確認資料是否正確\n或重新輸入";
                                            new ConfirmDialog(owner, errorMsg).show();
                                        }
                                    }

                                } catch (Exception e) {
                                    AppUtil.reportException(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures are only reported. lastCode still holds the
                                // code, so the same text is not sent again until the input
                                // changes.
                                AppUtil.reportException(error);
                            }
                        });

                        AppUtil.getInstance().addToRequestQueue(request, false);

                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }

                } else if(input.length() == 10 && input.substring(0, 1).equals("5")) {
                    try {
                        // make sure we don't keep sending requests
                        if(lastCode.equals(input)) return Pattern.compile("^09[0-9]{8}$").matcher(input).matches() || Pattern.compile("^[0-9]{16}$").matcher(input).matches();
                        confirmButton.disable();
                        lastCode = input;
                        JSONObject param = new JSONObject();
                        param.put("qrcode_otp", input);

                        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/acquire"), param, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // ignore responses for a code that is no longer entered
                                    if(input.equals(codeInput.editText.getText().toString())) {
                                        JSONObject data = new JSONObject(response.getString("response"));
                                        storeName = "";

                                        if("success".equals(data.getString("result"))) {
                                            code = input;
                                            storeName = data.getString("store_name");
                                            // The whole reply object is kept and later passed on
                                            // as the "cart" extra.
                                            storeInfo = data;
                                            // Unlike the seller branch, nextButton is not enabled
                                            // here; the finally block below handles it.
                                            codeInput.setPostfixText(storeName);

                                        } else if(data.has("err_code")) {
                                            String err_code = data.getString("err_code");
                                            // Any err_code here goes through ErrorCodeHelper,
                                            // without the known-code check used in the seller
                                            // branch.
                                            String errorMsg = ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(err_code);
                                            new ConfirmDialog(owner, errorMsg).show();

                                        } else {
                                            String errorMsg = "資料有誤\n"+
                                                    "請再操作一次或更換條碼/代碼";
                                            new ConfirmDialog(owner, errorMsg).show();
                                        }
                                    }

                                } catch (Exception e) {
                                    AppUtil.reportException(e);
                                } finally {
                                    // This sits in finally so it also runs after a parse failure.
                                    // nextButton is enabled only when storeName is non-empty and
                                    // belongs to the code still entered.
                                    if (storeName != null && !storeName.isEmpty() && input.equals(code)
                                            && input.equals(codeInput.editText.getText().toString())) nextButton.enable();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AppUtil.reportException(error);
                            }
                        });

                        AppUtil.getInstance().addToRequestQueue(request, false);

                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }

                } else {
                    // Ten digits with another first digit, e.g. 2123456789, shows the error dialog
                    // on each validation pass and leaves lastCode as it was.
                    if(input.length() == 10) {
                        // wrong code

                        String errorMsg = "資料有誤\n" +
                                "請再操作一次或更換條碼/代碼";
                        new ConfirmDialog(owner, errorMsg).show();


                    } else {
                        // Any length other than ten disables submit and clears the postfix and
                        // lastCode, so retyping the same code later triggers a fresh lookup; code
                        // and storeName keep their old values.
                        nextButton.disable();
                        codeInput.setPostfixText("");
                        lastCode = "";

                    }
                }

                // The validator's own result is a separate pattern check, the same one the early
                // returns use: ten digits starting with 09, or any sixteen digits. For example,
                // 0912345678 matches and 1234567890 does not.
                return Pattern.compile("^09[0-9]{8}$").matcher(input).matches() || Pattern.compile("^[0-9]{16}$").matcher(input).matches();
            }
        });


    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops taps before any lookup has succeeded, or after a later reply has cleared
            // storeName.
            if(storeName == null || storeName.isEmpty()) return;

            // The first digit of the accepted code picks the result: 1 returns it as
            // qrcode_type_a_input, and 5 returns it as qrcode_type_c with the cart JSON.
            if(code.substring(0, 1).equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("pager", "trans");
                intent.putExtra("qrcode_type_a_input", code);
                intent.putExtra("realname", storeName);

                intent.putExtra("trans_type", "qrcodeTypeAInput");
                // Both results carry pager "trans" plus a trans_type naming the kind of code.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);

            } else if(code.substring(0, 1).equals("5")) {
                Intent intent = new Intent();
                intent.putExtra("pager", "trans");
                intent.putExtra("qrcode_type_c", code);
                intent.putExtra("realname", storeName);
                // storeInfo is assigned together with code in the order reply, so it is set
                // whenever code starts with 5.
                intent.putExtra("cart", storeInfo.toString());

                intent.putExtra("trans_type", "qrcodeInfo");
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
            }



        }
    };
}
