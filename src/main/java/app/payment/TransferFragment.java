/*
 * Runs the transfer entry screen: one numeric field whose text picks a server lookup, plus a store
 * button and a phone button that build a TransactionRow and replace the container with the next
 * payment fragment. The validator set in onCreateView sends 09 mobile numbers, ten-digit codes
 * starting with 1 and ten-digit codes starting with 5 to three lookups. Their listeners write
 * payeeRealName, payeeNickname, cart and isDonateStore back onto this fragment and enable the
 * buttons. Separately, onResume consumes one hand-off field set before the screen resumes, opens
 * the matching payment screen and clears that field so it is not replayed.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransferFragment extends Fragment {
    public String defaultText = "";
    /**
     * Id of a saved transaction that onResume loads through TransactionDao and opens in
     * TransactionPayFragment; set to null once used.
     */
    public String pendingPaymentModeId = "";
    /**
     * When set, onResume builds a trans type 4 QEP row from this code, payeeRealName, cart,
     * returnUrl, roleName and browser, and opens PaymentFragment; set to null once used.
     */
    public String pendingQepOtp;
    public String browser;
    public String roleName;
    public String returnUrl;
    /**
     * Empty means no lookup has resolved a payee for the current text; each lookup listener
     * empties it before reading a current reply, and the store click handler refuses to go on
     * while it is empty.
     */
    public String payeeRealName = "";
    String payeeNickname = "";
    /**
     * Text of the last lookup sent; the validator sends nothing while the text equals it, and
     * empties it when the text fits no lookup rule, so retyping the same value sends a new
     * request.
     */
    String lastLookupAccount = "";
    public int money = 0;
    public String pendingText = "";
    /** The bill that the payment screen was opened to pay (PaymentActivity3's "bill_id"). */
    public String billId = "";
    public String pendingPhone = "";
    public String pendingQrcodeOtp;
    public String pendingInputText;
    public TransactionRow transactionRow;
    /**
     * Starts as an empty object, so the store click handler takes the TaxiPayFragment path until
     * an order-acquire reply replaces it.
     */
    public JSONObject cart = new JSONObject();
    boolean isDonateStore = false;
    /**
     * Shop-scan hand-off: onResume acts on it only when shopId, rbShopId, shopName and
     * receiverQrcodeOtp are non-empty and rbDefined is non-null; an empty rbDefined is accepted.
     */
    public String shopId = "";
    public String rbDefined = "";
    public String rbShopId = "";
    public String shopName = "";
    public String receiverQrcodeOtp = "";
    private FrameLayout  keyboardContainer;
    private ImageView clearButton;
    private NumberKeyboardView numberKeyboard;
    /**
     * Both buttons are enabled only by the lookup listeners, and each new lookup disables the
     * store button first.
     */
    BottomButtonBar storeTransferButton;
    BottomButtonBar phoneTransferButton;
    FormInputView accountInput;
    public String intellaResponse = "";
    private String intellaAux1 = "";
    private String intellaAux2 = "";
    private String intellaAux3 = "";
    /**
     * Partner hand-offs for onResume, checked after intellaResponse in the order gotaxiData,
     * crownTaxiData, taiwanTaxiData; each is set to null once its screen is opened.
     */
    public StoreResult intellaData = null;
    public GoTaxiKingData gotaxiData = null;
    public TaiwanTaxiData taiwanTaxiData = null;
    public DataHolder crownTaxiData = null;
    boolean resetRequested;
    public TransferFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TransferFragment owner = this;
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        keyboardContainer = (FrameLayout)view.findViewById(R.id.keyboardContainer);
        numberKeyboard = (NumberKeyboardView)view.findViewById(R.id.numberKeyboard);

        clearButton = (ImageView)view.findViewById(R.id.clearButton);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clearClickListener);

        storeTransferButton = (BottomButtonBar) view.findViewById(R.id.storeTransferButton);
        storeTransferButton.setOnClickListener(storeTransferClickListener);
        // Both buttons start disabled until a lookup for the current text succeeds.
        storeTransferButton.disable();

        phoneTransferButton = (BottomButtonBar) view.findViewById(R.id.phoneTransferButton);
        phoneTransferButton.setOnClickListener(phoneTransferClickListener);
        phoneTransferButton.disable();

        accountInput = (FormInputView)view.findViewById(R.id.accountInput);
        accountInput.setNumberKeyboard(numberKeyboard);
        // The validator decides everything from the current text: hint, icon, which lookup to
        // send, and the boolean result. At most one request goes out per distinct text.
        accountInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                String text = accountInput.editText.getText().toString();
                if (text.length() > 0) {
                    accountInput.setHint("");
                }else{
                    AppUtil.getInstance();
                    accountInput.setHint("手機號碼或商店代碼");
                }
                // Icon rule: two or more characters not starting with 09 get the code icon, empty
                // text gets the idle phone icon, and anything else gets the focused phone icon;
                // for example "1" and "09" show the focused phone icon, "12" the code icon.
                if (text.length() >= 2 && !text.startsWith("09")) {
                    accountInput.setImage(R.drawable.ic_bill_after);
                } else if (text.length() == 0) {
                    accountInput.setImage(R.drawable.ic_phone_before);
                } else {
                    accountInput.setImage(R.drawable.ic_phone_focus);
                }
                // A valid number such as 0912345678 also has ten characters, so this test must
                // come before the plain length-10 error branch or the number would trigger the
                // error dialog.
                if (Pattern.compile("^09[0-9]{8}$").matcher(text).matches()) {
                    String account = text;

                    try {
                        // Both buttons are disabled before the request, so a name left from the
                        // previous number cannot be used while this lookup is in flight.
                        if (!lastLookupAccount.equals(account)) {
                            phoneTransferButton.disable();
                            storeTransferButton.disable();

                            // Recorded before the request is built and queued, so a repeat
                            // validation of the same text sends no duplicate; if building throws,
                            // the same text is not retried until it changes.
                            lastLookupAccount = account;

                            JSONObject params = new JSONObject();
                            params.put("account", account);

                            ApiRequest2 request = new ApiRequest2(
                                    AppUtil.getApiUrl("/api/user/get-by-account"),
                                    params,
                                    new UserLookupListener(owner, account),
                                    new UserLookupErrorListener(owner)
                            );
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        }
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                } else if (text.length() == 10 && text.substring(0, 1).equals("1")) {
                    String rightinput = text;
                    try {
                        if (!lastLookupAccount.equals(rightinput)) {
                            phoneTransferButton.disable();
                            storeTransferButton.disable();
                            lastLookupAccount = rightinput;
                            JSONObject params = new JSONObject();
                            params.put("qrcode_otp", rightinput);
                            ApiRequest2 request = new ApiRequest2(
                                    AppUtil.getApiUrl("/api/payqrcode/seller/info"),
                                    params,
                                    new SellerInfoListener(owner,rightinput),
                                    new SellerInfoErrorListener(owner)
                            );
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        }
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                } else if (text.length() == 10 && text.substring(0, 1).equals("5")) {
                    String rightinput = text;
                    try {
                        if (!lastLookupAccount.equals(rightinput)) {
                            storeTransferButton.disable();
                            lastLookupAccount = rightinput;
                            JSONObject params = new JSONObject();
                            params.put("qrcode_otp", rightinput);
                            ApiRequest2 request = new ApiRequest2(
                                    AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/acquire"),
                                    params,
                                    new AcquireOrderListener(owner,rightinput),
                                    new AcquireOrderErrorListener(owner)
                            );
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        }
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                }else if (text.length() == 10) {
                    new ConfirmDialog(getActivity(), "資料有誤\n請再操作一次或更換條碼/代碼").show();
                } else {
                    storeTransferButton.disable();
                    phoneTransferButton.disable();
                    accountInput.setPostfixText("");
                    lastLookupAccount = "";
                }
                // The result is separate from the lookups: a ten-digit 1 or 5 code returns false
                // even when its lookup succeeds, and a 16-digit number returns true without any
                // lookup.
                return Pattern.compile("^09[0-9]{8}$").matcher(text).matches() || Pattern.compile("^[0-9]{16}$").matcher(text).matches();

            }
        });
        return view;
    }

    /**
     * Handles at most one hand-off per resume, in a fixed order: pendingPhone, pendingQrcodeOtp,
     * pendingQepOtp, pendingPaymentModeId, pendingInputText, the shop-scan fields,
     * intellaResponse, then the three taxi data fields. The first match fills the field or opens
     * its screen, and its trigger is cleared so a later resume does not repeat it. Any other
     * hand-offs stay set for a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The checks allow null because each pending field is set to null, not "", once used.
        if (pendingPhone != null && pendingPhone.length() > 0) {
            accountInput.setText(pendingPhone);
            pendingPhone = null;
        } else if (pendingQrcodeOtp != null && pendingQrcodeOtp.length() > 0) {
            // Opens TaxiPayFragment as a type 1, trans type 2 row labelled with the code plus the
            // current payeeRealName, which may be empty at this point.
            transactionRow = new TransactionRow();
            transactionRow.setQrcodeOtp(pendingQrcodeOtp);
            transactionRow.setTransType("2");
            transactionRow.setType("1");
            transactionRow.setReceiverNickname(pendingQrcodeOtp + " " + payeeRealName);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TaxiPayFragment paymentFragment = new TaxiPayFragment();
            paymentFragment.transaction = transactionRow;
            ft.replace(R.id.container, paymentFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            pendingQrcodeOtp = null;
        }else if(pendingQepOtp != null && pendingQepOtp.length() > 0 ){
            transactionRow = new TransactionRow();
            transactionRow.setQrcodeOtp(pendingQepOtp);
            transactionRow.setTransType("4");
            transactionRow.setType("1");
            transactionRow.setReceiverNickname(payeeRealName);
            transactionRow.setCart(cart);
            transactionRow.setSource("QEP");
            transactionRow.setReturnURL(this.returnUrl);
            transactionRow.setRoleName(this.roleName);
            transactionRow.setBrowser(this.browser);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            PaymentFragment paymentFragment = new PaymentFragment();
            paymentFragment.transactionRow = transactionRow;
            ft.replace(R.id.container, paymentFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            pendingQepOtp = null;
        } else if (pendingPaymentModeId != null && pendingPaymentModeId.length() > 0) {
            TransactionDao.getInstance();
            // The row loaded for pendingPaymentModeId is handed straight to
            // TransactionPayFragment, which is added under the tag "NewPayPaymentModeFragment".
            transactionRow = TransactionDao.findById(pendingPaymentModeId);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TransactionPayFragment newPayPaymentModeFragment = new TransactionPayFragment(transactionRow);
            ft.replace(R.id.container, newPayPaymentModeFragment, "NewPayPaymentModeFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            pendingPaymentModeId = null;
        } else if (pendingInputText != null && pendingInputText.length() > 0) {
            accountInput.setText(pendingInputText);
            pendingInputText = null;
        } else if(     !TextUtils.isEmpty(shopId) &&
                        rbDefined != null && !TextUtils.isEmpty(rbShopId) &&
                        !TextUtils.isEmpty(shopName) &&
                        !TextUtils.isEmpty(receiverQrcodeOtp)) {
            transactionRow = new TransactionRow();
            transactionRow.setRbShopId(rbShopId);
            transactionRow.setShopId(shopId);
            transactionRow.setRbDefined(rbDefined);
            transactionRow.setShopName(shopName);
            transactionRow.setReceiverQrcodeOtp(receiverQrcodeOtp);
            transactionRow.setReceiverNickname(receiverQrcodeOtp + " " + shopName);
            transactionRow.setTransType("2");
            transactionRow.setType("1");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TaxiPayFragment paymentFragment = new TaxiPayFragment();
            paymentFragment.transaction = transactionRow;
            ft.replace(R.id.container, paymentFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            // Nulling shopId alone makes this branch's condition false on the next resume;
            // rbShopId, shopName and receiverQrcodeOtp keep their values.
            shopId = null;
            rbDefined = null;
        }else if (!TextUtils.isEmpty(intellaResponse)) {
            // intellaData must be set along with intellaResponse; with the response alone nothing
            // opens, and the taxi branches after this one are not reached.
            if(this.intellaData != null){
                transactionRow = new TransactionRow();
                transactionRow.setIntellaResponse(intellaResponse);
                transactionRow.setPartnerId(intellaData.partner_id);
                transactionRow.setPaymentAccount(intellaData.extraDetail);
                transactionRow.setStoreName(intellaData.store_name);
                transactionRow.setReceiverNickname(intellaData.extraDetail + " " + intellaData.store_name);
                transactionRow.setReceiverQrcodeOtp(intellaData.extraInfo);
                transactionRow.setTransType("2");
                // Coordinates come from encrypted preferences under "LAT" and "LNG", defaulting to
                // "0.0" when absent; the taxi branches repeat the same read.
                AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                String latitude = encryptor.getString("LAT", "0.0");
                String longitude = encryptor.getString("LNG", "0.0");
                transactionRow.setLatitude(latitude);
                transactionRow.setLongtitude(longitude);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // money 0 opens TaxiPayFragment, and a positive money opens
                // TransactionDetailFragment with the amount and storeResult set. A negative money
                // matches neither branch, so no fragment is added before the commit.
                if (intellaData.money == 0) {
                    TaxiPayFragment paymentFragment = new TaxiPayFragment();
                    paymentFragment.transaction = transactionRow;
                    ft.replace(R.id.container, paymentFragment);
                } else if (intellaData.money > 0) {
                    String Remark = intellaData.msg.trim();
                    if(Remark != null && Remark.length() > 0){
                        // 去掉訊息最後五個字
                        Remark = Remark.substring(0,Math.max(0, Remark.length() - 5));
                        // For example, a 12-character trimmed message keeps its first 7
                        // characters; one of 5 characters or fewer becomes empty and is still set.
                        transactionRow.setMessage(Remark);
                    }
                    transactionRow.setMoney(intellaData.money);
                    TransactionDetailFragment detailFragment = new TransactionDetailFragment(transactionRow);
                    detailFragment.storeResult = this.intellaData;
                    ft.replace(R.id.container, detailFragment);
                }
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
                intellaResponse = null;
                intellaAux1 = null;
                intellaAux2 = null;
                intellaAux3 = null;
                intellaData = null;
            }
        } else if(this.gotaxiData != null) {
            String money = String.valueOf(this.gotaxiData.money);
            String gota = this.gotaxiData.label;
            transactionRow = new TransactionRow();
            transactionRow.setStoreName(gota);
            transactionRow.setReceiverNickname(gota);
            transactionRow.setTransType("4");
            transactionRow.setGotaxikingData(this.gotaxiData);
            transactionRow.setBillId(this.gotaxiData.billId);
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            String latitude = encryptor.getString("LAT", "0.0");
            String longitude = encryptor.getString("LNG", "0.0");
            transactionRow.setLatitude(latitude);
            transactionRow.setLongtitude(longitude);
            // money is the string form of gotaxiData.money. For example 150 is stored as 150 and
            // opens TransactionDetailFragment, 0 is stored as 0 and opens the same, and -1 is
            // stored as 0 but opens TaxiPayFragment.
            if(!TextUtils.isEmpty(money)){
                if(Integer.parseInt(money) > 0){
                    transactionRow.setMoney(Integer.parseInt(money));
                }else{
                    transactionRow.setMoney(0);
                }
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(money != null){
                if (Integer.parseInt(money) >= 0) {
                    ft.replace(R.id.container, new TransactionDetailFragment(transactionRow));
                }else if (Integer.parseInt(money) < 0) {
                    TaxiPayFragment paymentFragment = new TaxiPayFragment();
                    paymentFragment.transaction = transactionRow;
                    ft.replace(R.id.container, paymentFragment);
                }
            } else {
                TaxiPayFragment paymentFragment = new TaxiPayFragment();
                paymentFragment.transaction = transactionRow;
                ft.replace(R.id.container, paymentFragment);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            gotaxiData = null;
        } else if(this.crownTaxiData != null){
            // This branch always opens TaxiPayFragment with no amount set, using the fixed label
            // as both store name and receiver nickname.
            String crown = "皇冠大車隊";
            transactionRow = new TransactionRow();
            transactionRow.setStoreName(crown);
            transactionRow.setReceiverNickname(crown);
            transactionRow.setTransType("4");
            transactionRow.setCrownTaxiInfo(this.crownTaxiData);
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            String latitude = encryptor.getString("LAT", "0.0");
            String longitude = encryptor.getString("LNG", "0.0");
            transactionRow.setLatitude(latitude);
            transactionRow.setLongtitude(longitude);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TaxiPayFragment paymentFragment = new TaxiPayFragment();
            paymentFragment.transaction = transactionRow;
            ft.replace(R.id.container, paymentFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            crownTaxiData = null;
        } else if(this.taiwanTaxiData != null){
            // The status field, not a money field, is parsed as the amount, so it must hold an
            // integer string; otherwise Integer.parseInt throws out of onResume.
            String money = String.valueOf(this.taiwanTaxiData.status);
            String taiwan = "台灣大車隊";
            transactionRow = new TransactionRow();
            transactionRow.setStoreName(taiwan);
            transactionRow.setReceiverNickname(taiwan);
            transactionRow.setTransType("4");
            transactionRow.setTaiwantaxiData(this.taiwanTaxiData);
            transactionRow.setBillId(this.taiwanTaxiData.bill_id);
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            String latitude = encryptor.getString("LAT", "0.0");
            String longitude = encryptor.getString("LNG", "0.0");
            transactionRow.setLatitude(latitude);
            transactionRow.setLongtitude(longitude);
            if(!TextUtils.isEmpty(money)){
                transactionRow.setMoney(Integer.parseInt(money));
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(money != null){
                ft.replace(R.id.container, new TransactionDetailFragment(transactionRow));
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            taiwanTaxiData = null;
        }
        // Runs on every resume after whichever branch ran: the field is given its own current text
        // again, including text just filled by a pending hand-off, and takes focus.
        String restoreText = accountInput.editText.getText().toString();
        accountInput.setText(restoreText);
        accountInput.requestFocus();

        if (resetRequested) {
            resetRequested = false;
        }
    }

    /**
     * Clears the field when the page is hidden. The instanceof test is false while accountInput is
     * still null, so a call before onCreateView does not touch the view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (accountInput instanceof FormInputView) {
                accountInput.setText("");
            }
        }

        getArguments();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Only sets resetRequested, which the end of onResume clears.
     */
    private Task2 resetCallback = new Task2() {
        @Override
        public void run() {
            resetRequested = true;
        }
    };
    private Task2 noopCallback = new Task2() {
        @Override
        public void run() {
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ClickHandler) null).onClicked();
        }
    };

    private View.OnClickListener phoneTransferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phone = accountInput.editText.getText().toString();

            // Paying one's own mobile number is refused before the format check.
            if (ProfileRow.getInstance().getMobilePhone().equals(phone)) {
                new ConfirmDialog(getActivity(), "交易對象不能為自己").show();
                return;
            }

            Pattern pattern = Pattern.compile("^09[0-9]{8}$");
            Matcher matcher = pattern.matcher(phone);

            // Returns without a message for any text that is not a 09 mobile number.
            if (!matcher.matches()) {
                return;
            }

            // The looked-up name and the typed number go into the payer fields of a type 2 row,
            // which AmountFragment receives.
            transactionRow = new TransactionRow();
            transactionRow.setType("2");
            transactionRow.setPayerRealname(payeeRealName);
            transactionRow.setPayerNickname(payeeNickname);
            transactionRow.setMoney(money);
            transactionRow.setPayerAccount(phone);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit);
            AmountFragment amountFragment = new AmountFragment();
            amountFragment.transaction = transactionRow;
            ft.replace(R.id.container, amountFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    private View.OnClickListener storeTransferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String storeAccount = accountInput.editText.getText().toString();

            if (ProfileRow.getInstance().getMobilePhone().equals(storeAccount)) {
                new ConfirmDialog(getActivity(), "交易對象不能為自己").show();
                return;
            }

            // payeeRealName stays empty until a lookup for the current text succeeds, so a click
            // with no resolved payee does nothing.
            if (payeeRealName.isEmpty()) {
                return;
            }
            transactionRow = new TransactionRow();
            transactionRow.setType("1");
            transactionRow.setReceiverRealname(payeeRealName);
            transactionRow.setReceiverNickname(payeeNickname);
            transactionRow.setIsDonateStore(isDonateStore);
            transactionRow.setMoney(money);
            transactionRow.setCart(cart);

            // The row follows the text. A 09 number sets the receiver account. A code starting
            // with 1 adds trans type 2 and the code as qrcode_otp. A code starting with 5 also
            // sets trans type 4 and source QEP. For example, 5123456789 with name S gets receiver
            // nickname "5123456789 S".
            if(Pattern.compile("^09[0-9]{8}$").matcher(storeAccount).matches()){
                //   依照手機號碼進行交易
                transactionRow.setReceiverAccount(storeAccount);
            }else if(storeAccount.substring(0,1).equals("1")){
                transactionRow.setTransType("2");
                transactionRow.setQrcodeOtp(storeAccount);
                transactionRow.setReceiverNickname(storeAccount + " " + payeeRealName);
            }else if(storeAccount.substring(0,1).equals("5")) {
                transactionRow.setTransType("4");
                transactionRow.setQrcodeOtp(storeAccount);
                transactionRow.setReceiverNickname(storeAccount + " " + payeeRealName);
                transactionRow.setSource("QEP");
            }
            // The destination follows cart, not the text: a cart holding qrcode_otp sends the row
            // to PaymentFragment, otherwise it goes to TaxiPayFragment.
            if (cart.has("qrcode_otp")) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit);
                PaymentFragment paymentFragment = new PaymentFragment();
                paymentFragment.transactionRow =transactionRow;
                ft.replace(R.id.container, paymentFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit);
                TaxiPayFragment paymentFragment = new TaxiPayFragment();
                paymentFragment.transaction = transactionRow;
                ft.replace(R.id.container, paymentFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
            }
            // The field is emptied only after the commit; storeAccount was already copied into the
            // row.
            accountInput.setText("");
        }
    };
}
