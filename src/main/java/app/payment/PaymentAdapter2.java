/*
 * Renders payment groups as one flat RecyclerView list, with each group shown as a header row
 * followed by its item rows. resolvePosition maps a flat adapter position to a group index and an
 * index inside that group. getItemCount, getItemViewType and onBindViewHolder all rely on the
 * expanded list, which initExpanded builds with one entry per group. Binding chooses a layout from
 * each group key (credit cards, the points toggle, balance or other instruments), and taps become
 * TaggedPosition selections or toggle events sent to the PaymentListener. The constructor or
 * updateData must run first so that groups, selection and expanded are set.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Each adapter keeps its own listener, the one passed to its constructor.
 */
public final class PaymentAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Receives row taps and the points state chosen during binding; click handlers call it, so it
     * must be non-null once rows are bound.
     */
    PaymentListener listener;
    private Context mContext;
    /**
     * Currently chosen instrument; row taps compare against its value and then replace it, so it
     * and its value must be non-null whenever a selectable row is tapped.
     */
    public TaggedPosition selection;
    /**
     * Each group's key string picks the section title and row layout, and its items list holds the
     * rows shown under that header.
     */
    public List<PaymentGroup<String, Object>> groups;
    /**
     * Must be above zero for the points toggle to be drawn as on.
     */
    public int pointCount;
    /**
     * Null means not decided yet; the first bind of the points row sets it from pointCount and the
     * stored preference and reports the result through setPointsEnabled.
     */
    public Boolean pointsEnabled;
    /**
     * One flag per group, parallel to groups; a false entry would leave that group's items out of
     * the count and position math.
     */
    private List<Boolean> expanded;
    private TransactionRow transactionRow;

    /**
     * Stores the inputs and builds expanded from groups, so groups must be non-null here;
     * transactionRow is read only to extend the credit card header title.
     */
    public PaymentAdapter2(Context context, List<PaymentGroup<String, Object>> paymentInstruments,
                           PaymentListener Listener, TaggedPosition Selection, Boolean pointsEnabled, int pointCount, TransactionRow transactionRow) {
        mContext = context;
        listener = Listener;
        this.transactionRow = transactionRow;
        groups = paymentInstruments;
        selection = Selection;
        this.pointsEnabled = pointsEnabled;
        this.pointCount = pointCount;
        initExpanded();

        notifyDataSetChanged();
    }

    /**
     * Replaces the data but keeps the listener and transactionRow; expanded is rebuilt so its size
     * matches the new groups before the list is redrawn.
     */
    public void updateData(List<PaymentGroup<String, Object>> paymentInstruments, TaggedPosition Selection, Boolean pointsEnabled, int pointCount) {
        groups = paymentInstruments;
        selection = Selection;
        this.pointsEnabled = pointsEnabled;
        this.pointCount = pointCount;
        initExpanded();

        notifyDataSetChanged();
    }

    /**
     * Callbacks raised by row taps and by binding; setPointsEnabled is called only while binding
     * the points row, and only when pointsEnabled is still null.
     */
    public interface PaymentListener {
        void onSelectionChanged(TaggedPosition selection);

        void onAddCreditCard();

        void onPointsToggled(boolean enabled);

        public void setPointsEnabled(boolean enabled);
    }

    /**
     * Resets every group to expanded and discards earlier flags; it must run whenever groups
     * changes, because getItemCount and resolvePosition index expanded and groups together.
     */
    public void initExpanded(){
        expanded = new ArrayList<>();
        for(int i = 0; i < groups.size(); i++) {
            expanded.add(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.payment_instrument_section_item, parent, false);
            vh = new HeaderViewHolder(view);
        } else if (viewType == TYPE_LIST) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.payment_instrument_item, parent, false);
            vh = new PaymentViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolderInfo cp = resolvePosition(position);
        final PaymentGroup itemGroup = groups.get(cp.position);
        if (cp.mViewType == TYPE_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            String sectionTitle = "";
            String type = itemGroup.key.toString();
            switch (type) {
                case TYPE_CREDIT_CARD:
                    sectionTitle = "信用卡";
                    // The credit card header gets an extra suffix when the transaction reports
                    // isP2pTrasnType.
                    if (transactionRow.isP2pTrasnType()) {
                        sectionTitle  = "信用卡" + " 玉山卡免手續費";
                    }
                    break;
                case TYPE_BALANCE:
                    sectionTitle = "餘額支付";
                    break;
                case TYPE_OTHER:
                    sectionTitle = "電信小額支付 單筆金額上限9999元";
                    break;
                case TYPE_CREDIT_CARD_P:
                    sectionTitle = "P幣優先折抵";
                    break;
                default:
                    break;
            }
            headerHolder.titleText.setText(sectionTitle);
            expanded.set(cp.position, true);//預設
            // Rebuilds expanded with every entry true, so binding a header leaves all groups
            // expanded.
            initExpanded();
        } else if (cp.mViewType == TYPE_LIST) {
            PaymentViewHolder paymentHolder = (PaymentViewHolder) holder;
            String type = itemGroup.key.toString();
            switch (type) {
                case TYPE_CREDIT_CARD:
                    paymentHolder.toggleImage.setVisibility(View.GONE);
                    // A literal "new_credit_card" string in a credit card group marks the add-card
                    // row, which shows no amount or tick and whose tap goes to onAddCreditCard
                    // instead of changing the selection.
                    if (("new_credit_card").equals(itemGroup.items.get(cp.lastPosition))) {
                        paymentHolder.titleText.setText("新增信用卡");
                        paymentHolder.amountText.setVisibility(View.GONE);
                        paymentHolder.checkImage.setVisibility(View.INVISIBLE);
                        paymentHolder.iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_creditcard_after));
                        paymentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onAddCreditCard();
                            }
                        });
                    } else {
                        final CreditCardRow creditCard = (CreditCardRow) itemGroup.items.get(cp.lastPosition);
                        paymentHolder.iconImage.setImageResource(creditCard.getCardTypeImageForPaymentMode());
                        // Shows the last four digits with a leading ellipsis; the branches below
                        // may replace this with the bare digits.
                        paymentHolder.amountText.setText("..." + creditCard.getLast4Code());
                        paymentHolder.amountText.setVisibility(View.VISIBLE);
                        paymentHolder.amountText.setTextColor(Color.parseColor("#2d3c48"));
                        if (creditCard.isUsed()) {
                            paymentHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
                            paymentHolder.checkImage.setVisibility(View.VISIBLE);
                        } else {
                            paymentHolder.checkImage.setVisibility(View.INVISIBLE);
                        }

                        // An empty nickname gives a blank title and the bare last four digits;
                        // getNickName must not return null here.
                        if (creditCard.getNickName().equals("")) {
                            paymentHolder.titleText.setText(" ");
                            paymentHolder.amountText.setText(creditCard.getLast4Code());
                        } else {
                            // cut the nickname to the width left beside the icons and the amount
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                            // Example: a 1080 px wide screen at density 3 has 1080 - 186 = 894 px
                            // left after the fixed 62 dp; subtracting a 48 px tick, a 96 px icon
                            // and a 150 px amount leaves 600 px for the nickname.
                            float floatName = displayMetrics.widthPixels;
                            float spaceWidth = 62;
                            spaceWidth = spaceWidth * DeviceMetricsUtil.density;
                            floatName = floatName - (int) spaceWidth;

                            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its
                            // natural width even before layout has run.
                            paymentHolder.checkImage.measure(0, 0);       //must call measure!
                            int checkWidth = paymentHolder.checkImage.getMeasuredWidth(); //get checkimage width
                            floatName -= checkWidth;

                            paymentHolder.iconImage.measure(0, 0);       //must call measure!
                            int iconWidth = paymentHolder.iconImage.getMeasuredWidth(); //get icon width
                            floatName -= iconWidth;

                            // amountText is measured while it still holds the text with the
                            // leading ellipsis, so its width includes those three dots.
                            paymentHolder.amountText.measure(0, 0);       //must call measure!
                            int amountWidth = paymentHolder.amountText.getMeasuredWidth(); //get amount width
                            floatName -= amountWidth;

                            Paint creditTextPaint = paymentHolder.titleText.getPaint();
                            creditTextPaint.setSubpixelText(true);
                            // breakText counts how many leading characters fit in the remaining
                            // width; with 600 px left and 40 px per character it returns 15.
                            int breakCount = creditTextPaint.breakText(creditCard.getNickName(), 0, creditCard.getNickName().length(), true, floatName, null);
                            String creditText = creditCard.getNickName().substring(0, breakCount);
                            // If the whole nickname fits, or nothing fits, the amount drops its
                            // ellipsis and shows only the last four digits; otherwise the title
                            // shows the shortened nickname and the amount keeps the ellipsis.
                            if ((creditText.length() == creditCard.getNickName().length())
                                    || (breakCount == 0)
                                    || (breakCount > creditCard.getNickName().length())) {
                                paymentHolder.amountText.setText(creditCard.getLast4Code());
                            }
                            paymentHolder.titleText.setText(creditText);
                        }

                        paymentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the card that is already selected does nothing;
                                // otherwise the new selection records the key, the row and this
                                // flat adapter position rather than the index inside the group.
                                if (selection.value.equals(creditCard)) {
                                    return;
                                }
                                selection = new TaggedPosition(TYPE_CREDIT_CARD, creditCard, position);
                                listener.onSelectionChanged(selection);
                            }
                        });

                    }
                    break;
                case TYPE_CREDIT_CARD_P:
                    // The points group's item is read as a BalanceRow; its row shows a toggle
                    // instead of a tick and turns off row clicks.
                    final BalanceRow creditCardP = (BalanceRow) itemGroup.items.get(cp.lastPosition);

                    paymentHolder.toggleImage.setVisibility(View.VISIBLE);
                    paymentHolder.checkImage.setVisibility(View.GONE);
                    paymentHolder.titleText.setText("P幣");
                    paymentHolder.titleText.setVisibility(View.VISIBLE);
                    paymentHolder.iconImage.setImageResource(R.drawable.ic_pipoint);
                    paymentHolder.amountText.setText(creditCardP.getPointsAmoutText());
                    paymentHolder.amountText.setVisibility(View.VISIBLE);
                    paymentHolder.checkImage.setVisibility(View.INVISIBLE);
                    AppUtil appUtil = AppUtil.getInstance();
                    AppUtil.EncryptedPrefs prefsHelper = appUtil.new EncryptedPrefs();
                    // The stored preference defaults to the disabled value, so the toggle can be
                    // drawn on only when the preference was saved as enabled.
                    String pointPrefs = prefsHelper.getString("PREFS_POINTS", "POINT_DISABLED");
                    if (pointCount > 0 && pointPrefs.equals("POINT_ENABLE")) {//要有點數且有設定啟用
                        // An undecided flag becomes true here and is reported once; a flag the
                        // caller already set is kept as given.
                        if (null == pointsEnabled) {
                            listener.setPointsEnabled(true);
                            pointsEnabled = true;
                        }
                        if (pointsEnabled) {
                            paymentHolder.toggleImage.setImageResource(R.drawable.tumbler_on);
                            paymentHolder.amountText.setTextColor(Color.parseColor("#3081d9"));
                        } else {
                            paymentHolder.toggleImage.setImageResource(R.drawable.tumbler_off);
                            paymentHolder.amountText.setTextColor(Color.parseColor("#969696"));
                        }
                    } else {
                        // Without points or without the preference, an undecided flag becomes
                        // false; a flag already true stays true in the field, but the toggle is
                        // still drawn off.
                        if (null == pointsEnabled) {
                            listener.setPointsEnabled(false);
                            pointsEnabled = false;
                        }
                        paymentHolder.toggleImage.setImageResource(R.drawable.tumbler_off);
                        paymentHolder.amountText.setTextColor(Color.parseColor("#969696"));
                    }
                    // Clears any row click handler left by an earlier bind of this recycled view,
                    // so only the toggle reacts, through this adapter's onClick.
                    paymentHolder.itemView.setOnClickListener(null);
                    paymentHolder.toggleImage.setOnClickListener(this);
                    break;
                case TYPE_BALANCE:
                    paymentHolder.toggleImage.setVisibility(View.GONE);
                    final BalanceRow balanceRow = (BalanceRow) itemGroup.items.get(cp.lastPosition);

                    paymentHolder.checkImage.setVisibility(View.GONE);
                    paymentHolder.titleText.setText("可用餘額");
                    paymentHolder.titleText.setVisibility(View.VISIBLE);
                    paymentHolder.iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pay_coin));
                    paymentHolder.amountText.setText(balanceRow.getDepositedAmountText());
                    paymentHolder.amountText.setVisibility(View.VISIBLE);
                    paymentHolder.amountText.setTextColor(Color.parseColor("#2d3c48"));
                    // isBalanceUsed decides whether the tick is shown.
                    if (balanceRow.isBalanceUsed()) {
                        paymentHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
                        paymentHolder.checkImage.setVisibility(View.VISIBLE);
                    } else {
                        paymentHolder.checkImage.setVisibility(View.INVISIBLE);
                    }
                    paymentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with cards, tapping the balance that is already selected is
                            // ignored.
                            if (selection.value.equals(balanceRow)) {
                                return;
                            }
                            selection = new TaggedPosition(TYPE_BALANCE, balanceRow, position);
                            listener.onSelectionChanged(selection);
                        }
                    });
                    break;
                case TYPE_OTHER:
                    paymentHolder.toggleImage.setVisibility(View.GONE);
                    // Other instruments show the provider name with no amount, and isUsed decides
                    // whether the tick is shown.
                    final PaymentInstrumentRow instrumentRow = (PaymentInstrumentRow) itemGroup.items.get(cp.lastPosition);

                    paymentHolder.checkImage.setVisibility(View.GONE);
                    paymentHolder.amountText.setVisibility(View.GONE);
                    paymentHolder.titleText.setText(instrumentRow.getProviderName());
                    paymentHolder.titleText.setVisibility(View.VISIBLE);
                    paymentHolder.iconImage.setImageResource(R.drawable.ic_pay_telecom);
                    if (instrumentRow.isUsed()) {
                        paymentHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
                        paymentHolder.checkImage.setVisibility(View.VISIBLE);
                    } else {
                        paymentHolder.checkImage.setVisibility(View.INVISIBLE);
                    }
                    paymentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the instrument that is already selected is ignored.
                            if (selection.value.equals(instrumentRow)) {
                                return;
                            }
                            selection = new TaggedPosition(TYPE_OTHER, instrumentRow, position);
                            listener.onSelectionChanged(selection);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the views of one instrument row; holders are reused across group types, so each bind
     * branch sets the visibility of the views it relies on.
     */
    final class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView amountText;
        ImageView iconImage;
        ImageView checkImage;
        ImageView toggleImage;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            amountText = (TextView) itemView.findViewById(R.id.text_amount);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            checkImage = (ImageView) itemView.findViewById(R.id.image_check);
            toggleImage = (ImageView) itemView.findViewById(R.id.image_toggle);
        }
    }

    /**
     * Header rows need only the section title.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
        }
    }

    /**
     * Walks the groups, adding one to currentPosition for each header plus the item count of each
     * expanded group, until it reaches or passes the requested position. With item counts 2 and 3,
     * the layout is header 0, items 1–2, header 3, items 4–6; position 2 is resolved when
     * currentPosition 3 passes it, giving group 0 and index 2 - (3 - 2) = 1.
     */
    public ViewHolderInfo resolvePosition(int position) {
        int nextExpandedGroupIndex = 0;
        int currentPosition = 0;
        ViewHolderInfo cp = new ViewHolderInfo();
        for(; nextExpandedGroupIndex < expanded.size(); nextExpandedGroupIndex++) {
            if (currentPosition == position) {
                cp.mViewType = TYPE_HEADER;
                cp.position = nextExpandedGroupIndex;
                return cp;
            }
            if (currentPosition > position) {//ie.分群header位置+分群內位數 > 指定位數
                cp.mViewType = TYPE_LIST;
                cp.position = nextExpandedGroupIndex - 1;
                // The previous group's items end just before currentPosition, so subtracting its
                // item count gives where its first item sits; this assumes that group is expanded.
                cp.lastPosition = position - (currentPosition - groups.get(nextExpandedGroupIndex - 1).items.size());//位數 - [header位置+item個數]
                return cp;
            }
            currentPosition++;
            if (expanded.get(nextExpandedGroupIndex)) currentPosition += groups.get(nextExpandedGroupIndex).items.size(); //位數+
        }
        // Positions in the last group end the loop without a match; with counts 2 and 3, position
        // 4 leaves currentPosition at 7, giving group 1 and index 4 - (7 - 3) = 0.
        if(nextExpandedGroupIndex >= expanded.size()) {//超出分群個數了，指定為最後一個分群;
            cp.mViewType = TYPE_LIST;
            cp.position = nextExpandedGroupIndex - 1;
            cp.lastPosition = position - (currentPosition - groups.get(nextExpandedGroupIndex - 1).items.size());
        }

        return cp;
    }
    /**
     * The two view types come from resolvePosition. The string types are matched against
     * PaymentGroup.key.toString().
     */
    final static int TYPE_HEADER = 0;
    final static int TYPE_LIST = 1;
    final static String TYPE_BALANCE = "balance";
    final static String TYPE_OTHER = "other";
    /**
     * Key of the points group, whose item is bound as a BalanceRow with the toggle.
     */
    final static String TYPE_CREDIT_CARD_P = "1";
    final static String TYPE_CREDIT_CARD = "credit_card";

    /**
     * Counts one row per group header plus the items of each expanded group, so counts 2 and 3
     * give 1 + 2 + 1 + 3 = 7; returns 0 while expanded is empty.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(0 == expanded.size()) return count;

        for (int i = 0; i < groups.size(); i++) {
            count += 1;
            if (expanded.get(i)) count += groups.get(i).items.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Runs the full position walk on every call.
        return resolvePosition(position).mViewType;
    }

    @Override
    public void onClick(View v) {
        // Fired by the points toggle; it forwards the current pointsEnabled unchanged, so the
        // listener decides the new state, and binding has set the flag before the toggle is shown,
        // so unboxing it here sees a value.
        listener.onPointsToggled(pointsEnabled);
    }
}
