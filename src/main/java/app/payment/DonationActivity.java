/*
 * Reads a TransactionRow from the launching intent and, for non-store donations, takes the purpose
 * from a picker; store donations get a fixed purpose. Payment is started as request 207. The form
 * closes with result 1000 when that request returns 1000 or the user confirms the confirm dialog.
 * It closes with 1100 when a local donation_complete broadcast arrives. The receiver is registered
 * in onCreate and unregistered on receipt or in onDestroy, whichever comes first.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Donation form that collects the purpose and message. It then hands the transaction to
 * ParkingFeePaymentActivity and passes its outcome back to the caller.
 */
public class DonationActivity extends BaseActivity {
    /**
     * Taken from the intent in onCreate, then given its purpose and message in place before being
     * passed on.
     */
    private TransactionRow transaction;
    private BottomButtonBar confirmButton;
    private BottomButtonBar submitButton;
    private PurposeSelectView purposeSpinner;
    private CommentInputView messageInput;
    private LinearLayout donationLayout;
    /**
     * Tracks registration so that onCreate, onReceive and onDestroy never register twice or
     * unregister a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (DonationActivity.this.receiverRegistered) {
                LocalBroadcastManager.getInstance(DonationActivity.this).unregisterReceiver(DonationActivity.this.completionReceiver);
                DonationActivity.this.receiverRegistered = false;
            }
            // 1100 is the result code for a completion reported through the broadcast.
            DonationActivity.this.setResult(1100);
            DonationActivity.this.finish();
        }
    };
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Store donations may go ahead with an empty message. Any other donation needs a
            // message; without one, only the hint colour changes.
            if (DonationActivity.this.transaction.isDonateStore() || !DonationActivity.this.messageInput.messageInput.getText().toString().isEmpty()) {
                if (!DonationActivity.this.transaction.isDonateStore()) {
                    // Only non-store donations take the purpose from the picker. Store donations
                    // keep the "10" set in onCreate.
                    DonationActivity.this.transaction.setPurpose(DonationActivity.this.purposeSpinner.purposeCode);
                }
                DonationActivity.this.transaction.setMessage(DonationActivity.this.messageInput.messageInput.getText().toString());
                DonationActivity.this.startDonation();
                return;
            }
            DonationActivity.this.messageInput.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.fount_base_indicator));
        }
    };
    private View.OnClickListener confirmListener = new ConfirmClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme id is set before super.onCreate runs.
        this.themeResId = R.style.AppTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_form);
        hideActionButton();
        // The extra key is spelled "transacation" and must match the caller's key exactly. If the
        // extra is missing, transaction is null and the isDonateStore call below throws.
        this.transaction = (TransactionRow) getIntent().getSerializableExtra("transacation");
        this.confirmButton = (BottomButtonBar) findViewById(R.id.donation_confirm_button);
        this.confirmButton.setOnClickListener(this.confirmListener);
        this.submitButton = (BottomButtonBar) findViewById(R.id.donation_submit_button);
        this.submitButton.setOnClickListener(this.submitListener);
        this.purposeSpinner = (PurposeSelectView) findViewById(R.id.category_select_view);
        this.messageInput = (CommentInputView) findViewById(R.id.comment_input);
        this.donationLayout = (LinearLayout) findViewById(R.id.invoice_info_layout);
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("donation_complete");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.completionReceiver, filter);
            this.receiverRegistered = true;
        }
        // Store donations show the extra info layout, hide the purpose picker, fix the purpose to
        // "10" and give the message field its own hint texts.
        if (this.transaction.isDonateStore()) {
            this.donationLayout.setVisibility(View.VISIBLE);
            this.purposeSpinner.setVisibility(View.GONE);
            this.transaction.setPurpose("10");
            AppUtil.getInstance();
            this.messageInput.setHintMessage("(\u975e\u5fc5\u586b) \u5982\u9700\u7d22\u53d6\u6536\u64da\uff0c\u624d\u8981\u586b\u5beb\u6536\u4ef6\u5730\u5740\u3001\u6536\u4ef6\u4eba\u53ca\u6536\u64da\u62ac\u982d\u7b49\u8cc7\u8a0a\uff0c\u4e26\u7531\u53d7\u8d08\u55ae\u4f4d\u5bc4\u51fa\u6536\u64da\u7d66\u60a8\u3002\u4e0d\u9818\u6536\u64da\u5247\u514d\u586b\uff0c\u4e00\u540c\u74b0\u4fdd\u611b\u5730\u7403\uff01");
            AppUtil.getInstance();
            this.messageInput.setIndicatorHintMessage("(\u975e\u5fc5\u586b) \u5982\u9700\u7d22\u53d6\u6536\u64da\uff0c\u624d\u8981\u586b\u5beb\u6536\u4ef6\u5730\u5740\u3001\u6536\u4ef6\u4eba\u53ca\u6536\u64da\u62ac\u982d\u7b49\u8cc7\u8a0a\uff0c\u4e26\u7531\u53d7\u8d08\u55ae\u4f4d\u5bc4\u51fa\u6536\u64da\u7d66\u60a8\u3002\u4e0d\u9818\u6536\u64da\u5247\u514d\u586b\uff0c\u4e00\u540c\u74b0\u4fdd\u611b\u5730\u7403\uff01");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the message kept in the transaction, for example on return from
        // ParkingFeePaymentActivity.
        if (!this.transaction.getMessage().isEmpty()) {
            this.messageInput.setMessage(this.transaction.getMessage());
            this.messageInput.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing here calls setResult, so unless a result was set earlier the caller receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onReceive has not already done so.
        if (this.receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.completionReceiver);
            this.receiverRegistered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 119 returning RESULT_OK with data starts the payment again with the current
            // transaction. Without data, nothing happens.
            case 119:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            startDonation();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // 207 is the request made by startDonation. Only result 1000 is passed on, and it
            // closes this form; any other result leaves the form open.
            case 207:
                switch (resultCode) {
                    case 1000:
                        setResult(resultCode);
                        finish();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Launches the payment screen with the transaction under "txn" and the source "donation". Its
     * result comes back to onActivityResult as request 207.
     */
    private void startDonation() {
        Intent intent = new Intent(this, ParkingFeePaymentActivity.class);
        intent.putExtra("source", "donation");
        intent.putExtra("txn", this.transaction);
        startActivityForResult(intent, 207);
        overridePendingTransition(R.anim.slide_in_from_right_activity, R.anim.slide_out_to_left_activity);
    }

    /**
     * Shows a confirmation dialog. Confirming closes the form with result 1000, the same code
     * forwarded from request 207; cancelling does nothing.
     */
    static final class ConfirmClickListener implements View.OnClickListener, MessageDialog.ConfirmListener {
        private DonationActivity activity;

        ConfirmClickListener(DonationActivity a) {
            this.activity = a;
        }

        @Override
        public final void onClick(View v) {
            MessageDialog dialog = new MessageDialog(this.activity, R.style.LightDialog);
            AppUtil.getInstance();
            dialog.confirmButton.setText("確定");
            dialog.listener = this;
            dialog.show();
        }

        @Override
        public final void onConfirm() {
            this.activity.setResult(1000);
            this.activity.finish();
        }

        @Override
        public final void onCancel2() {
        }
    }
}
