/*
 * Shows a payment barcode screen: it picks a payment mode (deposited balance, a card or another
 * payment instrument), turns that choice and the points switch into a short mode code, and
 * combines it with the payment code and an OTP row into a PaybarcodeRow whose serial and
 * validation are drawn on a background AsyncTask. Each drawn code starts a five-minute
 * PaymentCodeTimer. Refreshes come from the refresh button, the timer's expiry prompt, the points
 * switch, the mode sheet and local broadcasts handled by PaymentReceiver. repeatCount, shared with
 * the timer, counts built codes; once it reaches maxRepeatCount, expiry and the next refresh lead
 * to the password dialog instead of a new code. onDestroy sets destroyed, cancels the timer and
 * unregisters the receiver.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;
import tw.com.quavazo.android.pi.rows.PaybarcodeRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.ShopInfoRow;

public class PaymentCodeActivity6 extends BaseActivity {
    /**
     * Running PaymentCodeTimer; BarcodeTask cancels and replaces it after each drawn code, and
     * onDestroy cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Set first in onDestroy; BarcodeTask and PaymentCodeTimer check it so that no new timer or
     * expiry prompt starts once the activity is gone.
     */
    boolean destroyed;
    /**
     * Comes from the payment_code extra, or is rebuilt from the OTP row id on every refresh when
     * isFidoCode is set. An empty value makes refreshBarcode skip building a row and check the
     * network instead.
     */
    private String paymentCode;
    TextView timerText;
    private LinearLayout loadingLayout;
    private ImageView qrImage;
    private ImageView barcodeImage;
    private ImageView logoImage;
    private TextView serialText;
    private TextView paymentNameText;
    private TextView labelText;
    private TextView nickNameText;
    private LinearLayout settingsLayout;
    private LinearLayout refreshLayout;
    private ScrollView scrollView;
    private RelativeLayout qrContainer;
    private TextView pointsText;
    private ImageView pointsSwitch;
    private ImageView paymentIcon;
    private ImageView spacerView;
    private LinearLayout paymentModeLayout;
    private PaymentReceiver paymentReceiver;
    private LinearLayout shopIconsLayout;
    private PaybarcodeOtpRow paybarcodeOtpRow;
    /**
     * Mode character set by updatePaymentCode and passed to buildPaybarcodeFromRow; it stays null
     * until some flag combination has matched.
     */
    private String paymentModeCode;
    private BalanceRow balanceRow;
    private CreditCardRow creditCardRow;
    private PaymentInstrumentRow paymentInstrumentRow;
    /**
     * Counts rows built by refreshBarcode. With maxRepeatCount 3 the fourth built row opens the
     * password dialog instead of being drawn, and PaymentCodeTimer compares the same pair when it
     * expires.
     */
    int repeatCount;
    int maxRepeatCount;
    /**
     * Most recently created prompt (network, expiry or password); dismissMessageDialog and
     * onDestroy close it when it is showing.
     */
    ConfirmDialog messageDialog;
    /**
     * Pixel sizes replaced in onCreate: 400 by 240 dp on compact screens, otherwise the full
     * display width and height.
     */
    private int barcodeWidth = 480;
    private int barcodeHeight = 800;
    private float density = 1.0F;
    private boolean compactScreen = false;
    private String pointsAmountText = "0";
    private int pointsAmount = 0;

    /**
     * Mirrors the PREFS_POINTS preference while the points amount is positive, and is forced off
     * when it is zero or less.
     */
    private Boolean pointsEnabled;
    /**
     * The flags pick the display and the mode code: isCreditCardMode shows the deposited balance,
     * isBankMode shows a card, isOtherMode shows another payment instrument. isBankMode starts out
     * true.
     */
    private boolean isCreditCardMode;
    private boolean isBankMode;
    private boolean isOtherMode;

    /**
     * Read from the payment_fido_code extra; when true, refreshBarcode derives paymentCode from
     * each new OTP row.
     */
    private boolean isFidoCode;

    public PaymentCodeActivity6() {
        destroyed = false;
        repeatCount = 0;
        maxRepeatCount = 3;
        pointsEnabled = Boolean.FALSE;
        isCreditCardMode = false;
        isBankMode = true;
        isOtherMode = false;
        isFidoCode = false;
    }

    /**
     * Sizes the code views from the display, wires the refresh button, points switch, mode sheet,
     * settings button and receiver, then applies the first usable payment type. Applying that type
     * builds the first code through updatePaymentMode.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_code_revised_4);
        this.setTitleText("出示付款碼");
        this.initToolbar();
        this.paymentCode = this.getIntent().getStringExtra("payment_code");
        this.isFidoCode = this.getIntent().getBooleanExtra("payment_fido_code", false);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.density = this.getResources().getDisplayMetrics().density;
        // Compact screens use fixed dp sizes scaled by DeviceMetricsUtil.density. Other screens
        // use the raw display pixels, so barcodeHeight is the full screen height there.
        if (DeviceMetricsUtil.isCompact(displayMetrics)) {
            this.compactScreen = true;
            this.barcodeWidth = (int)(400.0f * DeviceMetricsUtil.density);
            this.barcodeHeight = (int)(240.0f * DeviceMetricsUtil.density);
        }
        else {
            this.compactScreen = false;
            this.barcodeWidth = displayMetrics.widthPixels;
            this.barcodeHeight = displayMetrics.heightPixels;
        }
        this.timerText = (TextView)this.findViewById(R.id.txt_date_and_time);
        this.scrollView = (ScrollView)this.findViewById(R.id.scrollview_offer);
        this.loadingLayout = (LinearLayout)this.findViewById(R.id.lay_loading);
        (this.qrImage = (ImageView)this.findViewById(R.id.iv_qr_code)).setLayoutParams(new LinearLayout.LayoutParams((int)(this.barcodeWidth * 0.8), this.barcodeWidth / 4));
        this.serialText = (TextView)this.findViewById(R.id.txt_barcode_content);
        (this.qrContainer = (RelativeLayout)this.findViewById(R.id.qr_container)).setLayoutParams(this.compactScreen ? new LinearLayout.LayoutParams((int)(this.barcodeWidth * 0.4), (int)(this.barcodeWidth * 0.4)) : new LinearLayout.LayoutParams((int)(this.barcodeHeight * 0.4 * 0.6), (int)(this.barcodeHeight * 0.4 * 0.6)));
        this.barcodeImage = (ImageView)this.findViewById(R.id.iv_bar_code);
        this.logoImage = (ImageView)this.findViewById(R.id.img_logo);
        // The logo square is 5.6% of barcodeWidth (0.4 × 0.7 × 0.2), which is 60 px at 1080,
        // centred in its parent.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(this.barcodeWidth * 0.4 * 0.7 * 0.2), (int)(this.barcodeWidth * 0.4 * 0.7 * 0.2));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.logoImage.setLayoutParams(layoutParams);
        (this.refreshLayout = (LinearLayout)this.findViewById(R.id.layout_refresh)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PaymentCodeActivity6.this.refreshBarcode();
            }
        });
        this.pointsSwitch = (ImageView)this.findViewById(R.id.btn_toggle);
        this.pointsText = (TextView)this.findViewById(R.id.txt_points);
        this.initPointsSection();
        this.paymentNameText = (TextView)this.findViewById(R.id.txt_credit_card_number_last_3);
        this.paymentIcon = (ImageView)this.findViewById(R.id.img_credit_card_type);
        this.labelText = (TextView)this.findViewById(R.id.txt_credit_card_info);
        this.spacerView = (ImageView)this.findViewById(R.id.img_for_space);
        this.nickNameText = (TextView)this.findViewById(R.id.txt_credit_card_owner_name);
        // Creates the holder if it is absent before BalanceRow.getInstance is read; the same check
        // comes before every getInstance call in this class.
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        this.balanceRow = BalanceRow.getInstance();
        // The starting card is the repository's primary card; instruments and enabledCards are
        // used by the default-mode loop below.
        this.creditCardRow = CreditCardRepository.getInstance().getPrimaryCard();
        final List<PaymentInstrumentRow> instruments = PaymentInstrumentStore.getInstance().getAll();
        final List<CreditCardRow> enabledCards = CreditCardRepository.getInstance().getEnabledCards();
        this.paymentModeLayout = (LinearLayout)this.findViewById(R.id.lay_pay_code_version);
        // opens the payment mode sheet and applies the mode picked there
        final class PaymentModeClickListener implements View.OnClickListener, PaymentModeBottomSheet.OnPaymentModeSelectedListener {
            private PaymentCodeActivity6 activity;

            PaymentModeClickListener(final PaymentCodeActivity6 activity) {
                this.activity = activity;
            }

            @Override
            public final void onClick(final View view) {
                final PaymentModeBottomSheet bottomSheet = new PaymentModeBottomSheet();
                // The sheet receives each current value twice, as the live value and as the
                // original. Its balanceMode comes from isCreditCardMode and its creditCardMode
                // from isBankMode.
                bottomSheet.balanceRow = this.activity.balanceRow;
                final CreditCardRow cardRow = this.activity.creditCardRow;
                bottomSheet.creditCardRow = cardRow;
                bottomSheet.originalCreditCardRow = cardRow;
                final PaymentInstrumentRow instrumentRow = this.activity.paymentInstrumentRow;
                bottomSheet.paymentInstrumentRow = instrumentRow;
                bottomSheet.originalPaymentInstrumentRow = instrumentRow;
                final Boolean balanceMode = this.activity.isCreditCardMode;
                bottomSheet.balanceMode = balanceMode;
                bottomSheet.originalBalanceMode = balanceMode;
                final Boolean creditCardMode = this.activity.isBankMode;
                bottomSheet.creditCardMode = creditCardMode;
                bottomSheet.originalCreditCardMode = creditCardMode;
                final Boolean otherMode = this.activity.isOtherMode;
                bottomSheet.otherMode = otherMode;
                bottomSheet.originalOtherMode = otherMode;
                bottomSheet.show(this.activity.getSupportFragmentManager(), "BottomSheet_PaymentModeDialog");
                bottomSheet.listener = this;
            }

            @Override
            public final void onPaymentModeSelected(final Boolean changed, final Boolean creditCardMode, final Boolean bankMode, final Boolean otherMode, final CreditCardRow cardRow, final PaymentInstrumentRow instrumentRow) {
                // An unchanged choice leaves the mode and the code as they are. updatePaymentMode
                // assigns both rows again itself.
                if (changed) {
                    this.activity.creditCardRow = cardRow;
                    this.activity.paymentInstrumentRow = instrumentRow;
                    this.activity.updatePaymentMode(creditCardMode, bankMode, otherMode, cardRow, instrumentRow);
                }
            }
        }
        this.paymentModeLayout.setOnClickListener(new PaymentModeClickListener(this));
        // Registered once per instance and unregistered in onDestroy. PaymentReceiver maps the
        // three actions to a refresh, a network check and a balance reload.
        if (this.paymentReceiver == null) {
            this.paymentReceiver = new PaymentReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_UPDATE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_NOT_CONNECT");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.paymentReceiver, intentFilter);
        }
        this.shopIconsLayout = (LinearLayout)this.findViewById(R.id.shop_icons_layout);
        (this.settingsLayout = (LinearLayout)this.findViewById(R.id.btn_settings)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PaymentCodeActivity6.this.showCarrierBarcode();
            }
        });
        // Walks the configured type order and applies the first usable type: credit_card needs an
        // enabled card and uses the primary card, balance needs a positive deposited amount, and
        // other needs at least one instrument and uses the first. The null-assigning arguments
        // clear the unused rows before the call. If nothing matches, no mode is applied and
        // onCreate builds no code.
        final List<String> paymentTypes = PaymentOrderHelper.getPaymentTypes();
        for (int i = 0; i < paymentTypes.size(); ++i) {
            if (paymentTypes.get(i).equals("credit_card") && enabledCards.size() > 0) {
                this.updatePaymentMode(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, this.creditCardRow, this.paymentInstrumentRow);
                break;
            }
            if (paymentTypes.get(i).equals("balance") && this.balanceRow.getDepositedAmount() > 0) {
                this.updatePaymentMode(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, this.creditCardRow = null, this.paymentInstrumentRow = null);
                break;
            }
            if (paymentTypes.get(i).equals("other") && instruments.size() > 0) {
                this.updatePaymentMode(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, this.creditCardRow = null, this.paymentInstrumentRow = instruments.get(0));
                break;
            }
        }
        PaymentVerifier.trackScreen(this, R.string.ga_sendScreen_phonebarcode);
        try {
            // Sets the window's screenBrightness attribute to 1.0; any exception is only logged.
            this.getWindow().getAttributes().screenBrightness = 1.0f;
        }
        catch (Exception ex) {
            AppUtil.logError(ex.toString());
        }
    }

    // shows the saved invoice carrier barcode, or offers to set one up
    private void showCarrierBarcode() {
        // The carrier code is read from encrypted preferences under SC. A null or empty value
        // leads to the setup prompt below.
        final String carrierCode = AppUtil.getInstance().new EncryptedPrefs().getString("SC", "");
        if (carrierCode != null && !carrierCode.equals("")) {
            final CarrierBarcodeDialog dialog = new CarrierBarcodeDialog(this);
            final boolean compact = this.compactScreen;
            dialog.code = carrierCode;
            dialog.codeText.setText(dialog.code);
            final MultiFormatWriter writer = new MultiFormatWriter();
            try {
                final BitMatrix matrix;
                // Compact screens get a fixed 700 by 140 px image. Otherwise the size is 80% by
                // 20% of screenWidth, less 10 dp in height: 1080 at density 3.0 gives 864 by
                // 186.
                if (compact) {
                    matrix = writer.encode(dialog.code, BarcodeFormat.CODE_39, 700, 140);
                }
                else {
                    matrix = writer.encode(dialog.code, BarcodeFormat.CODE_39, (int)(DeviceMetricsUtil.screenWidth * 0.8), (int)(DeviceMetricsUtil.screenWidth * 0.2) - (int)(DeviceMetricsUtil.density * 10.0f));
                }
                new BarcodeRenderer();
                final int width = matrix.getWidth();
                final int height = matrix.getHeight();
                final int[] pixels = new int[width * height];
                // Fills row by row: set modules become opaque black (0xFF000000) and all others
                // opaque white, in the ARGB_8888 layout that setPixels expects.
                for (int y = 0; y < height; y++) {
                    final int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = matrix.get(x, y) ? -16777216 : -1;
                    }
                }
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                dialog.barcodeImage.setImageBitmap(bitmap);
            }
            catch (WriterException e) {
                // After an encoding failure the dialog still opens, showing the code text without
                // a barcode image.
                e.printStackTrace();
            }
            dialog.show();
            return;
        }
        // Without a saved code, confirming leads to the carrier setup screen through
        // SettingsNavigationListener, and cancelling does nothing.
        final MessageDialog prompt = new MessageDialog(this, "設定電子發票載具，出示條碼後無需索取紙本發票，是否立即前往設定？", "未設定發票手機條碼");
        prompt.confirmButton.setText("立即設定");
        prompt.cancelButton.setText("取消");
        prompt.listener = new SettingsNavigationListener(this);
        prompt.show();
    }

    /**
     * Reloads the points text and amount from BalanceRow and sets the switch image, pointsEnabled
     * and the click listener. It does not rebuild the code itself.
     */
    private void initPointsSection() {
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        this.pointsAmountText = BalanceRow.getInstance().getPointsAmoutText();
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        this.pointsAmount = BalanceRow.getInstance().getPointsAmout();
        this.pointsText.setText(this.pointsAmountText);
        // With zero or negative points the switch is forced off and any click listener attached
        // by an earlier call is removed.
        if (this.pointsAmount <= 0) {
            this.pointsSwitch.setOnClickListener(null);
            this.pointsSwitch.setImageResource(R.drawable.tumbler_off);
            this.pointsText.setTextColor(Color.parseColor("#969696"));
            this.pointsEnabled = Boolean.FALSE;
        }
        else {
            // Only the exact value POINT_ENABLE turns points on; a missing key reads as
            // POINT_DISABLED.
            if (AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_POINTS", "POINT_DISABLED").equals("POINT_ENABLE")) {
                this.pointsSwitch.setImageResource(R.drawable.tumbler_on);
                this.pointsEnabled = Boolean.TRUE;
            }
            else {
                this.pointsSwitch.setImageResource(R.drawable.tumbler_off);
                this.pointsEnabled = Boolean.FALSE;
            }
            this.pointsSwitch.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View view) {
                    // Each click flips pointsEnabled, persists the new value through putString2
                    // (applied only when an editor exists), swaps the switch image and rebuilds
                    // the code, because the mode character differs with points on.
                    if (PaymentCodeActivity6.this.pointsEnabled) {
                        PaymentCodeActivity6.this.pointsEnabled = Boolean.FALSE;
                        final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                        encryptor.putString2("PREFS_POINTS", "POINT_DISABLED");
                        if (encryptor.editor != null) {
                            encryptor.editor.apply();
                        }
                        PaymentCodeActivity6.this.pointsSwitch.setImageResource(R.drawable.tumbler_off);
                    }
                    else {
                        PaymentCodeActivity6.this.pointsEnabled = Boolean.TRUE;
                        final AppUtil.EncryptedPrefs encryptor2 = AppUtil.getInstance().new EncryptedPrefs();
                        encryptor2.putString2("PREFS_POINTS", "POINT_ENABLE");
                        if (encryptor2.editor != null) {
                            encryptor2.editor.apply();
                        }
                        PaymentCodeActivity6.this.pointsSwitch.setImageResource(R.drawable.tumbler_on);
                    }
                    PaymentCodeActivity6.this.updatePaymentCode();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stores all five arguments before any check. An early return for a missing card or instrument
     * therefore still keeps the new flags and rows, but skips the display update and
     * updatePaymentCode.
     */
    private void updatePaymentMode(final Boolean creditCardMode, final Boolean bankMode, final Boolean otherMode, final CreditCardRow creditCardRow, final PaymentInstrumentRow paymentInstrumentRow) {
        this.creditCardRow = creditCardRow;
        this.paymentInstrumentRow = paymentInstrumentRow;
        this.isCreditCardMode = creditCardMode;
        this.isBankMode = bankMode;
        this.isOtherMode = otherMode;
        // The isCreditCardMode branch shows the coin icon and the deposited amount text, with the
        // nickname hidden.
        if (creditCardMode) {
            this.paymentIcon.setImageResource(R.drawable.ic_pay_coin);
            this.paymentIcon.setLayoutParams(new LinearLayout.LayoutParams((int)(30.0f * DeviceMetricsUtil.density), (int)(30.0f * DeviceMetricsUtil.density)));
            if (this.balanceRow != null && this.balanceRow.getDepositedAmountText() != null) {
                this.paymentNameText.setText(this.balanceRow.getDepositedAmountText());
            }
            this.nickNameText.setVisibility(View.GONE);
        }
        else if (bankMode) {
            if (creditCardRow == null) {
                return;
            }
            // Card branch: the card-type icon and '...' plus the last four digits; updateCardName
            // may then shorten the nickname or drop the prefix.
            this.paymentIcon.setImageResource(creditCardRow.getCardTypeImageForPaymentMode());
            this.paymentIcon.setLayoutParams(new LinearLayout.LayoutParams((int)(30.0f * DeviceMetricsUtil.density), (int)(30.0f * DeviceMetricsUtil.density)));
            this.paymentNameText.setText("..." + this.creditCardRow.getLast4Code());
            this.nickNameText.setVisibility(View.VISIBLE);
            this.updateCardName();
        }
        else {
            if (paymentInstrumentRow == null) {
                return;
            }
            this.paymentIcon.setImageResource(R.drawable.ic_pay_telecom);
            this.paymentIcon.setLayoutParams(new LinearLayout.LayoutParams((int)(30.0f * DeviceMetricsUtil.density), (int)(30.0f * DeviceMetricsUtil.density)));
            this.paymentNameText.setText(this.paymentInstrumentRow.getProviderName());
            this.nickNameText.setVisibility(View.GONE);
        }
        this.updatePaymentCode();
    }

    /**
     * Fits the card nickname into the width left in the row. An empty nickname hides the nickname
     * view and shows the last four digits without the '...' prefix.
     */
    private void updateCardName() {
        final String nickName = this.creditCardRow.getNickName();
        if (nickName.equals("")) {
            this.nickNameText.setVisibility(View.GONE);
            this.paymentNameText.setText(this.creditCardRow.getLast4Code());
            return;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width starts at the display width less 91 dp, then the natural widths (measure(0,0),
        // unspecified) of the label, spacer, icon and name text are subtracted. A 1080 px screen
        // at density 3.0 starts from 807 px.
        final float rowWidth = (float)(displayMetrics.widthPixels - (int)(91.0f * DeviceMetricsUtil.density));
        this.labelText.measure(0, 0);
        final float labelWidth = this.labelText.getMeasuredWidth();
        this.spacerView.measure(0, 0);
        final float spacerWidth = this.spacerView.getMeasuredWidth();
        this.paymentIcon.measure(0, 0);
        final float iconWidth = this.paymentIcon.getMeasuredWidth();
        this.paymentNameText.measure(0, 0);
        final float availableWidth = rowWidth - labelWidth - spacerWidth - iconWidth - this.paymentNameText.getMeasuredWidth();
        final Paint paint = this.nickNameText.getPaint();
        paint.setSubpixelText(true);
        // breakText counts the leading characters that fit in availableWidth, measured with
        // subpixel text on the nickname view's paint.
        final String substring = nickName.substring(0, paint.breakText(nickName, 0, nickName.length(), true, availableWidth, null));
        // When the whole nickname fits, or none of it does, the name text drops the '...' prefix;
        // a truncated nickname keeps it. The part that fit, possibly empty, is shown either way.
        if (substring.length() == nickName.length() || substring.length() == 0 || substring.length() > nickName.length()) {
            this.paymentNameText.setText(this.creditCardRow.getLast4Code());
        }
        this.nickNameText.setText(substring);
    }

    /**
     * destroyed is set before the timer is cancelled, so a BarcodeTask that finishes later does
     * not start a new timer.
     */
    @Override
    protected void onDestroy() {
        this.destroyed = true;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = null;
        if (this.paymentReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.paymentReceiver);
            this.paymentReceiver = null;
        }
        // Earlier dialogs were dismissed before messageDialog was replaced, so only the current
        // one can still be showing here.
        if (this.messageDialog != null) {
            final ConfirmDialog messageDialog = this.messageDialog;
            boolean showing;
            if (messageDialog.dialog != null) {
                showing = messageDialog.dialog.isShowing();
            }
            else {
                showing = false;
            }
            if (showing) {
                final ConfirmDialog messageDialog2 = this.messageDialog;
                if (messageDialog2.dialog != null && messageDialog2.dialog.isShowing()) {
                    messageDialog2.dialog.dismiss();
                    messageDialog2.dialog = null;
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Maps pointsEnabled and the three mode flags to the mode character, then refreshes the
     * barcode. Balance gives 0, or 8 with points; points with no mode gives 7; another instrument
     * gives M, or S with points. Any other combination leaves paymentModeCode unchanged but still
     * refreshes. A missing card or instrument in its branch returns without refreshing.
     */
    private void updatePaymentCode() {
        if (!this.pointsEnabled && this.isCreditCardMode && !this.isBankMode && !this.isOtherMode) {
            this.paymentModeCode = "0";
        }
        else if (!this.pointsEnabled && !this.isCreditCardMode && this.isBankMode && !this.isOtherMode) {
            if (this.creditCardRow == null) {
                return;
            }
            final int cardIndex = getCardIndex(this.creditCardRow);
            // Card positions 1 to 26 map to A to Z (position + 64), so the third card gives C. Any
            // other position, including 0 for a card that is not found, gives an empty code.
            this.paymentModeCode = ((cardIndex > 0 && cardIndex < 27) ? String.valueOf((char)(cardIndex + 64)) : "");
        }
        else if (this.pointsEnabled && !this.isCreditCardMode && this.isBankMode && !this.isOtherMode) {
            if (this.creditCardRow == null) {
                return;
            }
            final int cardIndex2 = getCardIndex(this.creditCardRow);
            // With points the offset is 70, so the first card gives G and the third gives I.
            // Positions outside 1 to 26 give an empty code.
            this.paymentModeCode = ((cardIndex2 > 0 && cardIndex2 < 27) ? String.valueOf((char)(cardIndex2 + 70)) : "");
        }
        else if (this.pointsEnabled && !this.isCreditCardMode && !this.isBankMode && !this.isOtherMode) {
            this.paymentModeCode = "7";
        }
        else if (this.pointsEnabled && this.isCreditCardMode && !this.isBankMode && !this.isOtherMode) {
            this.paymentModeCode = "8";
        }
        else if (this.pointsEnabled && !this.isCreditCardMode && !this.isBankMode && this.isOtherMode) {
            if (this.paymentInstrumentRow == null) {
                return;
            }
            this.paymentModeCode = "S";
        }
        else if (!this.pointsEnabled && !this.isCreditCardMode && !this.isBankMode && this.isOtherMode) {
            if (this.paymentInstrumentRow == null) {
                return;
            }
            this.paymentModeCode = "M";
        }
        this.refreshBarcode();
    }

    /**
     * Returns the 1-based position of the card, matched by id, in getEnabledCardsByDate's list. It
     * returns 0 when the card is absent or the list is empty.
     */
    private static int getCardIndex(final CreditCardRow creditCardRow) {
        final CopyOnWriteArrayList<CreditCardRow> enabledCardsByDate = CreditCardRepository.getInstance().getEnabledCardsByDate();
        if (enabledCardsByDate.size() > 0) {
            for (int i = 0; i < enabledCardsByDate.size(); ++i) {
                if (enabledCardsByDate.get(i).getId().equals(creditCardRow.getId())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the next PaybarcodeRow, then draws it, asks for the password or checks the network,
     * and always rebuilds the shop icons.
     */
    final void refreshBarcode() {
        // When isFidoCode is set, buildPaymentCode takes the next OTP row and also derives
        // paymentCode from its id. Otherwise the fixed paymentCode is paired with the next OTP
        // row.
        if (isFidoCode) {
            paymentCode = buildPaymentCode();
        }
        else {
            paybarcodeOtpRow = PaybarcodeGenerator.getInstance().pollNextOtpRow();
        }
        PaybarcodeRow paybarcodeFromRow = null;
        if (!paymentCode.isEmpty()) {
            paybarcodeFromRow = PaybarcodeGenerator.getInstance().buildPaybarcodeFromRow(this.paymentCode, this.paymentModeCode, this.paybarcodeOtpRow);
        }
        // The refresh request is queued on every call, whether or not a row was built.
        BalanceHelper.enqueuePaybarcodeRefresh(this);
        if (paybarcodeFromRow != null) {
            this.serialText.setText(String.valueOf(paybarcodeFromRow.getSerial()) + paybarcodeFromRow.getValidation());
            // repeatCount grows only for built rows. With maxRepeatCount 3, calls one to three
            // draw the code, and the fourth shows the password dialog after the serial text is
            // updated.
            if (++repeatCount > maxRepeatCount) {
                showPasswordDialog();
            } else {
                loadBarcode(paybarcodeFromRow);
            }
        }
        else {
            // When no row was built, checkNetwork shows a dialog only if the device is offline.
            checkNetwork();
        }
        updateShopIcons();
    }

    // generate one time password code
    private String buildPaymentCode() {

        final PaybarcodeGenerator barcodeManager = PaybarcodeGenerator.getInstance();

        PaybarcodeOtpRow otpRow = barcodeManager.pollNextOtpRow();

        if (otpRow != null) {

            String rowId = otpRow.getId();

            AppUtil.trace();

            // Stores the polled row so that refreshBarcode builds with the same row the digits
            // came from.
            paybarcodeOtpRow = otpRow;

            int[] code = toCharCodes(rowId);
            int[] codeNum = new int[code.length / 2];

            StringBuilder builder = new StringBuilder();

            // Pairs each character of the first half with its mirror from the end and keeps the
            // last digit of their difference. Id 1234 gives codes 49 50 51 52, pairs 49/52 and
            // 50/51, digits 3 and 1, so 31. An odd length leaves out the middle character, and a
            // one-character id gives an empty code.
            for (int i = 0; i < code.length / 2; i++) {

                codeNum[i] = Math.abs(code[i] - code[code.length - 1 - i]) % 10;

                builder.append(codeNum[i]);
            }

            AppUtil.trace();

            return builder.toString();
        }

        // With no OTP row, the empty result makes refreshBarcode skip the build and check the
        // network, and paybarcodeOtpRow keeps its previous row.
        return "";
    }

    // convert string to char codes in order
    private static int[] toCharCodes(String s) {
        // Holds each UTF-16 char value in order, so 'A' gives 65.
        int[] codes = new int[s.length()];
        for (int i = 0; i < s.length(); i++) {
            codes[i] = s.charAt(i);
        }
        return codes;
    }

    /**
     * Rebuilds the row of shop icons for the current mode from ShopInfoStore. Card mode searches
     * by the card's bank code, balance mode takes all shops, and other mode searches by the
     * instrument's provider.
     */
    private void updateShopIcons() {
        this.shopIconsLayout.removeAllViews();
        final ArrayList<String> shopNames = new ArrayList<String>();
        final ArrayList<String> iconUrls = new ArrayList<String>();
        try {
            List<ShopInfoRow> shops = new ArrayList<ShopInfoRow>();
            if (this.isBankMode) {
                if (this.creditCardRow != null) {
                    shops = ShopInfoStore.getInstance().searchShopsByName(this.creditCardRow.getBankCode());
                }
            }
            else if (this.isCreditCardMode) {
                shops = ShopInfoStore.getInstance().getAllShops();
            }
            else if (this.isOtherMode && this.paymentInstrumentRow != null) {
                shops = ShopInfoStore.getInstance().searchShopsByProvider(this.paymentInstrumentRow.getProvider());
            }
            for (final ShopInfoRow shopInfoRow : shops) {
                shopNames.add(shopInfoRow.getShopName());
                iconUrls.add(shopInfoRow.getIconUrl());
            }
        }
        catch (SQLException ex) {}
        final int size;
        // With no shops, a blank 40 dp image with the same right margin is added in place of
        // icons.
        if ((size = iconUrls.size()) == 0) {
            final ImageView imageView = new ImageView(this);
            final ViewGroup.MarginLayoutParams emptyParams = new LinearLayout.LayoutParams((int)(40.0f * this.density), (int)(40.0f * this.density));
            emptyParams.setMargins(0, 0, (int)(5.0f * this.density), 0);
            imageView.setLayoutParams(emptyParams);
            this.shopIconsLayout.addView(imageView);
        }
        else {
            for (int i = 0; i < size; ++i) {
                // Each shop gets a 40 dp frame that holds its trimmed name as text, with the icon
                // view stacked on top.
                final FrameLayout viewGroup = new FrameLayout(this);
                final LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams((int)(40.0f * this.density), (int)(40.0f * this.density));
                frameParams.gravity = Gravity.CENTER_HORIZONTAL;
                frameParams.setMargins(0, 0, (int)(5.0f * this.density), 0);
                viewGroup.setLayoutParams(frameParams);
                final TextView textView = new TextView(this);
                textView.setText(shopNames.get(i).trim());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
                textView.setGravity(Gravity.CENTER);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(40.0f * this.density), (int)(40.0f * this.density));
                final ImageView iconView = new ImageView(this);
                textView.setTextColor(Color.parseColor("#9b9b9b"));
                textView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                textView.setLayoutParams(layoutParams);
                iconView.setLayoutParams(new LinearLayout.LayoutParams((int)(40.0f * this.density), (int)(40.0f * this.density)));
                viewGroup.addView(textView);
                viewGroup.addView(iconView);
                this.shopIconsLayout.addView(viewGroup);
                ((ImageRequestBuilder)ImageRequestManager.manager(this).as(String.class).load(iconUrls.get(i).trim())).listener(new Paginator<String, AnimatedDrawable>() {
                    @Override
                    public final boolean hasNext() {
                        textView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    @Override
                    public final boolean isLoading() {
                        textView.setVisibility(View.INVISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(iconView);
            }
        }
    }

    /**
     * Replaces any showing prompt with a password request. Its confirm returns RESULT_OK and
     * finishes the activity, then closes the dialog. Also called by PaymentCodeTimer on expiry.
     */
    final void showPasswordDialog() {
        this.dismissMessageDialog();
        this.messageDialog = new ConfirmDialog(this, "請輸入支付密碼取得新條碼");
        this.messageDialog.confirmButton.setText("確定");
        this.messageDialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public final void onConfirm() {
                PaymentCodeActivity6.this.setResult(Activity.RESULT_OK);
                PaymentCodeActivity6.this.finish();
                final ConfirmDialog messageDialog = PaymentCodeActivity6.this.messageDialog;
                boolean showing;
                if (messageDialog.dialog != null) {
                    showing = messageDialog.dialog.isShowing();
                }
                else {
                    showing = false;
                }
                if (showing) {
                    final ConfirmDialog messageDialog2 = PaymentCodeActivity6.this.messageDialog;
                    if (messageDialog2.dialog != null && messageDialog2.dialog.isShowing()) {
                        messageDialog2.dialog.dismiss();
                        messageDialog2.dialog = null;
                    }
                }
            }
        };
        boolean showing;
        if (this.messageDialog.dialog != null) {
            showing = this.messageDialog.dialog.isShowing();
        }
        else {
            showing = false;
        }
        if (!showing) {
            this.messageDialog.show();
        }
    }

    private void checkNetwork() {
        boolean connected = false;
        // The network counts as up only when an active network is both available and connected;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            connected = true;
        }
        if (!connected) {
            // Offline: the previous prompt is closed and a new one is shown whose confirm finishes
            // the activity.
            this.dismissMessageDialog();
            (this.messageDialog = new ConfirmDialog(this, "請檢查網路的連線狀態")).confirmButton.setText("確定");
            this.messageDialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
                @Override
                public final void onConfirm() {
                    PaymentCodeActivity6.this.finish();
                }
            };
            boolean showing;
            if (this.messageDialog.dialog != null) {
                showing = this.messageDialog.dialog.isShowing();
            }
            else {
                showing = false;
            }
            if (!showing) {
                this.messageDialog.show();
            }
        }
    }

    // closes the dialog currently stored in messageDialog, if it is showing
    private void dismissMessageDialog() {
        if (this.messageDialog != null && this.messageDialog.dialog != null && this.messageDialog.dialog.isShowing()) {
            this.messageDialog.dialog.dismiss();
            this.messageDialog.dialog = null;
        }
    }

    // generate qr code and bar code
    private void loadBarcode(final PaybarcodeRow paybarcodeRow) {
        // The loading view is shown before the task starts. On the thread pool, tasks from quick
        // repeated refreshes can run at once, and the last to finish sets the images.
        this.loadingLayout.setVisibility(View.VISIBLE);
        new BarcodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paybarcodeRow);
    }
    /**
     * Handles on the main thread the three local broadcasts registered in onCreate.
     */
    public final class PaymentReceiver extends BroadcastReceiver
    {
        private PaymentCodeActivity6 activity;

        public PaymentReceiver() {
            this.activity = PaymentCodeActivity6.this;
        }

        public final void onReceive(final Context context, final Intent intent) {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_UPDATE".equals(intent.getAction())) {
                PaymentCodeActivity6.this.refreshBarcode();
            }
            else if ("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_NOT_CONNECT".equals(intent.getAction())) {
                // On a lost connection the countdown stops at 00:00 and the loading view is hidden
                // before the network check.
                if (PaymentCodeActivity6.this.countDownTimer != null) {
                    PaymentCodeActivity6.this.countDownTimer.cancel();
                }
                PaymentCodeActivity6.this.timerText.setText("00:00");
                PaymentCodeActivity6.this.loadingLayout.setVisibility(View.GONE);
                PaymentCodeActivity6.this.checkNetwork();
            }
            else if ("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE".equals(intent.getAction())) {
                // Reloads BalanceRow and reapplies the current mode so the balance text and code
                // are rebuilt. Points are reloaded only afterwards, so that rebuild uses the
                // pointsEnabled value from before this update.
                final PaymentCodeActivity6 activity = this.activity;
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                activity.balanceRow = BalanceRow.getInstance();
                PaymentCodeActivity6.this.updatePaymentMode(this.activity.isCreditCardMode, this.activity.isBankMode, this.activity.isOtherMode, this.activity.creditCardRow, this.activity.paymentInstrumentRow);
                PaymentCodeActivity6.this.initPointsSection();
            }
        }
    }

    /**
     * Encodes serial plus validation twice: a barcodeWidth by barcodeWidth/4 image for qrImage,
     * and a screenWidth square QR_CODE for barcodeImage.
     */
    final class BarcodeTask extends AsyncTask<PaybarcodeRow, Void, Bitmap[]>
    {
        private PaymentCodeActivity6 activity;
        private int blackColor;
        private int whiteColor;
        private int width;
        private int height;
        private int qrDensity;
        private int barcodeDensity;

        /**
         * Sizes are taken once, when the task is created, from barcodeWidth and
         * DeviceMetricsUtil.screenWidth.
         */
        private BarcodeTask() {
            this.activity = PaymentCodeActivity6.this;
            this.blackColor = -16777216;
            this.whiteColor = -1;
            this.width = PaymentCodeActivity6.this.barcodeWidth;
            this.height = PaymentCodeActivity6.this.barcodeWidth / 4;
            this.qrDensity = DeviceMetricsUtil.screenWidth;
            this.barcodeDensity = DeviceMetricsUtil.screenWidth;
        }
        protected final Bitmap[] doInBackground(final PaybarcodeRow... rows) {
            return this.createBarcodes(rows);
        }
        protected final void onPostExecute(final Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // A null result leaves the previous images and the running timer as they were.
            if (bitmaps != null) {
                this.activity.qrImage.setImageBitmap(bitmaps[0]);
                this.activity.barcodeImage.setImageBitmap(bitmaps[1]);
                this.activity.logoImage.setVisibility(View.VISIBLE);
                // The toast appears from the second built code onward.
                if (this.activity.repeatCount > 1) {
                    Toast.makeText(this.activity, "條碼已更新", Toast.LENGTH_SHORT).show();
                }

                // The old timer is always cancelled, and a new five-minute one starts only while
                // the activity is alive.
                if (this.activity.countDownTimer != null) {
                    this.activity.countDownTimer.cancel();
                }
                this.activity.countDownTimer = null;
                if (!this.activity.destroyed) {
                    this.activity.countDownTimer = new PaymentCodeTimer(this.activity).start();
                }
            }
        }
        private Bitmap[] createBarcodes(final PaybarcodeRow... rows) {
            try {
                // Only a single non-null row is encoded. Any other input, or an encoder exception
                // reported through AppUtil, gives null.
                if (rows.length == 1 && rows[0] != null) {
                    final PaybarcodeRow paybarcodeRow = rows[0];
                    return new Bitmap[] { QrCodeEncoder.encodeText(String.valueOf(paybarcodeRow.getSerial()) + paybarcodeRow.getValidation(), this.width, this.height, QrCodeEncoder.defaultHints), QrCodeEncoder.encodeWithFormat(String.valueOf(paybarcodeRow.getSerial()) + paybarcodeRow.getValidation(), BarcodeFormat.QR_CODE, this.qrDensity, this.barcodeDensity, QrCodeEncoder.defaultHints, true) };
                }
            }
            catch (Exception ex) {
                AppUtil.reportException(ex);
            }
            return null;
        }
    }
}
