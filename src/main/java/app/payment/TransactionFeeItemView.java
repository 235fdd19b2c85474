/*
 * Row views for transaction fee entries, built on BaseRowView with the layout chosen by
 * constructor. The two-argument form only inflates its layout; the three-argument form also fills
 * title, fee, card, date and card-type image from the TransactionRow that the fee row points to.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.Row;
import tw.com.quavazo.android.pi.rows.TransactionFeeRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransactionFeeItemView extends BaseRowView {

    public TransactionFeeItemView(Context context, Row row) {
        super(context, R.layout.component_transaction_pchomepay2, row);
    }

    public TransactionFeeItemView(Context context, Row row, byte z) {
        super(context, R.layout.component_unsettle_transaction_fee_pchomepay, row);

        try {

            // The cast requires the row passed in to be a TransactionFeeRow; otherwise the catch
            // below reports it and the view stays unfilled.
            TransactionFeeRow transactionFeeRow = (TransactionFeeRow) this.getRow();

            TransactionDao.getInstance();
            // The linked transaction is found by the fee row's transaction id, and the following
            // text fields and the card image all read from it.
            TransactionRow transactionRow = TransactionDao.findById(transactionFeeRow.getTransactionId());

            ((TextView) rootLayout.findViewById(R.id.text_title)).setText(transactionRow.getTraderNameOrAccount() + " " + transactionRow.getMoneyDollar());

            ((TextView) rootLayout.findViewById(R.id.text_charge_amount)).setText(transactionFeeRow.getMoneyDollar());

            ((TextView) rootLayout.findViewById(R.id.text_price)).setText(transactionRow.getCardLast4Code() + " " + transactionRow.getCardAmountDollar());


            ((TextView) rootLayout.findViewById(R.id.text_settle_date)).setText(transactionRow.getPaidDateText());

            ((TextView) rootLayout.findViewById(R.id.text_settlement_payment_type)).setVisibility(View.VISIBLE);

            ((ImageView)rootLayout.findViewById(R.id.image_card_type)).setImageResource(transactionRow.getCard().getCardTypeSmallImage());

        } catch (Exception e) {
            // Any failure in the block, such as a failed cast or a missing transaction or card, is
            // reported and leaves the fields already set in place instead of propagating from the
            // constructor.
            AppUtil.reportException(e);
        }
    }
}
