/*
 * Runs a three-step payment barcode scan. A camera view decodes continuously, and each decoded
 * text is sent to the first (9 chars), second (16) or third (15) code slot according to its
 * length. Codes must arrive in that order: a code read before the ones it depends on is skipped
 * without a message, and setScanStatus moves the step images and the title forward as each code is
 * stored. The first code carries a deadline checked against today's date; the third carries two
 * check characters computed from all three codes and an amount capped at 50000. The shared
 * scanBusy flag stops new results from being handled while one is processed or an error dialog is
 * open.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;

public class BarcodeScanActivity extends BaseActivity {
    /**
     * Only these symbologies are requested from the IntentIntegrator when the scan intent is built
     * in onCreate.
     */
    private static Collection<String> barcodeFormats = Collections.unmodifiableList(Arrays
            .asList("CODE_39", "CODE_93", "CODE_128"));
    /**
     * Accepted codes in scan order; each is set only after the one before it is stored, and
     * nothing in this class clears them, so each step is completed once per activity instance.
     */
    private String firstBarcode;
    private String secondBarcode;
    private String thirdBarcode;
    /**
     * Set at the start of handleScanResult and cleared only on paths that keep scanning, or when
     * the error dialog's confirm button is pressed; while true, onResult drops every decoded
     * result.
     */
    boolean scanBusy;

    private ModelLoader scanner;
    private RelativeLayout rootLayout;
    private ImageButton backButton, inputButton;
    private TextView titleText;
    private ImageView step1Image, step2Image, step3Image;
    private ImageView step1Arrow, step2Arrow, step3Arrow;
    private ImageView step2Check, step3Check;
    private ImageView hintImage;
    /**
     * Always one of the three step image views; setScanStatus and stepLabel match it by reference,
     * so any other view gives no step change and an empty label.
     */
    private View currentStepView;
    private RelativeLayout helpLayout;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onResult(ScanResult result) {
            // Results with null text or arriving while a previous one is still being handled are
            // ignored; otherwise the text is shown in the scanner's status line before being
            // handled.
            if (result.result.getText() != null && !scanBusy) {
                scanner.setStatusText(result.result.getText());
                handleScanResult(result.result.getText());
            }
        }

        @Override
        public void onResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        themeResId = R.string.screen_barcode_scan;
        super.onCreate(savedInstanceState);
        IntentIntegrator integrator = new IntentIntegrator(this);
        setContentView(R.layout.activity_barcode_scan);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        scanner = (ModelLoader) findViewById(R.id.decoratedBarcodeView);
        // The integrator is used only to build a scan intent limited to the three formats; that
        // intent is handed to the scanner view in a later step.
        integrator.setDesiredBarcodeFormats(barcodeFormats);

        // 返回
        backButton = (ImageButton) findViewById(R.id.bt_return);
        // Same exit as onBackPressed: finish with the reverse slide animation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // 手動輸入
        inputButton = (ImageButton) findViewById(R.id.bt_maunally);
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry hands off to PageViewerActivity with extras naming a barcode format
                // and a source; this activity stays on the back stack.
                Intent intent = new Intent(BarcodeScanActivity.this, PageViewerActivity.class);
                intent.putExtra("format", "barcode");
                intent.putExtra("source", "fubon");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        step1Arrow = (ImageView) findViewById(R.id.iv_step1_triangle);
        step2Arrow = (ImageView) findViewById(R.id.iv_step2_triangle);
        step3Arrow = (ImageView) findViewById(R.id.iv_step3_triangle);
        step1Image = (ImageView) findViewById(R.id.iv_step1);
        step2Image = (ImageView) findViewById(R.id.iv_step2);
        step3Image = (ImageView) findViewById(R.id.iv_step3);
        step2Check = (ImageView) findViewById(R.id.iv_step2_check);
        step3Check = (ImageView) findViewById(R.id.iv_step3_check);
        hintImage = (ImageView) findViewById(R.id.iv_hint);

        // 設定狀態
        currentStepView = step1Image;
        // Starts at step 1, so the first step image is marked active and the title asks for the
        // first code.
        setScanStatus(currentStepView);
        scanner.setScanIntent(integrator.createScanIntent());
        // 連續解碼: the three codes are read one after another, so decoding goes on after each result
        BarcodeScannerView scanView = scanner.scanView;
        // scanCallback is wrapped in a ScanBinding built on this scanner instance and installed as
        // the view's result callback before decoding starts, so every decoded result reaches
        // onResult above.
        ModelLoader.ScanBinding scanBinding = scanner.new ScanBinding(scanCallback);
        scanView.scanMode = BarcodeScannerView.ScanMode.CONTINUOUS;
        scanView.resultCallback = scanBinding;
        scanView.startDecoding();
        helpLayout = (RelativeLayout) findViewById(R.id.v_rl_help);
        // The help area opens InsuranceQueryActivity on top of this screen.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BarcodeScanActivity.this, InsuranceQueryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks the given step as active and every earlier step as done, and shows only the active
     * step's arrow. Check marks are only ever made visible, which works because steps only move
     * forward. Ends by rewriting the title for the same step.
     */
    public void setScanStatus(View currentStepView) {
        if (currentStepView == step1Image) {
            step1Image.setImageResource(R.drawable.fb_barcode1_on);
            step1Arrow.setVisibility(View.VISIBLE);
            step2Arrow.setVisibility(View.INVISIBLE);
            step3Arrow.setVisibility(View.INVISIBLE);
        } else if (currentStepView == step2Image) {
            step2Image.setImageResource(R.drawable.fb_barcode2_on);
            step1Image.setImageResource(R.drawable.fb_barcode1_ok);
            step2Arrow.setVisibility(View.VISIBLE);
            step1Arrow.setVisibility(View.INVISIBLE);
            step3Arrow.setVisibility(View.INVISIBLE);
            step2Check.setVisibility(View.VISIBLE);
        } else if (currentStepView == step3Image) {
            step3Image.setImageResource(R.drawable.fb_barcode3_on);
            step3Arrow.setVisibility(View.VISIBLE);
            step2Image.setImageResource(R.drawable.fb_barcode2_ok);
            step1Image.setImageResource(R.drawable.fb_barcode1_ok);
            step2Arrow.setVisibility(View.INVISIBLE);
            step1Arrow.setVisibility(View.INVISIBLE);
            step3Check.setVisibility(View.VISIBLE);
            step2Check.setVisibility(View.VISIBLE);
        }
        setTitle(currentStepView);
    }

    /**
     * Title text is HTML, so the step label is shown in its own font color between the fixed
     * prompt words.
     */
    public void setTitle(View currentStepImageView) {
        String str = stepLabel(currentStepImageView);
        titleText.setText(Html
                .fromHtml("請對準" +
                        "<font color=\"#FFFF00\">" + str + "</font>" +
                        "條碼"));
    }

    /**
     * Maps a step image view to its step label, e.g. step2Image gives the label containing 2; used
     * both for the title and for the invalid-code message.
     */
    final String stepLabel(View currentStepImageView) {
        String ret = "";
        if (currentStepImageView == step1Image) {
            ret = "第 1 條";
        } else if (currentStepImageView == step2Image) {
            ret = "第 2 條";
        } else if (currentStepImageView == step3Image) {
            ret = "第 3 條";
        }
        return ret;
    }

    /**
     * Replaces each character A–Z with the first character of the string
     * LetterCodeTable.lookupDigit returns for it, and leaves every other character alone. A string
     * with no uppercase letter is returned as is. The length never changes, so the index check
     * inside the loop always holds.
     */
    private static String toUpperLetters(String barcode) {
        if (Pattern.compile("[A-Z]").matcher(barcode).find()) {
            char[] barcodeChars = barcode.toCharArray();
            for (int i = 0; i < barcodeChars.length; i++) {
                String barcodeStr = String.valueOf(barcodeChars[i]);
                if (Pattern.compile("[A-Z]").matcher(barcodeStr).find()) {
                    String digitStr = LetterCodeTable.lookupDigit(barcodeStr);
                    char digitChar = digitStr.toCharArray()[0];
                    if (barcode != null && (i >= 0 && i < barcode.length())) {
                        char[] charList = barcode.toCharArray();
                        charList[i] = digitChar;
                        barcode = String.valueOf(charList);
                    }
                }
            }
        }
        return barcode;
    }

    // 計算偶數位數和
    private static int sumEvenIndexDigits(String input) {
        // Adds the numeric values of the characters at indices 0, 2, 4 and so on; for "12345" that
        // is 1+3+5 = 9. Letters should already have been replaced by toUpperLetters before the
        // string reaches here.
        int sum = 0;
        char[] inputChars = input.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            if (i % 2 == 0) {
                sum += Character.getNumericValue(inputChars[i]);
            }
        }
        return sum;
    }

    // 計算奇數位數和
    private static int sumOddIndexDigits(String input) {
        // Counterpart of sumEvenIndexDigits over indices 1, 3, 5 and so on; for "12345" that is
        // 2+4 = 6.
        int sum = 0;
        char[] inputChars = input.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            if (i % 2 != 0) {
                sum += Character.getNumericValue(inputChars[i]);
            }
        }
        return sum;
    }

    /**
     * Reformats a date string and shifts its year by 1911: years above 1492 are reduced and
     * smaller years are increased. A null input gives an empty string.
     */
    private static String convertRocDate(String dateString, String inputFormat, String outputFormat) {
        if (dateString == null) return "";
        DateFormat df = new SimpleDateFormat(inputFormat);
        DateFormat df_ret = new SimpleDateFormat(outputFormat);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(df.parse(dateString));
            // With output pattern yyyMMdd, a reduced year such as 113 is written as three digits,
            // giving 113MMdd.
            if (c.get(Calendar.YEAR) > 1492) {
                c.add(Calendar.YEAR, -1911);
            } else {
                c.add(Calendar.YEAR, 1911);
            }
            return df_ret.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse or format failure is printed and reported to the caller as null.
        return null;
    }

    /**
     * Leaving by the system back key uses the same slide-out as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        getActivity().finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Camera decoding is paused and resumed with the activity so it does not keep running in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        scanner.scanView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.scanView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes a decoded text by its length; steps are only accepted in order. Every path either
     * clears scanBusy or leaves it set on purpose: while an error dialog is open, and after moving
     * to another screen.
     */
    public final void handleScanResult(String barcode) {
        try {
            // Blocks further results from onResult until this one has been dealt with.
            scanBusy = true;
            // 繳費條碼 第1條
            if (barcode.length() == 9) {
                // 第一條是空
                if ((firstBarcode == null || firstBarcode == "")) {
                    // The first six characters are the deadline as two-digit year, month and day,
                    // checked in turn; once a check fails, the later ones are skipped.
                    boolean isValid = true; // 檢查條件是否成功
                    // 檢查繳費期限
                    String deadLineYear = barcode.substring(0, 2);
                    // The substring is always two characters, so this accepts only two digits, 00
                    // to 99.
                    if (!Pattern.compile("^([0-9][0-9]?){1,1}$").matcher(deadLineYear).matches()) {
                        isValid = false;
                    }
                    String deadLineMonth = barcode.substring(2, 4);
                    // Month must be 01 to 12.
                    if (isValid && !Pattern.compile("^(01|02|03|04|05|06|07|08|09|10|11|12){1}$").matcher(deadLineMonth).matches()) {
                        isValid = false;
                    }
                    String deadLineDay = barcode.substring(4, 6);
                    // Day must be 01 to 31, with no check against the month's length.
                    if (isValid && !Pattern.compile("(0[1-9]|[12]\\d|3[01])").matcher(deadLineDay).matches()) {
                        isValid = false;
                    }
                    if (isValid) { // 取出民國年號
                        // 取得時間 來做比較
                        String systemDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                        // Today's date in the shifted year format. For a three-digit year such as
                        // 113, the string is 113MMdd.
                        systemDate = convertRocDate(systemDate, "yyyy/MM/dd", "yyyMMdd");
                        // Takes the last two digits of the three-digit year (13 for 113), so the
                        // result can be compared with the two-digit deadline year.
                        int year = Integer.valueOf(systemDate.substring(1, 3));
                        int month = Integer.valueOf(systemDate.substring(3, 5));
                        int day = Integer.valueOf(systemDate.substring(5, systemDate.length()));
                        int dyear = Integer.valueOf(deadLineYear);
                        int dmonth = Integer.valueOf(deadLineMonth);
                        int dday = Integer.valueOf(deadLineDay);
                        // Compares the deadline with today as year, then month, then day. A
                        // deadline on today's date counts as not expired because the day test is
                        // strictly less-than.
                        boolean expired = true;
                        //比較
                        if (dyear < year) {
                            expired = true;
                        } else if (dyear == year) {
                            if (dmonth < month) {
                                expired = true;
                            } else if (dmonth == month) {
                                if (dday < day) {
                                    expired = true;
                                } else {
                                    expired = false;
                                }
                            } else {
                                expired = false;
                            }
                        } else {
                            expired = false;
                        }

                        // An expired bill replaces this screen with ExpiredBillActivity, marked
                        // through the expired extra. scanBusy stays set while the activity
                        // finishes.
                        if (expired) {
                            Intent intent = new Intent(BarcodeScanActivity.this, ExpiredBillActivity.class);
                            intent.putExtra("expired", true);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            return;
                        }
                        // Stores the first code and moves to step 2. The view update is posted to
                        // the UI thread, so it runs there whichever thread delivers the result.
                        firstBarcode = barcode;
                        currentStepView = step2Image;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setScanStatus(currentStepView);
                                rootLayout.requestLayout();
                            }
                        });
                        // Scanning resumes straight away; the UI update may still be pending.
                        scanBusy = false;
                        return;
                    } else {
                        // Captures the current step so the dialog's message and the restored
                        // status refer to the step that failed.
                        final View currentStepView = BarcodeScanActivity.this.currentStepView;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The step label is put into the invalid-code message resource.
                                final String message = getString(R.string.msg_barcode_scan_invalid, stepLabel(currentStepView));
                                final MessageDialog dialog = new MessageDialog(BarcodeScanActivity.this, message);
                                AppUtil.getInstance();
                                dialog.confirmButton.setText("重新掃描");
                                AppUtil.getInstance();
                                dialog.cancelButton.setText("離開");
                                // Confirm closes the dialog, redraws the same step and clears
                                // scanBusy so scanning resumes. Cancel closes the whole activity.
                                dialog.listener = new BaseDialog.BaseDialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                        setScanStatus(currentStepView);
                                        scanBusy = false;
                                    }

                                    @Override
                                    public void onCancel2() {
                                        BarcodeScanActivity.this.finish();
                                        BarcodeScanActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                };
                                dialog.show();
                            }
                        });
                        // Returns with scanBusy still set; only the dialog's confirm clears it.
                        return;
                    }
                } else {
                    // 已掃描第一條
                    scanBusy = false;
                }
                // 繳費條碼 第2條
            } else if (barcode.length() == 16) {
                // 第一條是空
                if ((firstBarcode == null || firstBarcode == "")) {
                    // 跳過第二條繼續等第一條
                    scanBusy = false;
                } else {
                    // 已掃描第一條
                    secondBarcode = barcode;
                    // The second code's content is not checked; any 16-character text after a
                    // stored first code is accepted and moves to step 3.
                    currentStepView = step3Image;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScanStatus(currentStepView);
                            rootLayout.requestLayout();
                        }
                    });
                    scanBusy = false;
                    return;
                }
                // 繳費條碼 第3條
            } else if (barcode.length() == 15) {
                // The third code is laid out as the fixed prefix "9999", two check characters at
                // indices 4 and 5, and a nine-character amount from index 6.
                boolean isValid = true;
                // Upper limit for the amount; values above it are sent to ExpiredBillActivity
                // instead of confirmation.
                int maxMoney = 50000;
                // 第一條和第二條 有一條是空 略過第三條
                if ((firstBarcode == null || firstBarcode == "") || (secondBarcode == null || secondBarcode == "")) {
                    // 跳過第三條繼續等前兩條
                    scanBusy = false;
                } else {
                    // 第一條和第二條有值 第三條有值
                    // 固定前四碼 "9999"
                    String headKey = barcode.substring(0, 4);
                    if (!"9999".equals(headKey)) {
                        isValid = false;
                    }

                    if (isValid) {
                        // These are the scanned check characters. The third code's own
                        // contribution to the sums below leaves them out: its prefix and amount
                        // only, 13 characters.
                        String sbuv1 = barcode.substring(4, 5);
                        String sbuv2 = barcode.substring(5, 6);

                        // 第1條編碼
                        String firstBarcodeNo = toUpperLetters(firstBarcode);
                        // 第2條編碼
                        String secondBarcodeNo = toUpperLetters(secondBarcode);
                        // 第3條編碼
                        String thirdBarcodeNo = toUpperLetters(barcode.substring(0, 4) + barcode.substring(6, barcode.length()));
                        // 驗算碼SB1
                        String sb1 = String.valueOf((sumEvenIndexDigits(firstBarcodeNo)
                                + sumEvenIndexDigits(secondBarcodeNo)
                                + sumEvenIndexDigits(thirdBarcodeNo)) % 11);
                        // The first check value is the index-0/2/4… digit sums of all three codes,
                        // mod 11. Remainder 0 is written as A, 10 as B, and 1–9 as that digit; for
                        // example, a total of 23 gives 1 and a total of 22 gives A.
                        if ("0".equals(sb1)) {
                            sb1 = "A";
                        } else if ("10".equals(sb1)) {
                            sb1 = "B";
                        }

                        // 驗算碼SB2
                        String sb2 = String.valueOf((sumOddIndexDigits(firstBarcodeNo)
                                + sumOddIndexDigits(secondBarcodeNo)
                                + sumOddIndexDigits(thirdBarcodeNo)) % 11);
                        // Same rule over the odd indices, but remainder 0 becomes X and 10 becomes
                        // Y.
                        if ("0".equals(sb2)) {
                            sb2 = "X";
                        } else if ("10".equals(sb2)) {
                            sb2 = "Y";
                        }

                        // Both scanned check characters must equal the computed ones.
                        if (!sbuv1.equals(sb1) || !sbuv2.equals(sb2)) {
                            isValid = false;
                        }
                        if (isValid) {
                            // 實際繳回保費金額
                            int money = Integer.valueOf(barcode.substring(6, barcode.length()));
                            // The amount is the last nine characters read as an integer, e.g.
                            // "000012345" gives 12345. Anything above 50000 leaves through
                            // ExpiredBillActivity without the expired extra.
                            if (money > maxMoney) {
                                // 超過繳費上限
                                Intent intent = new Intent(BarcodeScanActivity.this, ExpiredBillActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                // 第3條 條碼正確
                                thirdBarcode = barcode;
                                // All three raw codes are passed on comma-separated, before any
                                // letter replacement.
                                String barcodes = firstBarcode + "," + secondBarcode + "," + thirdBarcode;
                                Intent intent = new Intent(getActivity(), PaymentConfirmActivity.class);
                                intent.putExtra("money", String.valueOf(money));
                                intent.putExtra("barcode", barcodes);
                                // Request code 12 is matched in onActivityResult. scanBusy stays
                                // set, so no further scan is handled while confirmation is open.
                                getActivity().startActivityForResult(intent, 12);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }
                    // A bad prefix or check character shows the same retry-or-leave dialog as an
                    // invalid first code, labelled with step 3.
                    if (!isValid) {
                        final View currentStepView = BarcodeScanActivity.this.currentStepView;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String message = getString(R.string.msg_barcode_scan_invalid, stepLabel(currentStepView));
                                final MessageDialog dialog = new MessageDialog(BarcodeScanActivity.this, message);
                                AppUtil.getInstance();
                                dialog.confirmButton.setText("重新掃描");
                                AppUtil.getInstance();
                                dialog.cancelButton.setText("離開");
                                dialog.listener = new BaseDialog.BaseDialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                        setScanStatus(currentStepView);
                                        scanBusy = false;
                                    }

                                    @Override
                                    public void onCancel2() {
                                        BarcodeScanActivity.this.finish();
                                        BarcodeScanActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                };
                                dialog.show();
                            }
                        });
                    }
                }
            } else {
                // Texts of any other length are ignored and scanning continues.
                scanBusy = false;
            }
        } catch (Exception ex) {
            // Any exception, such as a NumberFormatException from a non-numeric field, is reported
            // and scanning resumes without changing the stored codes.
            AppUtil.reportException(ex);
            scanBusy = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whether the confirmation screen returns OK or canceled, this scan screen closes; other
        // result codes leave it open.
        switch (requestCode) {
            case 12:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getActivity().finish();
                        break;
                    case Activity.RESULT_CANCELED:
                        getActivity().finish();
                        break;
                }
                break;
        }
    }
}
