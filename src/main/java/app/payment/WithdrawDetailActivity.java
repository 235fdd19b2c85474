/*
 * Screen showing one balance withdrawal. It looks up the withdrawal by the withdraw_id extra and
 * its bank row by the withdrawal's bank ID, then fills the id, amount, fee, date and status texts.
 * The bank name is trimmed to the room left on the line beside the last four account digits. The
 * bottom button closes the screen with a close animation.
 */
package app.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

public class WithdrawDetailActivity extends BaseActivity {

    //widget
    private TextView idText;
    private TextView moneyText;
    private TextView last4Text;
    private TextView bankNameText;
    private TextView dateText;
    private TextView statusText;
    private BottomButtonBar confirmButton;
    private TextView feeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the theme is already chosen when the base class setup
        // runs.
        this.themeResId = R.style.AppTheme_NoActionBar_White;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        setToolbarTitle("提領明細");

        initViews();

        Intent intent = getIntent();
        String whid = intent.getStringExtra("withdraw_id");
        BalanceWithdrawStore balanceWithdrawStore = BalanceWithdrawStore.getInstance();
        // The extra must name a stored withdrawal, because the result is used directly below.
        BalanceWithdrawRow balanceWithdrawRow = BalanceWithdrawStore.getById(whid);

        BankRowRepository repository = BankRowRepository.getInstance();
        BalanceBankRow bankRow = BankRowRepository.getById(balanceWithdrawRow.getBalanceBankId());

        idText = (TextView) findViewById(R.id.WithdrawDetail_idText);
        idText.setText(balanceWithdrawRow.getId());
        moneyText = (TextView) findViewById(R.id.WithdrawDetail_moneyText);
        moneyText.setText(balanceWithdrawRow.getMoneyDollar());
        feeText = (TextView) findViewById(R.id.WithdrawDetail_feeText);
        feeText.setText(balanceWithdrawRow.getFeeDollar());
        last4Text = (TextView) findViewById(R.id.WithdrawDetail_last4Text);
        bankNameText = (TextView) findViewById(R.id.BankRow_bankNameText);
        // With no bank row, the last-4 and bank-name views keep their layout text.
        if (bankRow != null) {
            last4Text.setText("..." + bankRow.getLast4Code());

            // Cleared first, so the measurement below covers the view without any name text.
            bankNameText.setText("");
            if(bankRow.getBankName() == null || bankRow.getBankName().equals(""))
            {
                bankNameText.setVisibility(View.INVISIBLE);
                // With no bank name, the digits are shown without the "..." prefix.
                last4Text.setText(bankRow.getLast4Code());
            }
            else
            {
                // cut the bank name to the width left beside the last-4 digits
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;

                float paddingPx = 54f * DisplayDensity.density;
                // Example: a screen 1080 px wide at density 3 gives 1080 - 162 = 918 px, from
                // which the two measured view widths are then subtracted to get the width left for
                // the name.
                float textMaxWidth = screenWidth - ((int) paddingPx);
                bankNameText.measure(0, 0);
                float bankNameWidth = bankNameText.getMeasuredWidth();
                last4Text.measure(0, 0);
                float last4CodeWidth = last4Text.getMeasuredWidth();
                textMaxWidth = textMaxWidth - bankNameWidth - last4CodeWidth;
                Paint bankTextPaint = bankNameText.getPaint();
                bankTextPaint.setSubpixelText(true);
                // breakText returns how many leading characters fit in that width; for example, if
                // 6 characters of a 10-character name fit, pos is 6 and t holds the first 6
                // characters.
                int pos = bankTextPaint.breakText(bankRow.getBankName(), 0, bankRow.getBankName().length(), true, textMaxWidth, null);
                String t = bankRow.getBankName().substring(0, pos);
                // shrink is true only when the name was cut and at least one character fits. In
                // that case the "..." before the digits stays; otherwise the digits show alone.
                boolean shrink = (t.length() != bankRow.getBankName().length()) && (pos != 0) && (pos <= bankRow.getBankName().length());
                if (!shrink) {
                    last4Text.setText(bankRow.getLast4Code());
                }
                bankNameText.setText(t);
            }

        }
        dateText = (TextView) findViewById(R.id.WithdrawDetail_dateText);
        dateText.setText(balanceWithdrawRow.getCreatedDateTimeText());
        statusText = (TextView) findViewById(R.id.WithdrawDetail_statusText);
        statusText.setText(balanceWithdrawRow.getStatusText());
        confirmButton = (BottomButtonBar) findViewById(R.id.WithdrawDetail_confirmButton);
        confirmButton.setOnClickListener(closeListener);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WithdrawDetailActivity.this.finish();
            // Called right after finish so that the close animation replaces the default exit
            // transition.
            WithdrawDetailActivity.this.overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
        }
    };
}
