/*
 * Binds a list of power bill rows to RecyclerView rows: each row shows a fee label or the bill
 * date, a formatted amount and a check icon, all styled by whether SelectableAdapter marks that
 * position selected. A click only passes the row position to the listener given to the
 * constructor, so changing the selection happens outside this class. getBill gives callers a
 * bounds-checked way to turn that position back into a row.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TaiPowerBillRow;

/**
 * Bill list whose row colours and check icon follow the selection kept by SelectableAdapter.
 * Rebind a row after its selection changes.
 */
public final class TaiPowerBillAdapter extends SelectableAdapter {

    /**
     * Groups thousands and shows no fraction digits, so 1234567 becomes "1,234,567";
     * onBindViewHolder puts a dollar sign in front.
     */
    private DecimalFormat amountFormat = new DecimalFormat(",###");

    public List<TaiPowerBillRow> bills;
    private Context context;
    /**
     * Listener for clicks on the holders of this adapter.
     */
    OnItemClickListener clickListener;

    /**
     * Keeps the caller's list by reference, so changes to it show up here once the adapter is
     * notified.
     */
    public TaiPowerBillAdapter(Context context, List<TaiPowerBillRow> bills, OnItemClickListener
            clickListener) {
        this.bills = bills;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return bills.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BillHolder billViewHolder = (BillHolder) holder;
        TaiPowerBillRow taiPowerBillRow = bills.get(position);
        String feeType;
        // Fee types "F" and "J" get fixed labels; every other type shows the bill date instead.
        if(taiPowerBillRow.getFee_type().equals("F")){
            feeType = "接電費";
        }else if(taiPowerBillRow.getFee_type().equals("J")){
            feeType = "線路設置費";
        }else{
            StringBuffer bill_date = new StringBuffer(taiPowerBillRow.getBill_date());
            // StringBuffer.insert throws StringIndexOutOfBoundsException when the date has fewer
            // than three characters; "ABCDEFG" becomes "ABC/DEFG".
            bill_date.insert(3, "/"); // slash after the first three characters

            feeType = bill_date.toString();
        }
        billViewHolder.feeText.setText(feeType);
        billViewHolder.feeText.setTextColor(isSelected(position) ? Color.parseColor("#48aef8") : Color.parseColor("#949aa1"));
        // The amount goes through toString and Double.parseDouble, so it must read as a number;
        // any other text throws NumberFormatException while binding.
        billViewHolder.amountText.setText("$" + amountFormat.format(Double.parseDouble(taiPowerBillRow.getPay_amount().toString())));
        billViewHolder.amountText.setTextColor(isSelected(position)? Color.parseColor("#48aef8") : Color.parseColor("#949aa1"));
        //selected就選中的圖標，否則為原圖標
        billViewHolder.checkImage.setImageResource(isSelected(position) ? R.drawable.ic_checkbox_bill_focus : R.drawable.ic_checkbox_bill);
    }

    /**
     * Returns null instead of throwing, so it also handles the -1 that getAdapterPosition gives
     * for a holder that is no longer laid out.
     */
    public final TaiPowerBillRow getBill(int position) {
        if (position >= 0 && position < bills.size()) {
            return bills.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false: RecyclerView adds the view itself, and parent only supplies the
        // layout params.
        return new BillHolder(inflater.inflate(R.layout.item_taipower_bill, parent, false));
    }

    /**
     * Looks up the three row views once per inflated layout and makes the whole row clickable.
     */
    public final class BillHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener {

        private TaiPowerBillAdapter adapter = TaiPowerBillAdapter.this;
        TextView feeText;
        TextView amountText;
        ImageView checkImage;

        public BillHolder(View itemView) {
            super(itemView);
            feeText = (TextView) itemView.findViewById(R.id.fee_text);
            amountText = (TextView) itemView.findViewById(R.id.amount_text);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) while the list is changing, so
            // listeners should check it, for example through getBill.
            clickListener.onItemClick(getAdapterPosition());
        }

    }

    /**
     * 列表項點擊事件的listener
     */
    public interface OnItemClickListener {
        /**
         * item被点击的回调
         *
         * @param position 被點擊的位置
         */
        void onItemClick(int position);
    }
}
