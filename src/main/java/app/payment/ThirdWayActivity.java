/*
 * Shows the amount and transaction number of a third-party payment order held in thirdWayInfo and
 * offers two actions: leaving the order or paying. Paying goes straight to PaymentActivity2 when
 * an enabled credit card exists. Otherwise the user is asked to add a card, and a successful
 * return from AddCreditCardActivity also continues to PaymentActivity2 with the same order.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.quavazo.android.pi.R;

public class ThirdWayActivity extends BaseActivity implements OnNavigationListener {
    private MoneyInputView moneyView;
    private TextView providerNameText, moneyText;
    private BottomButtonBar exitButton, addCardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_third_way;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_third_way);
        initToolbar();
        initCloseNavigation();

        moneyView = (MoneyInputView) findViewById(R.id.money_view);
        providerNameText = (TextView) findViewById(R.id.provider_name_text);
        moneyText = (TextView) findViewById(R.id.money_text);
        exitButton = (BottomButtonBar) findViewById(R.id.exit_button);
        addCardButton = (BottomButtonBar) findViewById(R.id.add_card_button);

        // When thirdWayInfo is null, neither button gets a listener and only a toast is shown.
        if (thirdWayInfo != null) {
            // The amount goes to the money view and also into moneyText with a dollar prefix, so
            // 350 shows as "$350".
            moneyView.setPureMoney(thirdWayInfo.money);
            // providerNameText is filled with the transaction number.
            providerNameText.setText(thirdWayInfo.transactionNo);
            moneyText.setText("$" + Integer.toString(thirdWayInfo.money));

            // PaymentController asks before leaving: the exit button opens a dialog whose confirm
            // finishes the activity and whose cancel does nothing.
            final class PaymentController implements View.OnClickListener, BaseDialogCallback {
                private ThirdWayActivity activity;

                PaymentController(ThirdWayActivity thirdWayActivity) {
                    this.activity = thirdWayActivity;
                }

                @Override
                public final void onClick(View view) {
                    MessageDialog confirmDialog = new MessageDialog(activity, R.string.exit_order_process);
                    confirmDialog.cancelButton.setText("取消");
                    confirmDialog.confirmButton.setText("確定");
                    confirmDialog.listener = this;
                    confirmDialog.show();
                }

                @Override
                public final void onCancel2() {

                }

                @Override
                public final void onConfirm() {
                    activity.finish();
                }
            }

            exitButton.setOnClickListener(new PaymentController(this));
            final class CardAddClickListener implements View.OnClickListener, BaseDialogCallback {
                private ThirdWayActivity activity;

                CardAddClickListener(ThirdWayActivity thirdWayActivity) {
                    this.activity = thirdWayActivity;
                }

                @Override
                public final void onClick(View view) {
                    // The getInstance result is not used; hasEnabledCard is called statically.
                    CreditCardRepository.getInstance();
                    if (CreditCardRepository.hasEnabledCard()) {
                        Intent intent = new Intent(activity, PaymentActivity2.class);
                        // The same order info is passed on, so the payment screen works on this
                        // order.
                        intent.putExtra("third_way_info", activity.thirdWayInfo);
                        activity.startActivity(intent);
                        return;
                    }
                    MessageDialog confirmDialog = new MessageDialog(activity, R.string.card_not_found);
                    confirmDialog.cancelButton.setText("離開");
                    confirmDialog.confirmButton.setText("立即新增");
                    confirmDialog.listener = this;
                    confirmDialog.show();
                }

                @Override
                public final void onCancel2() {

                }

                @Override
                public final void onConfirm() {
                    Intent intent = new Intent(activity, AddCreditCardActivity.class);
                    // Request code 128 is the value onActivityResult matches to continue after a
                    // card is added.
                    activity.startActivityForResult(intent, 128);
                    activity.overridePendingTransition(R.anim.activity_other_scale_in, R.anim.activity_other_slide_out_right);
                }
            }

            addCardButton.setOnClickListener(new CardAddClickListener(this));

            return;
        }

        Toast.makeText(this, "資料發生不可預期的錯誤 !!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent paramIntent) {
        // Only request 128 with RESULT_OK opens the payment screen; a cancelled or failed add
        // leaves the user on this screen.
        switch (i) {
            case 128: {
                switch (i2) {
                    case Activity.RESULT_OK: {
                        final Intent intent = new Intent(this, PaymentActivity2.class);
                        intent.putExtra("third_way_info", thirdWayInfo);
                        startActivity(intent);
                        break;
                    }
                }
                break;
            }
        }
    }
}
