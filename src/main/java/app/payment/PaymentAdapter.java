package app.payment;

import android.content.Context;
import android.graphics.Color;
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
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * The payment methods of TransactionPayFragment, one group after another, each a header and its
 * items: the Pi points switch ("1"), the bank's bonus points switch ("bonus_point"), the balance,
 * other instruments and credit cards (with the add-card row "new_credit_card"). A tap on an
 * unselected method reports the new selection; the switches report their taps. The fragment
 * marks the methods in use and hands the new state back through setData.
 */
public final class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PaymentActionListener {
        void onSelectionChanged(TaggedPosition selection);

        void onAddCreditCardClicked();

        void onPointsClicked(boolean checked);

        void onPointsSwitched(boolean selected);

        void onBonusToggled(boolean enabled);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final PaymentActionListener listener;
    private final TransactionRow transaction;
    private List<PaymentGroup<String, Object>> groups;
    private TaggedPosition selection;
    private boolean usePoints;
    private boolean bonusEnabled;
    private int pointsAmount;

    public PaymentAdapter(Context context, List<PaymentGroup<String, Object>> groups, PaymentActionListener listener,
                          TaggedPosition selection, boolean usePoints, boolean bonusEnabled, int pointsAmount,
                          TransactionRow transaction) {
        this.context = context;
        this.listener = listener;
        this.transaction = transaction;
        setData(groups, selection, usePoints, bonusEnabled, pointsAmount);
    }

    public void setData(List<PaymentGroup<String, Object>> groups, TaggedPosition selection, boolean usePoints,
                        boolean bonusEnabled, int pointsAmount) {
        this.groups = groups;
        this.selection = selection;
        this.usePoints = usePoints;
        this.bonusEnabled = bonusEnabled;
        this.pointsAmount = pointsAmount;
        notifyDataSetChanged();
    }

    /** The group of an adapter position and, for an item, its index in the group. */
    public ViewHolderInfo resolveRow(int position) {
        ViewHolderInfo info = new ViewHolderInfo();
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            int size = groups.get(i).items.size();
            if (position == start) {
                info.mViewType = TYPE_HEADER;
                info.position = i;
                return info;
            }
            if (position <= start + size) {
                info.mViewType = TYPE_ITEM;
                info.position = i;
                info.lastPosition = position - start - 1;
                return info;
            }
            start += size + 1;
        }
        info.position = groups.size() - 1;
        return info;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (PaymentGroup<String, Object> group : groups) {
            count += group.items.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return resolveRow(position).mViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.payment_instrument_section_item, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.payment_instrument_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderInfo info = resolveRow(position);
        String key = groups.get(info.position).key;
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleText.setText(sectionTitle(key));
            return;
        }
        ItemHolder item = (ItemHolder) holder;
        final Object payment = groups.get(info.position).items.get(info.lastPosition);
        item.toggleImage.setVisibility(View.GONE);
        item.checkImage.setVisibility(View.INVISIBLE);
        item.amountText.setVisibility(View.VISIBLE);
        item.amountText.setTextColor(Color.parseColor("#2d3c48"));
        item.itemView.setOnClickListener(null);
        if ("1".equals(key)) {
            // The Pi points switch: on while points pay part of the amount.
            item.titleText.setText("P幣");
            item.iconImage.setImageResource(R.drawable.ic_pipoint);
            item.amountText.setText(String.valueOf(pointsAmount));
            item.toggleImage.setVisibility(View.VISIBLE);
            item.toggleImage.setImageResource(usePoints ? R.drawable.tumbler_on : R.drawable.tumbler_off);
            item.toggleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPointsClicked(usePoints);
                }
            });
        } else if ("bonus_point".equals(key)) {
            item.titleText.setText("玉山紅利折抵");
            item.iconImage.setImageResource(R.drawable.ic_pipoint);
            item.amountText.setVisibility(View.GONE);
            item.toggleImage.setVisibility(View.VISIBLE);
            item.toggleImage.setImageResource(bonusEnabled ? R.drawable.tumbler_on : R.drawable.tumbler_off);
            item.toggleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBonusToggled(bonusEnabled);
                }
            });
        } else if ("new_credit_card".equals(payment)) {
            item.titleText.setText("新增信用卡");
            item.amountText.setVisibility(View.GONE);
            item.iconImage.setImageResource(R.drawable.ic_creditcard_after);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCreditCardClicked();
                }
            });
        } else {
            boolean used = false;
            if (payment instanceof CreditCardRow) {
                CreditCardRow card = (CreditCardRow) payment;
                item.titleText.setText(card.getNickName().isEmpty() ? " " : card.getNickName());
                item.amountText.setText(card.getLast4Code());
                item.iconImage.setImageResource(card.getCardTypeImageForPaymentMode());
                used = card.isUsed();
            } else if (payment instanceof BalanceRow) {
                BalanceRow balance = (BalanceRow) payment;
                item.titleText.setText("可用餘額");
                item.amountText.setText(balance.getDepositedAmountText());
                item.iconImage.setImageResource(R.drawable.ic_pay_coin);
                used = balance.isBalanceUsed();
            } else if (payment instanceof PaymentInstrumentRow) {
                PaymentInstrumentRow instrument = (PaymentInstrumentRow) payment;
                item.titleText.setText(instrument.getProviderName());
                item.amountText.setVisibility(View.GONE);
                item.iconImage.setImageResource(R.drawable.ic_pay_telecom);
                used = instrument.isUsed();
            }
            if (used) {
                item.checkImage.setImageResource(R.drawable.ic_tick_sm);
                item.checkImage.setVisibility(View.VISIBLE);
            }
            final String tag = key;
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selection != null && payment.equals(selection.value)) {
                        return;
                    }
                    selection = new TaggedPosition(tag, payment, position);
                    listener.onSelectionChanged(selection);
                }
            });
        }
    }

    private String sectionTitle(String key) {
        switch (key) {
            case "credit_card":
                return transaction != null && transaction.isP2pTrasnType() ? "信用卡 玉山卡免手續費" : "信用卡";
            case "balance":
                return "餘額支付";
            case "other":
                return "電信小額支付 單筆金額上限9999元";
            case "1":
                return "P幣優先折抵";
            case "bonus_point":
                return "紅利折抵";
            default:
                return "";
        }
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        HeaderHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.text_title);
        }
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView amountText;
        final ImageView iconImage;
        final ImageView checkImage;
        final ImageView toggleImage;

        ItemHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.text_title);
            amountText = (TextView) view.findViewById(R.id.text_amount);
            iconImage = (ImageView) view.findViewById(R.id.image_icon);
            checkImage = (ImageView) view.findViewById(R.id.image_check);
            toggleImage = (ImageView) view.findViewById(R.id.image_toggle);
        }
    }
}
