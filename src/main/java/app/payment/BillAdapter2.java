/*
 * RecyclerView adapter that shows a list of bill rows, each with a title, an amount, a date with
 * its label and a checkbox image. onCreateViewHolder inflates the row layout into a
 * BillViewHolder, which looks up its views once and reports clicks by adapter position to the
 * listener. onBindViewHolder formats one row's fields into those views and reads the checkbox
 * state from isSelected in SelectableAdapter. The list passed to the constructor is kept as is and
 * is read by both binding and getItemCount.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiTelecomBillRow;

public final class BillAdapter2 extends SelectableAdapter {

    /**
     * Listener for clicks on the holders of this adapter.
     */
    OnItemClickListener clickListener;
    private Context context;
    private List<KgiTelecomBillRow> rows;
    /**
     * Groups thousands and drops decimals, so 12345 becomes "12,345".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#,##0");
    /**
     * Parses the deadline as an eight-digit year, month and day; dateFormat below writes the same
     * date back with slashes.
     */
    private DateFormat dateParseFormat = new SimpleDateFormat("yyyyMMdd");
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public BillAdapter2(Context context, List<KgiTelecomBillRow> rows, OnItemClickListener clickListener) {
        this.rows = rows;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new BillViewHolder(inflater.inflate(R.layout.row_fetch_bill, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates BillViewHolder instances.
        BillViewHolder billViewHolder = (BillViewHolder) viewHolder;
        // Any exception stops the remaining setters for this row, so a recycled holder keeps the
        // previous row's text in the views that were not reached.
        try {
            KgiTelecomBillRow row = this.rows.get(i);
            String bill_date = row.getBill_date();
            if (bill_date != null) {
                // Five characters are read as a three-digit year and a two-digit month, so "11305"
                // gives year 113 and month "05".
                if (bill_date.length() == 5) {
                    int year = Integer.parseInt(bill_date.substring(0, 3));
                    String month = bill_date.substring(3, 5);
                    billViewHolder.statementTitle.setText(year + " 年 " + month + " 月繳費帳單");
                } else if (bill_date.length() == 8) {
                    int year = Integer.parseInt(bill_date.substring(0, 4));
                    String month = bill_date.substring(4, 6);
                    billViewHolder.statementTitle.setText(year + " 年 " + month + " 月繳費帳單");
                }
            } else {
                billViewHolder.statementTitle.setText("繳費帳單");
            }
            // The amount must parse as an int; a null or non-numeric value throws and is caught
            // below.
            String amount = this.amountFormat.format(Integer.parseInt(row.getTxn_amount()));
            billViewHolder.amountText.setText(amount + " 元");
            Date deadline = this.dateParseFormat.parse(row.getPayment_deadline());

            String deadlineString = this.dateFormat.format(deadline);
            billViewHolder.deadlineText.setText(deadlineString);
            // Rows with operator "TWM" label the date as the bill closing date and all others as
            // the payment deadline; a null operator throws.
            if (row.getOperator().equals("TWM")) {
                billViewHolder.deadlineLabel.setText("帳單結帳日");
            } else {
                billViewHolder.deadlineLabel.setText("繳費期限");
            }

            billViewHolder.checkImage.setImageResource(isSelected(i) ? R.drawable.ic_checkbox_bill_focus : R.drawable.ic_checkbox_bill);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return this.rows.size();
    }

    public final class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BillAdapter2 adapter;
        TextView statementTitle;
        TextView deadlineLabel;
        TextView deadlineText;
        TextView amountText;
        ImageView checkImage;

        public BillViewHolder(View itemView) {
            super(itemView);
            this.adapter = BillAdapter2.this;
            this.statementTitle = (TextView) itemView.findViewById(R.id.statement_title_text);
            this.deadlineLabel = (TextView) itemView.findViewById(R.id.deadline_label_text);
            this.deadlineText = (TextView) itemView.findViewById(R.id.deadline_text);
            this.checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            this.amountText = (TextView) itemView.findViewById(R.id.amount_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // The position is passed as is and can be RecyclerView.NO_POSITION while the holder is
            // not bound to an item.
            BillAdapter2.this.clickListener.onItemClick(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
