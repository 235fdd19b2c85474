/*
 * Shows payment sections as one flat RecyclerView list, where each section has a header row
 * followed by its item rows. The flag list expandedFlags holds one entry per section and decides
 * whether that section's items are counted. positionOf turns an adapter position into a section
 * index and, for item rows, an offset inside that section. getItemCount, getItemViewType and
 * onBindViewHolder all rely on that mapping. Clicks on item rows and on the header action go to
 * the BankListListener.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;

public final class BankListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    private List<PaymentGroup<String, Object>> sections;
    /**
     * Holds one flag per section and must stay the same length as sections, because the counting
     * loops read both lists at the same index.
     */
    private List<Boolean> expandedFlags;
    BankListListener listener;

    public BankListAdapter(Context context, List<PaymentGroup<String, Object>> sections, BankListListener listener) {

        this.mContext = context;

        this.sections = sections;

        this.listener = listener;

        // The flags must exist before getItemCount or positionOf runs, since both iterate
        // expandedFlags.
        this.resetExpandedFlags();
    }

    /**
     * Rebuilds the flags with every entry set to true, so each section is expanded and its length
     * matches the current sections.
     */
    private void resetExpandedFlags() {
        expandedFlags = new ArrayList<>();

        for(int i = 0 ; i < sections.size() ; i++) {
            expandedFlags.add(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 is a header row and type 1 is an item row, matching the mViewType that positionOf
        // assigns.
        if(viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_text, parent, false);
            viewHolder = new TextRowHolder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_bank, parent, false);
            viewHolder = new ImageRowHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // position is the section index, and for item rows lastPosition is the item's index within
        // that section.
        final ViewHolderInfo holderInfo = positionOf(position);

        final PaymentGroup<String, Object> section = sections.get(holderInfo.position);

        if(holderInfo.mViewType == 0) {

            final TextRowHolder viewHolder = (TextRowHolder)holder;

            // Only the section whose items are bill-history rows shows the header action and
            // routes it to this adapter's onClick; any other key leaves visibility as the recycled
            // holder had it.
            switch (section.key.toString()) {
                case "近期信用卡繳費紀錄":

                    viewHolder.actionView.setVisibility(View.VISIBLE);
                    viewHolder.actionView.setOnClickListener(this);
                    break;
                case "信用卡發卡機構":

                    viewHolder.actionView.setVisibility(View.GONE);
                    break;
            }

            viewHolder.titleView.setText(section.key.toString());

            int pos = holderInfo.position;
            expandedFlags.set(pos, true);
            this.resetExpandedFlags();

        } else if(holderInfo.mViewType == 1) {


            final ImageRowHolder viewHolder = (ImageRowHolder)holder;

            switch (section.key.toString()) {
                case "近期信用卡繳費紀錄":

                    viewHolder.iconView.setVisibility(View.GONE);

                    // Items in this section must be KgiBillIdHistoryRow, or the cast throws
                    // ClassCastException.
                    final KgiBillIdHistoryRow bill = (KgiBillIdHistoryRow)section.items.get(holderInfo.lastPosition);

                    viewHolder.titleView.setText(bill.bank_name + " " + AccountCipher.maskAccount(bill.getBill_ID()));

                    // Each bind sets a new listener that captures this row's bill, replacing
                    // whatever a recycled holder carried.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            listener.onBillClick(bill);
                        }
                    });

                    break;
                case "信用卡發卡機構":

                    viewHolder.iconView.setVisibility(View.VISIBLE);

                    final KgiBankRow bank = (KgiBankRow)section.items.get(holderInfo.lastPosition);
                    // Looks up the drawable by name: a code of 7 looks up "bank7", and
                    // getIdentifier returns 0 when no drawable has that name.
                    int resId = mContext.getResources().getIdentifier("bank" + bank.code, "drawable", mContext.getPackageName());
                    viewHolder.iconView.setImageResource(resId);
                    viewHolder.titleView.setText(bank.name);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            listener.onBankClick(bank);
                        }
                    });
                    break;
            }
        }
    }

    // Maps an adapter position to its section header or to a row inside that section.
    private ViewHolderInfo positionOf(int index) {

        ViewHolderInfo viewHolderInfo = new ViewHolderInfo();

        int count = 0;
        int i;

        // count is the adapter position of section i's header. With sections of 2 and 3 expanded
        // items, headers fall at 0 and 3, and index 3 stops with i = 1 as a header.
        for(i = 0 ; i < expandedFlags.size() ; i++) {
            if(count == index) {

                viewHolderInfo.mViewType = 0;
                viewHolderInfo.position = i;
                break;
            } else if(count > index) {

                // Once count has passed index, the index lies among the previous section's items.
                // Index 1 gives i = 0 and lastPosition 1 - (3 - 2) = 0.
                i -= 1;

                viewHolderInfo.mViewType = 1;
                viewHolderInfo.position = i;
                viewHolderInfo.lastPosition = index - (count - sections.get(i).items.size());

                break;
            }

            count += 1;
            if(expandedFlags.get(i)) {
                count += sections.get(i).items.size();
            }
        }

        // When no header matched, the index lies in the last section's items. Index 5 leaves count
        // 7 and i = 1, so lastPosition is 5 - (7 - 3) = 1.
        if(i >= expandedFlags.size()) {

            i -= 1;

            viewHolderInfo.mViewType = 1;
            viewHolderInfo.position = i;
            viewHolderInfo.lastPosition = index - (count - sections.get(i).items.size());
        }

        return viewHolderInfo;
    }

    @Override
    public int getItemCount() {

        int count = 0;

        if(0 == expandedFlags.size()) {
            return count;
        }

        // Counts one header per section plus its items when expanded: sizes 2 and 3 give 1 + 2 + 1
        // + 3 = 7.
        for(int i = 0 ; i < sections.size() ; i++) {

            count += 1;

            if(expandedFlags.get(i)) {
                count += sections.get(i).items.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // The view type comes from the same mapping that onBindViewHolder uses, so the holder
        // class and the cast there agree.
        return positionOf(position).mViewType;
    }

    public void replaceSections(List<PaymentGroup<String, Object>> sections) {

        this.sections = sections;

        // The flags are rebuilt before notifying, so the recount walks flags that match the new
        // section list.
        this.resetExpandedFlags();

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // This adapter is registered only on header action views, so every click here means
        // "more".
        listener.onMoreClick();
    }

    final class TextRowHolder extends RecyclerView.ViewHolder {

        TextView titleView, actionView;
        private BankListAdapter adapter;

        public TextRowHolder(View itemView) {
            super(itemView);

            this.adapter = BankListAdapter.this;

            titleView = (TextView)itemView.findViewById(R.id.title);
            actionView = (TextView)itemView.findViewById(R.id.action);
        }
    }

    final class ImageRowHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        private BankListAdapter adapter;

        public ImageRowHolder(View itemView) {
            super(itemView);

            this.adapter = BankListAdapter.this;

            titleView = (TextView)itemView.findViewById(R.id.title);

            iconView = (ImageView)itemView.findViewById(R.id.icon);
        }
    }

    public interface BankListListener {
        void onBillClick(KgiBillIdHistoryRow bill);
        void onBankClick(KgiBankRow bank);
        void onMoreClick();
    }
}
