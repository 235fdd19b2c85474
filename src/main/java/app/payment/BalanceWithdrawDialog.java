/*
 * Builds a full-width dialog for confirming a balance withdrawal. An AmountInputView is loaded
 * with the row's amount, limit and fixed fee. The bank name is cut to fit beside its icon and last
 * four digits. That layout waits for a posted Runnable because it needs the content's width, which
 * is known only after layout.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

final public class BalanceWithdrawDialog extends BaseDialog
{
    final LinearLayout contentLayout3;
    final TextView last4Text;
    final TextView bankNameText;
    final ImageView iconView;
    private final AmountInputView keyboard;

    public BalanceWithdrawDialog(Context context, final BalanceWithdrawRow withdrawRow, int maxMoney) {

        super(context);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        // The width fills the screen and the height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentLayout3 = (LinearLayout)inflater.inflate(R.layout.dialog_balance_withdraw, null);
        keyboard = (AmountInputView)contentLayout3.findViewById(R.id.withdraw_keyboard);
        last4Text = (TextView)contentLayout3.findViewById(R.id.bank_no_text);
        bankNameText = (TextView)contentLayout3.findViewById(R.id.bank_name_text);
        iconView = contentLayout3.findViewById(R.id.bank_image);

        // Set before setMoney because setMoney ignores amounts above the limit, which is 1000
        // until changed.
        keyboard.setMaxMoney(maxMoney);
        keyboard.setMoney(withdrawRow.getMoney());

        AppUtil.getInstance();
        keyboard.setViewFeeDescriptionText("手續費");
        // With a fixed fee the view shows this fee instead of the computed percentage and makes
        // the fee row visible.
        keyboard.setFixedFee(withdrawRow.getFee());

        new SimpleDateFormat("M/dd").format(withdrawRow.getEstimatedCarryAt());
        last4Text.setText("..." + withdrawRow.getBankNoLast4Code());

        // Posting defers the work until after layout, so getWidth returns the real width instead
        // of 0.
        contentLayout3.post(new Runnable() {
            @Override
            public void run() {
                BankRowRepository.getInstance();
                BalanceBankRow bankRow =
                        BankRowRepository.getById(withdrawRow.getBalanceBankId());


                // Without a bank name, the name is blanked and the digits lose their "..." prefix.
                if(bankRow.getBankName() == null || bankRow.getBankName().equals("") ) {

                    bankNameText.setText(" ");
                    last4Text.setText(withdrawRow.getBankNoLast4Code());
                }
                else{

                    BalanceWithdrawDialog dialog = BalanceWithdrawDialog.this;
                    Context context = dialog.getContext();

                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    windowManager.getDefaultDisplay().getMetrics(dm);

                    int bankNamePadding = (int)(54 * DeviceMetricsUtil.density);
                    // Width left for the name; at density 2 the padding is 108px, so a 1000px
                    // layout leaves 892px before the other measured widths are subtracted.
                    float contentWidth = contentLayout3.getWidth() - bankNamePadding;

                    // measure(0, 0) passes UNSPECIFIED specs, so each measured width is the view's
                    // natural size for its current content.
                    bankNameText.measure(0, 0);
                    float bankNameWidth = bankNameText.getMeasuredWidth();

                    last4Text.measure(0, 0);
                    float last4Width = last4Text.getMeasuredWidth();

                    iconView.measure(0, 0);
                    float iconWidth = iconView.getMeasuredWidth();

                    float calculateWidth = contentWidth - bankNameWidth - iconWidth - last4Width;

                    int bankPaintIdx = 0;
                    Paint bankPaint = bankNameText.getPaint();
                    bankPaint.setSubpixelText(true);

                    // breakText returns how many leading characters fit in calculateWidth, and the
                    // name is cut to that count.
                    bankPaintIdx = bankPaint.breakText(bankRow.getBankName(), 0, bankRow.getBankName().length(), true , calculateWidth, null);
                    String newString = bankRow.getBankName().substring(0,bankPaintIdx);

                    // When the whole name fits or nothing fits, the digits are replaced by the
                    // bank row's own last-four code, without the "..." prefix.
                    if (newString.length() == bankRow.getBankName().length() || bankPaintIdx == 0 || bankPaintIdx > bankRow.getBankName().length()) {
                        last4Text.setText(bankRow.getLast4Code());
                    }
                    bankNameText.setText(newString);
                }
            }
        });

        AppUtil.getInstance();
        confirmButton.setText("確認提領");

        rootLayout.addView(contentLayout3);
    }
}
