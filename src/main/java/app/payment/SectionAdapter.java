/*
 * Shows payment sections in a RecyclerView as one flat run of positions, where each section takes
 * one header position followed by one position per item. getViewHolderInfo turns a flat position
 * into a section index and an index inside that section, and getItemCount, getItemViewType and
 * onBindViewHolder all rely on that mapping. They agree only while the sections list is changed
 * through update(), which also refreshes the list. Binding picks the icon, title, amount and tick
 * from the item's class; a tap either opens the card manager for the add-card entry or records and
 * reports the chosen row.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

/**
 * The payment methods of PaymentMethodSheet, one section after another, each a header and its
 * rows: the balance ("balance"), other instruments ("other") and credit cards ("credit_card", with
 * the add-card entry "new_credit_card"). A row marked used shows the tick. A tap on a row reports
 * it with its adapter position; the add-card entry opens the card manager.
 */
public final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears the taps of the sheet's rows. */
    public interface ItemCallback {
        void onItemSelected(TaggedPosition item);

        void openCardManager();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final ItemCallback callback;
    private List<PaymentGroup<String, Object>> sections;
    /**
     * Set by the constructor and update(), and replaced on every row tap.
     */
    private TaggedPosition selectedItem;

    public SectionAdapter(Context context, List<PaymentGroup<String, Object>> sections, ItemCallback callback,
                          TaggedPosition selectedItem) {
        this.context = context;
        this.callback = callback;
        update(sections, selectedItem);
    }

    public void update(List<PaymentGroup<String, Object>> sections, TaggedPosition selectedItem) {
        this.sections = sections;
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /** The section of an adapter position and, for a row, its index in the section. */
    public ViewHolderInfo getViewHolderInfo(int position) {
        ViewHolderInfo info = new ViewHolderInfo();
        int start = 0;
        // With sections of 1 and 3 items: position 0 is the header of section 0, position 1 its
        // row 0, position 2 the header of section 1, and position 4 gives section 1, row 4 - 2 - 1
        // = 1.
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).items.size();
            if (position == start) {
                info.mViewType = TYPE_HEADER;
                info.position = i;
                return info;
            }
            // Row positions of a section run from start + 1 to start + size, so an empty section
            // has only its header.
            if (position <= start + size) {
                info.mViewType = TYPE_ITEM;
                info.position = i;
                info.lastPosition = position - start - 1;
                return info;
            }
            // Skips the header and all rows of this section.
            start += size + 1;
        }
        // A position past the last row leaves the info as it was constructed.
        return info;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (PaymentGroup<String, Object> section : sections) {
            // Each section adds its header as well as its items.
            count += 1 + section.items.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewHolderInfo(position).mViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and rows use different layouts but the same holder class, whose view fields may
        // be null for ids the layout lacks.
        int layout = viewType == TYPE_HEADER ? R.layout.payment_instrument_section_item : R.layout.payment_instrument_item;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RowHolder row = (RowHolder) holder;
        ViewHolderInfo info = getViewHolderInfo(position);
        final PaymentGroup<String, Object> section = sections.get(info.position);
        if (info.mViewType == TYPE_HEADER) {
            // Any key other than "balance" and "other" gets the credit card title.
            if ("balance".equals(section.key)) {
                row.titleText.setText("餘額支付");
            } else if ("other".equals(section.key)) {
                row.titleText.setText("電信小額支付");
            } else {
                row.titleText.setText("信用卡");
            }
            return;
        }
        final Object item = section.items.get(info.lastPosition);
        boolean used = false;
        if (item instanceof CreditCardRow) {
            CreditCardRow card = (CreditCardRow) item;
            row.iconImage.setImageResource(card.getCardTypeImageForPaymentMode());
            row.titleText.setText(card.getNickName());
            row.amountText.setText("..." + card.getLast4Code());
            used = card.isUsed();
        } else if (item instanceof BalanceRow) {
            BalanceRow balance = (BalanceRow) item;
            row.iconImage.setImageResource(R.drawable.ic_pay_coin);
            row.titleText.setText("可用餘額");
            row.amountText.setText(balance.getDepositedAmountText());
            used = balance.isBalanceUsed();
        } else if (item instanceof PaymentInstrumentRow) {
            PaymentInstrumentRow instrument = (PaymentInstrumentRow) item;
            row.iconImage.setImageResource(R.drawable.ic_pay_telecom);
            row.titleText.setText(instrument.getProviderName());
            row.amountText.setText("");
            used = instrument.isUsed();
        } else {
            row.iconImage.setImageResource(R.drawable.ic_creditcard_after);
            row.titleText.setText("新增信用卡");
            row.amountText.setText("");
        }
        // Some layouts have no toggle view, so the field can be null.
        if (row.toggleImage != null) {
            row.toggleImage.setVisibility(View.GONE);
        }
        row.checkImage.setImageResource(R.drawable.ic_tick_sm);
        // INVISIBLE rather than GONE keeps the tick's space, so rows with and without a tick line
        // up.
        row.checkImage.setVisibility(used ? View.VISIBLE : View.INVISIBLE);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add-card string opens the card manager; any other item is reported as a
                // selection.
                if ("new_credit_card".equals(item)) {
                    callback.openCardManager();
                    return;
                }
                // The position is the one this row was bound with.
                selectedItem = new TaggedPosition(section.key, item, position);
                callback.onItemSelected(selectedItem);
            }
        });
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView amountText;
        final ImageView iconImage;
        final ImageView checkImage;
        final ImageView toggleImage;

        RowHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            amountText = (TextView) itemView.findViewById(R.id.text_amount);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            checkImage = (ImageView) itemView.findViewById(R.id.image_check);
            toggleImage = (ImageView) itemView.findViewById(R.id.image_toggle);
        }
    }
}
