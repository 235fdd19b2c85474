/*
 * Fills the timeline row layout from a TransactionRow: trader name, amount, creation date, an
 * identify badge, greyed and struck-out text for inactive states, and direction icons. The Row
 * passed in must be a TransactionRow, because it is cast without a check.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.Row;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransactionRowView2 extends BaseRowView {
	public TransactionRowView2(Context context, Row row) {
		super(context, R.layout.timeline_transaction_row, row);

		TextView traderName = (TextView) rootLayout.findViewById(R.id.trader_name);
		TextView pricedollar = (TextView) rootLayout.findViewById(R.id.money_dollar);
		TextView date = (TextView) rootLayout.findViewById(R.id.created_date);
		ImageView iconLeft = (ImageView) rootLayout.findViewById(R.id.icon_left);
		ImageView iconRight = (ImageView) rootLayout.findViewById(R.id.icon_right);
		LinearLayout pic = (LinearLayout) rootLayout.findViewById(R.id.pch_trans_identify);

		TransactionRow transactionRow = (TransactionRow) getRow();

		traderName.setText(transactionRow.getTraderNameOrAccount());
		// Purpose "11" shows the payment amount. Every other purpose shows the general amount.
		if("11".equals(transactionRow.getPurpose())) {
			pricedollar.setText(transactionRow.getPaymentMoneyDollar());
        }
        else {
		    pricedollar.setText(transactionRow.getMoneyDollar());
        }

		date.setText(transactionRow.getCreatedDateText());

		// The badge is only ever made visible here, for created or paid rows that have not
		// expired. Otherwise it keeps the layout's default visibility.
		if((transactionRow.isCreated() == true && (transactionRow.isExpired() == false)) ||
				((transactionRow.isPaied() == true && (transactionRow.isExpired() == false)))){
			pic.setVisibility(View.VISIBLE);
		}

		//如果是canceled或者reject的話灰色字體，並加上中線給使用者知道該transaction已失效
		if((transactionRow.isCanceled() == true) || (transactionRow.isReject() == true) ||
				(transactionRow.isExpired() == true) || (transactionRow.isRefunded()== true)) {
			// Expired and refunded rows get the same treatment. Only the amount is struck through;
			// the name and date are just greyed.
			traderName.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.light_grey_color));
			pricedollar.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.light_grey_color));
			pricedollar.setPaintFlags(pricedollar.getPaintFlags() |
					Paint.STRIKE_THRU_TEXT_FLAG);
			date.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.light_grey_color));
		}

		// Paying to or receiving from someone shows the minus and expense icons. Paying from or
		// receiving to shows plus and revenue. A row of none of these types keeps the layout's
		// icons.
		if(transactionRow.isPaymentToType() || transactionRow.isReceiveFromType()) {
			iconLeft.setImageResource(R.drawable.ic_tradelist_minus);
			iconRight.setImageResource(R.drawable.ic_tradelist_expenses);
		}
		else if(transactionRow.isPaymentFromType() || transactionRow.isReceiveToType()) {
			iconLeft.setImageResource(R.drawable.ic_tradelist_plus);
			iconRight.setImageResource(R.drawable.ic_tradelist_revenue);
		}
	}
}
