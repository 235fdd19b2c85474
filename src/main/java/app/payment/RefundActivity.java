/*
 * First refund screen. It loads the transaction named by the "txn_id" extra and shows its trader
 * name or account in a read-only field. On the button tap it passes the id and the typed refund
 * message to RefundActivity2, then finishes with a slide transition.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public class RefundActivity extends BaseActivity {
    private FormInputView traderNameLabel;
    private CommentInputView refundForm;
    private BottomButtonBar refundButton;
    private TransactionRow transaction;
    private String transactionId;

    private View.OnClickListener refundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message is stored on the loaded row and also sent as an extra, because only the
            // id and the message travel to the next screen.
            transaction.setRefundMessage(refundForm.messageInput.getText().toString());
            final Intent intent = new Intent(RefundActivity.this, RefundActivity2.class);
            intent.putExtra("txn_id", transactionId);
            intent.putExtra("refund_message", refundForm.messageInput.getText().toString());
            startActivity(intent);
            finish();
            // Called after finish so that the slide animation replaces the default transition.
            overridePendingTransition(R.anim.dynamic_right_enter, R.anim.dynamic_slide_out_left);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the theme is already in place when the base activity
        // runs.
        themeResId = R.style.D1Theme;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund);

        showTextTitle("退款");

        refundButton = (BottomButtonBar) findViewById(R.id.buttonRefund);
        refundButton.setOnClickListener(refundClickListener);

        traderNameLabel = (FormInputView) findViewById(R.id.traderNameLabel);
        // Focus suppression together with a disabled EditText keeps the trader name display-only.
        traderNameLabel.suppressFocus = true;
        traderNameLabel.editText.setEnabled(false);
        refundForm = (CommentInputView) findViewById(R.id.refundForm);

        final Intent intent = this.getIntent();
        this.transactionId = intent.getStringExtra("txn_id");

        TransactionDao.getInstance();
        // The result is used without a null check, so the id must match a stored transaction.
        transaction = TransactionDao.findById(this.transactionId);

        traderNameLabel.setText(this.transaction.getTraderNameOrAccount());
    }
}
