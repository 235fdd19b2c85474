/*
 * Card-payment screen: it reads order and partner data from intent extras into requestInfo, then
 * collects the card number, expiry, CVV and mobile phone. After validating them it runs
 * GuestPaymentTask on the thread pool with an OrderInfo. A second button instead hands the order
 * to an external payment app through WalletClient by binding to that app's remote service.
 * Outcomes arrive through the callback methods at the end and go back to the caller as setResult
 * codes 1000 to 1007 with an "order_id" extra. expiryYear and expiryMonth are shared by onDateSet,
 * the pay button and onBackPressed.
 */
package app.payment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

public class PaymentActivity4 extends AppCompatActivity implements DatePickerDialog.OnDateSetListener , GuestPaymentCallback, ResultCallback4{

    private ImageView cardPrefixImage;
    private EditText cardNumberEdit, cvvEdit, mobileEdit;
    private LinearLayout expiredDateLayout, agreeLayout;
    private TextView expiredDateText, moneyText, sdkPayButton;
    private Button payButton;

    private TextView termsText;

    private ImageView agreeCheckbox;
    /**
     * Starts as true, so the consent box shows checked until the user taps it off.
     */
    private boolean agreeChecked = true;


    /**
     * Two-digit year and zero-padded month written by onDateSet. They stay empty until a date is
     * picked, which both the pay button and onBackPressed check.
     */
    private String expiryYear, expiryMonth;
    private String appName = "";
    /**
     * True only when the caller passed a non-empty phone with isPhoneVerify set. In that case
     * phone comes from the extras and the field is locked.
     */
    private boolean isPhoneVerified = false;
    private String phone = "";

    private WalletClient paymentSdk;

    /**
     * Package-visible because ExitConfirmListener reads its returnUrl. It stays null when the
     * activity starts without extras.
     */
    TransacationRequestInfo requestInfo;

    private ProgressDialog progressDialog;

    /**
     * The alert from showAlert, dismissed before the next one is built and again in onDestroy.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_payment_ui);

        // The anonymous listeners below use self, because this inside them refers to the listener
        // object.
        PaymentActivity4 self = this;

        //Creating the Toolbar object
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("付費資訊");

        cardPrefixImage = (ImageView)findViewById(R.id.iv_prefix_image);
        cardNumberEdit = (EditText)findViewById(R.id.et_edit_card);
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Picks the card-brand icon from the digits typed so far, checking in order: a
                // leading 4 with up to 16 digits gives Visa, 50–55 gives Mastercard and 3528–3589
                // gives JCB. Anything else non-empty gives the generic card image, for example
                // "56", seventeen digits after a 4, or a lone "5" or "35" before enough digits are
                // typed.
                String author = self.cardNumberEdit.getEditableText().toString();
                if (author.length() == 0) {
                    self.cardPrefixImage.setImageResource(R.drawable.ic_creditcard_before);
                } else {
                    Pattern patternVisa = Pattern.compile("^[4]{1}[0-9]{0,15}$");
                    Matcher matcher = patternVisa.matcher(author);
                    if (matcher.matches()) {
                        self.cardPrefixImage.setImageResource(R.drawable.ic_creditcard_visa_after);
                    } else {
                        Pattern patternMaster = Pattern.compile("^[5]{1}[0-5]{1}[0-9]{0,14}$");
                        Matcher matcherMaster = patternMaster.matcher(author);
                        if (matcherMaster.matches()) {
                            self.cardPrefixImage.setImageResource(R.drawable.ic_creditcard_mastercard_after);
                        } else {
                            Pattern patternJCB = Pattern.compile("^(35){1}(2[8-9]|[3-8][0-9]){1}[0-9]{0,12}$");
                            Matcher matcherJCB = patternJCB.matcher(author);
                            if (matcherJCB.matches()) {
                                self.cardPrefixImage.setImageResource(R.drawable.ic_creditcard_jcb_after);
                            } else{
                                self.cardPrefixImage.setImageResource(R.drawable.ic_creditcard_normalcard);
                            }
                        }
                    }
                }
            }
        });
        expiredDateLayout = (LinearLayout)findViewById(R.id.layout_expired_date);
        expiredDateText = (TextView)findViewById(R.id.et_expired_date);
        cvvEdit = (EditText)findViewById(R.id.et_cvv);
        mobileEdit = (EditText)findViewById(R.id.et_mobile);
        agreeLayout = (LinearLayout)findViewById(R.id.ll_i_agree);
        agreeCheckbox = (ImageView)findViewById(R.id.ib_i_agree);
        payButton = (Button)findViewById(R.id.btn_pay);

        moneyText = (TextView)findViewById(R.id.tv_money);
        sdkPayButton = (TextView)findViewById(R.id.tv_sdk_btn);

        termsText = (TextView)findViewById(R.id.tv_agree);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no order, so the caller gets 1002 with an empty order_id.
        // finish() only schedules closing, and onCreate keeps running below.
        if(bundle == null)
        {
            Intent data = new Intent();
            data.putExtra("order_id", "");
            setResult(1002,data);
            finish();
        }
        else
        {
            boolean isTestMode = bundle.getBoolean("isTestMode" , false);
            isPhoneVerified = bundle.getBoolean("isPhoneVerify", false);
            // The extra keys differ from the local names: "order_id" is read into userId and
            // "userId" into returnUrl, and requestInfo receives them in that order.
            String userId = bundle.getString("order_id", null);
            int money = bundle.getInt("money", 0);

            String key = bundle.getString("partner_id", null);
            String value = bundle.getString("partner_key", null);
            String returnUrl = bundle.getString("userId", null);
            String extrainfo = bundle.getString("backUrlSchema", "");
            appName = bundle.getString("appName", null);
            phone = bundle.getString("phone", "");
            // A non-empty phone with isPhoneVerify is shown tagged as verified in a disabled
            // field. A phone without the flag is only prefilled and stays editable. No phone
            // leaves the field for the user to fill.
            if (!TextUtils.isEmpty(phone)) {
                if (isPhoneVerified) {
                    isPhoneVerified = true;
                    // The 18-character filter is set before setText, so it already applies to the
                    // text written next.
                    mobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                    mobileEdit.setTextColor(ContextCompat.getColor(self, R.color.sdk_phone_verified));
                    mobileEdit.setText(phone + "(已驗證)");
                    mobileEdit.setEnabled(false);
                }
                else {
                    isPhoneVerified = false;
                    mobileEdit.setText(phone);
                }
            }
            else {
                isPhoneVerified = false;
            }
            requestInfo = new TransacationRequestInfo(appName, key, value, returnUrl, userId, money);
            requestInfo.extraInfo = extrainfo;

            // Switches WalletClient to partner mode before paymentSdk is constructed near the end
            // of onCreate.
            if (isTestMode){
                WalletClient.usePartnerMode();
            }

            moneyText.setText(Integer.toString(money));

            // All four identifiers are required. If any is missing, the caller gets 1002 with
            // requestInfo.returnUrl.
            if (userId != null && key != null && value != null && returnUrl != null)
            {

            }  else {
                Intent data = new Intent();
                data.putExtra("order_id", requestInfo.returnUrl);

                setResult(1002, data);
                finish();
            }

            // A zero or negative amount returns 1003. If the identifier check above also failed,
            // this later setResult replaces 1002, since finish() does not stop onCreate.
            if (money <= 0) {
                Intent data = new Intent();
                data.putExtra("order_id", requestInfo.returnUrl);

                setResult(1003, data);
                finish();
            }
        }

        sdkPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paymentSdk is read at click time. It is assigned later in onCreate, before any
                // click can be dispatched.
                WalletClient client = paymentSdk;
                String partner_id = requestInfo.partner_id;
                String productDesc = requestInfo.productDesc;
                String returnUrl = requestInfo.returnUrl;
                String user_id = requestInfo.user_id;

                int money = requestInfo.money;

                String extraInfo = requestInfo.extraInfo;

                // the payment app must be installed with version code 79 or newer
                String packageName = WalletClient.getPackageName();
                boolean isInstalled = false;
                boolean isNewVersion = false;
                // Scans every installed package for the payment app's name. A match sets
                // isInstalled, and sets isNewVersion only when its versionCode is 79 or higher.
                List<PackageInfo> installedPackages = client.mContext.getPackageManager().getInstalledPackages(0);
                if (installedPackages != null) {
                    for (int i = 0; i < installedPackages.size(); i++) {
                        PackageInfo info = installedPackages.get(i);
                        if (info.packageName.equals(packageName)) {
                            String versionName = info.versionName;
                            if (info.versionCode >= 79) {
                                isNewVersion = true;
                            }
                            isInstalled = true;
                        }
                    }
                }

                boolean isPaymentExist;
                // If the app is missing or too old, a message is shown and the listener gets code
                // 1 (not installed) or 2 (too old) with returnUrl. Nothing further is sent.
                if (isInstalled && isNewVersion) {
                    isPaymentExist = true;
                } else {
                    if (client.listener != null) {
                        if (!isInstalled) {
                            client.showMessageDialog(client.mContext.getString(R.string.pi_not_installed));
                            client.listener.onResult(1, "", returnUrl);
                        } else {
                            client.showMessageDialog(client.mContext.getString(R.string.pi_old_version));
                            client.listener.onResult(2, "", returnUrl);
                        }
                    }
                    isPaymentExist = false;
                }

                if(isPaymentExist) {
                    if (extraInfo == null) {
                        extraInfo = "";
                    }
                    // Builds a fresh request from requestInfo with the client's appKey in first
                    // place. extraInfo becomes an empty string rather than null.
                    TransacationRequestInfo info = new TransacationRequestInfo(client.appKey, partner_id, productDesc, user_id, returnUrl, money);
                    if (TextUtils.isEmpty(extraInfo)) {
                        info.extraInfo = "";
                    } else {
                        info.extraInfo = extraInfo;
                    }
                    // Three cases: if pending and bound, the request is sent right away. If
                    // pending but not yet bound, the queued request is just replaced. Otherwise a
                    // new bind starts and this request is queued.
                    if (client.pending && !client.failed) {
                        if (client.bound) {
                            client.sendRequest(info);
                            return;
                        }
                    } else {
                        // bind to the payment app's remote service; the request is kept until it connects
                        client.failed = false;
                        client.pending = true;
                        Intent serviceIntent = new Intent();
                        serviceIntent.setAction("service.remote");
                        serviceIntent.setPackage(WalletClient.getPackageName());
                        serviceIntent.putExtra("test", "test");
                        // BIND_AUTO_CREATE starts the remote service if it is not running, and
                        // connection events arrive on client.connection.
                        client.mContext.bindService(serviceIntent, client.connection, Context.BIND_AUTO_CREATE);
                    }
                    client.queuedRequest = info;
                }
            }
        });

        expiredDateLayout.setOnClickListener(new ExpiryClickListener(this));

        // Characters at indexes 3 to 10 of the terms string become an underlined, opaque white
        // link that opens TermsActivity2. LinkMovementMethod is what makes the span respond to
        // taps.
        SpannableString styledString = new SpannableString(getString(R.string.pi_sdk_agree_terms));

        styledString.setSpan(new UnderlineSpan(), 3, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledString.setSpan(new TermsClickableSpan(this), 3, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledString.setSpan(new ForegroundColorSpan(0xffffffff), 3, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(styledString);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        if(agreeChecked)
            agreeCheckbox.setImageResource(R.drawable.ic_sdk_checkbox_after);
        else
            agreeCheckbox.setImageResource(R.drawable.ic_sdk_checkbox_before);

        // Tapping anywhere on the consent row flips agreeChecked and swaps the checkbox image to
        // match.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeChecked = !agreeChecked;
                if(agreeChecked)
                    agreeCheckbox.setImageResource(R.drawable.ic_sdk_checkbox_after);
                else
                    agreeCheckbox.setImageResource(R.drawable.ic_sdk_checkbox_before);
            }
        });

        // Created after the button listeners, which read paymentSdk only when clicked. onDestroy
        // relies on it being non-null.
        paymentSdk = new WalletClient(this, appName, this);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order and stop at the first failure: card number, expiry,
                // CVV, phone, then consent. Each failure shows an alert, and most refocus the
                // field concerned.
                String cardNumber = cardNumberEdit.getEditableText().toString();
                if (TextUtils.isEmpty(cardNumber)) {
                    showAlert("信用卡號未輸入", cardNumberEdit); // 信用卡號未輸入
                    return;
                }

                // Anything shorter than 16 characters stops here, so only 16 or more characters
                // reach the pattern. There, 17 or more characters, or any non-digit, fails
                // [0-9]{15,16}.
                if (cardNumber.length() < 16) {
                    showAlert("信用卡號未輸入完整", cardNumberEdit); // 信用卡號未輸入完整
                    return;
                }

                boolean isCardNumberValid = false;
                Pattern pattern = Pattern.compile("[0-9]{15,16}");
                Matcher matcher = pattern.matcher(cardNumber);

                if (matcher.matches()) {

                    // Luhn check: starting one digit left of the far right, we double every other digit.  You get every other digit by dividing iCardNumber (and then temp)
                    // successively by 100
                    long iCardNumber = Long.parseLong(cardNumber);
                    long temp = iCardNumber / 10;

                    int iTotal = 0;

                    // Example 4111111111111111: this loop doubles seven 1s and the leading 4,
                    // giving 14 + 8 = 22. The second loop adds the other eight 1s for a total of
                    // 30, which passes.
                    while (temp > 0) {
                        // now add that digit to the total, doubling it first.
                        int iDigit = (int)(temp % 10) * 2;
                        // A doubled digit of 10 to 18 is reduced to the sum of its digits, e.g. 8
                        // → 16 → 1 + 6 = 7.
                        if (iDigit >= 10) {
                            iDigit = iDigit % 10 + iDigit /10;
                        }
                        iTotal += iDigit;

                        temp /= 100;
                    }

                    temp = iCardNumber;

                    // now we go through the other half of the digits, starting at the far right.
                    while (temp > 0) {
                        // these digits are added directly to the total.
                        iTotal += (int)(temp % 10);

                        // this skips the digit handled in the first loop.
                        temp /= 100;
                    }

                    // Valid only when the total is a multiple of 10. Input that failed the pattern
                    // keeps isCardNumberValid false and gets the same format alert.
                    isCardNumberValid = (iTotal % 10) == 0;
                }

                if (!isCardNumberValid) {
                    showAlert("信用卡格式不正確", cardNumberEdit); // 信用卡格式不正確
                    return;
                }

                // onDateSet sets both parts together, so this fires only before a date has been
                // picked.
                if (TextUtils.isEmpty(expiryYear) || TextUtils.isEmpty(expiryMonth)) {
                    showAlert("未選擇信用卡到期年月", null); // 未選擇信用卡到期年月
                    return;
                }

                String cardCVV = cvvEdit.getEditableText().toString();
                if (TextUtils.isEmpty(cardCVV)) {
                    showAlert("卡背後三碼未輸入", cvvEdit); // 卡背後三碼未輸入
                    return;
                }

                // The CVV must be exactly three digits, so four digits or any letter is rejected.
                pattern = Pattern.compile("^[0-9]{3}$");
                matcher = pattern.matcher(cardCVV);

                if (!matcher.matches()) {
                    showAlert("卡背後三碼未輸入完整", cvvEdit); // 卡背後三碼未輸入完整
                    return;
                }
                // A verified phone keeps the value from the extras. Otherwise the field's text is
                // used and must be 09 followed by eight digits, e.g. 0912345678.
                if (!isPhoneVerified)
                    phone = mobileEdit.getEditableText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showAlert("未輸入手機號碼", mobileEdit);
                    return;
                }
                else {
                    if (!isPhoneVerified) {
                        pattern = Pattern.compile("^09[0-9]{8}$");
                        matcher = pattern.matcher(phone);

                        if (!matcher.matches()) {
                            showAlert("手機號碼格式不正確", mobileEdit);
                            return;
                        }
                    }
                }

                if (!agreeChecked) {
                    showAlert("需同意提供資料至範例金流公司，才可進行交易付款", null);
                    return;
                }

                // Card number, CVV, phone, expiry year and expiry month go into the fields named
                // currency, returnUrl, signature, itemName and notifyUrl. payType is "Y" or "N"
                // from isPhoneVerified.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.currency = cardNumber;
                orderInfo.returnUrl = cardCVV;
                orderInfo.partner_id = requestInfo.partner_id;
                orderInfo.merchantId = requestInfo.productDesc;
                orderInfo.payType = isPhoneVerified ? "Y" : "N";
                orderInfo.signature = phone;
                orderInfo.resultCode = requestInfo.money;
                orderInfo.amount = requestInfo.returnUrl;
                orderInfo.orderId = requestInfo.user_id;
                orderInfo.itemName = expiryYear;
                orderInfo.notifyUrl = expiryMonth;

                // Replaces any earlier progress dialog. The new one cannot be cancelled, so the
                // screen stays blocked until onPaymentSuccess, onPaymentError or onDestroy
                // dismisses it.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;

                progressDialog = ProgressDialog.show(self, "讀取中","請稍候");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
                // on the default serial executor.
                new GuestPaymentTask(self).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderInfo);
            }
        });

    }

    /**
     * Dismisses any previous alert, then shows a one-button system message. On OK it moves focus
     * to view when one is given, so the user lands on the field to correct.
     */
    private void showAlert(String alert, final View view) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = null;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        dialogBuilder.setTitle("系統訊息");
        dialogBuilder.setMessage(alert);
        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (view != null)
                    view.requestFocus();
            }
        });

        alertDialog = dialogBuilder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when bound, then dismisses each dialog still showing, so none outlives the
        // destroyed activity window.
        if (paymentSdk.bound)
            paymentSdk.mContext.unbindService(paymentSdk.connection);

        //移除dialog
        if (paymentSdk.dialog != null && paymentSdk.dialog.isShowing())
            paymentSdk.dialog.dismiss();
        paymentSdk.dialog = null;

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = null;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only if the user has entered something: an expiry, card number, CVV,
        // or a phone typed into an unverified field. A verified phone is prefilled and does not
        // count.
        boolean dataLock = !TextUtils.isEmpty(expiryYear) || !TextUtils.isEmpty(expiryMonth) || !TextUtils.isEmpty(cardNumberEdit.getText().toString()) || !TextUtils.isEmpty(cvvEdit.getText().toString()) || (!isPhoneVerified && !TextUtils.isEmpty(mobileEdit.getText().toString()));

        if (dataLock) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            alertDialog = null;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            dialogBuilder.setTitle("系統訊息");
            dialogBuilder.setMessage(R.string.pi_ask_give_up_transacation);
            // Confirming returns 1000 through ExitConfirmListener. Cancel just closes the dialog
            // and keeps the screen.
            dialogBuilder.setPositiveButton("確定離開", new ExitConfirmListener(this));
            dialogBuilder.setNegativeButton("取消", null);
            dialogBuilder.show();
        }
        else {
            // With nothing entered, the default back handling closes the activity without setting
            // a result here.
            super.onBackPressed();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Stores a two-digit year and a zero-padded one-based month; the day is ignored. Example:
        // year 2031 with monthOfYear 2 gives "31" and "03", shown as 03/31.
        expiryYear = Integer.toString(year - 2000);
        expiryMonth = (monthOfYear + 1) < 10 ? "0" + Integer.toString(monthOfYear + 1) : Integer.toString(monthOfYear + 1);

        expiredDateText.setText(expiryMonth + "/" + expiryYear);

    }

    @Override
    public final void onPaymentSuccess(String paySno) {
        // Clears the progress dialog and returns 1001 with paySno as order_id.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = null;

        Intent data = new Intent();
        String status = "success";
        if ("success".equals(status)) {
            data.putExtra("order_id", paySno);
            setResult(1001, data);
            finish();
            return;
        }
        data.putExtra("errorCode", status);
        data.putExtra("order_id", paySno);
        setResult(1004, data);
        finish();
    }

    @Override
    public final void onPaymentError(int errorCode, String ref_no){
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = null;

        Intent data = new Intent();
        data.putExtra("order_id", ref_no);

        // Code 1 (no network) keeps the screen open with an alert so the user can retry. Codes 2
        // to 4 return 1005, 6 returns 1007 and 7 returns 1006. Code 5 and any other code only drop
        // the progress dialog.
        switch (errorCode) {
            case 1:
                showAlert(getString(R.string.no_network_connection), null);
                break;
            case 2:
                setResult(1005, data);
                finish();
                break;
            case 3:
                setResult(1005, data);
                finish();
                break;
            case 4:
                setResult(1005, data);
                finish();
                break;
            case 5:
                break;
            case 6:
                setResult(1007, data);
                finish();
                break;
            case 7:
                setResult(1006, data);
                finish();
                break;
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void onResult(int errorCode, String message, String sno) {
        // Codes 1 to 3 leave the activity open. Code 4 returns 1004 with message as errorCode, 5
        // returns 1007 and 6 returns 1005, each with sno as order_id.
        switch (errorCode) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
            {
                Intent data = new Intent();
                data.putExtra("errorCode", message);
                data.putExtra("order_id", sno);
                setResult(1004, data);
                finish();
            }
            break;
            case 5:
            {
                Intent data = new Intent();
                data.putExtra("order_id", sno);
                setResult(1007, data);
                finish();
            }
            break;
            case 6:
            {
                Intent data = new Intent();
                data.putExtra("order_id", sno);
                setResult(1005, data);
                finish();
            }
            break;
        }
    }

    @Override
    public final void onSuccess(String sno) {
        Intent data = new Intent();
        data.putExtra("order_id", sno);
        setResult(1001, data);
        finish();
    }
}
