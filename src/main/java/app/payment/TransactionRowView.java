/*
 * Builds one list row for a card payment, filling the listitem_list_transaction layout from a
 * TransactionRow: card icon, trader with amount, fee, a card label with the last four digits, and
 * the paid date.
 */
package app.payment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.Row;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransactionRowView extends BaseRowView
{
    public TransactionRowView(Context context, Row row)
    {
        super(context, R.layout.listitem_list_transaction, row);
        TextView traderText = (TextView) rootLayout.findViewById(R.id.transaction_list_item_trader_text);
        TextView feeText = (TextView) rootLayout.findViewById(R.id.transaction_list_item_fee_text);
        ImageView cardIcon = (ImageView) rootLayout.findViewById(R.id.transaction_list_item_icon_image);
        TextView cardLabel = (TextView) rootLayout.findViewById(R.id.transaction_list_item_label_text);
        TextView dateText = (TextView) rootLayout.findViewById(R.id.transaction_list_item_date_text);

        // The row from getRow must be a TransactionRow, or this cast throws ClassCastException.
        TransactionRow transactionRow = (TransactionRow) getRow();
        cardIcon.setImageResource(transactionRow.getCard().getCardTypeSmallImage());
        // Trader name (or account) and amount share one text view, separated by a space.
        traderText.setText(transactionRow.getTraderNameOrAccount() + " " + transactionRow.getMoneyDollar());
        feeText.setText(transactionRow.getFeeDollar());
        cardLabel.setText("付款-信用卡 " + transactionRow.getCardLast4Code());
        dateText.setText(transactionRow.getPaidDateText());
    }
}
