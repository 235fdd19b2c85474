/*
 * Shows a payment QR code built from the intent's payment code and keeps it current. Each
 * refreshBarcode call generates a new barcode row, BarcodeBitmapTask renders it off the UI thread,
 * and its completion starts a fresh five-minute BarcodeExpiryTimer. repeatCount counts successful
 * generations. After three, the user is sent to re-enter the payment password instead of getting
 * another barcode. Local broadcasts either trigger a refresh or switch to the expired view. The
 * destroyed flag, set in onDestroy, stops late timer callbacks and finished tasks from starting a
 * new timer.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

import tw.com.quavazo.android.pi.rows.PaybarcodeRow;

public class PaymentBarcodeActivity extends BaseActivity {
    private BarcodeUpdateReceiver updateReceiver;
    private String paymentCode;
    /**
     * Package-private because BarcodeExpiryTimer writes the countdown into it.
     */
    TextView countdownText;
    private ImageView barcodeImage;
    private BottomButtonBar refreshButton;
    private LinearLayout loadingLayout;
    private RelativeLayout expiredLayout;
    private LinearLayout expiredButtonLayout;
    private TextView loadingText;
    private BottomButtonBar closeButton;
    /**
     * Replaced after each rendered barcode, and the old one is cancelled first, so only one timer
     * counts down.
     */
    CountDownTimer countDownTimer;
    private String partner;

    /**
     * Read by BarcodeExpiryTimer and BarcodeBitmapTask to choose between refreshing and the
     * recharge dialog.
     */
    int repeatCount = 0;
    boolean destroyed = false;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super so the value is in place during BaseActivity's onCreate.
        themeResId = R.string.screen_payment_barcode;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_barcode);
        setToolbarTitle("付款碼");
        setupToolbar();
        partner = getIntent().getStringExtra("partner");

        paymentCode = getIntent().getStringExtra("payment_code");
        // Without a payment code, the user is sent to GovAuthActivity to obtain one.
        if (paymentCode == null) {
            Intent toPayCodePasswd = new Intent(this, GovAuthActivity.class);
            this.finish();
            this.startActivity(toPayCodePasswd);
        }

        countdownText = (TextView) findViewById(R.id.countdown_text);
        barcodeImage = (ImageView) findViewById(R.id.barcode);

        refreshButton = (BottomButtonBar) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBarcode();
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        expiredLayout = (RelativeLayout) findViewById(R.id.expired_layout);
        expiredButtonLayout = (LinearLayout) findViewById(R.id.expired_button_layout);

        loadingText = (TextView) findViewById(R.id.loading_text);

        closeButton = (BottomButtonBar) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered once here and unregistered in onDestroy.
        if (updateReceiver == null) {
            updateReceiver = new BarcodeUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_UPDATE");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_NOT_CONNECT");
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(updateReceiver, filter);
        }
        // On success this shows the first barcode, so repeatCount becomes 1.
        refreshBarcode();

        // Asks for full window brightness. Any exception is only logged, so onCreate still
        // completes.
        try {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } catch (Exception e) {
            AppUtil.logError(e.toString());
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

    @Override
    protected void onDestroy() {
        // Set first, so a timer or task callback that is already queued sees it and does not start
        // a new timer.
        destroyed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;

        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * enqueuePaybarcodeRefresh runs on every call, whatever the outcome. A null row shows the
     * expired view without counting. Successes raise repeatCount to 1, 2 and 3, each showing a
     * barcode. The fourth raises it to 4 and opens the recharge dialog instead.
     */
    final void refreshBarcode() {
        PaybarcodeRow barcode = PaybarcodeGenerator.getInstance().generatePaybarcode(paymentCode);
        BalanceHelper.enqueuePaybarcodeRefresh(this);

        if (barcode == null) {
            showExpired();
        } else {
            repeatCount ++;

            if (repeatCount > 3) {
                showRechargeDialog();
            } else {
                showBarcode(barcode);
            }
        }

    }

    /**
     * Cancels the timer so it cannot later overwrite "00:00" or open its expiry dialog, then
     * switches from the loading views to the expired views.
     */
    private void showExpired() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countdownText.setText("00:00");
        loadingLayout.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        expiredLayout.setVisibility(View.VISIBLE);
        expiredButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming closes this screen and opens GovAuthActivity. The partner extra is forwarded only
     * for one specific partner value.
     */
    final void showRechargeDialog() {
        ConfirmDialog dialog = new ConfirmDialog(PaymentBarcodeActivity.this
                , "請輸入支付密碼取得新條碼");
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.confirmListener = new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onConfirm() {
                Intent toPayCodePasswd = new Intent(PaymentBarcodeActivity.this, GovAuthActivity.class);
                if (partner != null && partner.equals("heysong")) {
                    toPayCodePasswd.putExtra("partner", "heysong");
                }

                PaymentBarcodeActivity.this.finish();
                PaymentBarcodeActivity.this.startActivity(toPayCodePasswd);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        };
        dialog.show();
        return;
    }

    /**
     * Switches back from the expired views to the loading views and renders the bitmap off the UI
     * thread.
     */
    private void showBarcode(PaybarcodeRow barcode) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        expiredLayout.setVisibility(View.GONE);
        expiredButtonLayout.setVisibility(View.GONE);

        new BarcodeBitmapTask()
                .execute(barcode);
    }

    final class BarcodeBitmapTask extends AsyncTask<PaybarcodeRow, Void, Bitmap[]> {
        @Override
        protected Bitmap[] doInBackground(PaybarcodeRow... barcodes) {
            return encodeQrCodes(barcodes);
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // A null result leaves the previous image and the timer state unchanged.
            if (bitmaps != null) {
                barcodeImage.setImageBitmap(bitmaps[0]);
                // The toast appears only from the second barcode onward, not for the first one
                // shown.
                if (repeatCount > 1) Toast.makeText(PaymentBarcodeActivity.this, "條碼已更新", Toast.LENGTH_SHORT).show();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
                // Without this check, a render that finishes after onDestroy would start a timer
                // for a destroyed activity.
                if (!destroyed) {
                    countDownTimer = new BarcodeExpiryTimer(PaymentBarcodeActivity.this);
                    countDownTimer.start();
                }
            }
        }

        private int backgroundColor = Color.WHITE;
        private int foregroundColor = Color.BLACK;
        /**
         * This 1200 by 1200 size is used unless the screen is small, which uses 320 by 320.
         */
        private int width = 1200;
        private int height = 1200;

        private Bitmap[] encodeQrCodes(PaybarcodeRow... barcodes) {
            try {
                // Exactly one non-null row is required. Anything else renders nothing.
                if (barcodes.length != 1 || barcodes[0] == null) return null;
                final PaybarcodeRow rateLimit = barcodes[0];
                DisplayMetrics dm = new DisplayMetrics();
                PaymentBarcodeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                boolean hasSmallScreen = DisplayDensity.isSmallScreen(dm);

                // The QR content is the row's serial followed directly by its validation string.
                Bitmap[] bitmaps = !hasSmallScreen ? new Bitmap[]{
                        BarcodeEncoder.encode(rateLimit.getSerial()+rateLimit.getValidation(), BarcodeFormat.QR_CODE, width, height, BarcodeEncoder.ENCODE_HINTS)
                } : new Bitmap[]{
                        BarcodeEncoder.encode(rateLimit.getSerial()+rateLimit.getValidation(), BarcodeFormat.QR_CODE, 320, 320, BarcodeEncoder.ENCODE_HINTS)
                };
                return bitmaps;
            } catch (Exception e) {
                AppUtil.reportException(e);
                return null;
            }
        }
    }

    /**
     * The update action triggers a new barcode, and the not-connected action shows the expired
     * view. Other actions are ignored.
     */
    public final class BarcodeUpdateReceiver extends BroadcastReceiver {
        private PaymentBarcodeActivity activity = PaymentBarcodeActivity.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_UPDATE".equals(intent.getAction())) {
                activity.refreshBarcode();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_NOT_CONNECT".equals(intent.getAction())) {
                activity.showExpired();
            }

        }
    }
}
