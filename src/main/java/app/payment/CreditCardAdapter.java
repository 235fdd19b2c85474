/*
 * Feeds a RecyclerView with one row for each saved card and, depending on the list sizes, one
 * trailing add-card row. getItemCount and getItemViewType apply the same size rules, so the add
 * row, when it is present, sits at index creditCards.size(). onCreateViewHolder picks a holder by
 * view type and onBindViewHolder fills it. For a card row, the bind step measures the icons, the
 * default label and the last-four text to find how much width is left, then cuts the nickname to
 * fit. Both holder kinds report clicks to one listener with their adapter position, so the caller
 * must tell card positions from the add position itself.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.CreditCardRow;

public final class CreditCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions 0 to size-1 map directly into creditCards, while otherCards is read only for its
     * size, in the branch where creditCards holds six or more entries.
     */
    public List<CreditCardRow> creditCards;
    public List<CreditCardRow> otherCards;
    private Context context;
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder; any other value gets the add
     * holder.
     */
    private final int viewTypeCard = 0;
    private final int viewTypeAdd = 1;
    /**
     * Listener for the holders of this adapter.
     */
    OnCardSelectedListener cardListener;

    public interface OnCardSelectedListener {
        void onCardSelected(int position);
    }

    /**
     * The lists are stored by reference, so later changes to them appear here once the adapter is
     * notified.
     */
    public CreditCardAdapter(Context context, List<CreditCardRow> cards, List<CreditCardRow> otherCards, OnCardSelectedListener onCardSelectedListener) {
        this.creditCards = cards;
        this.context = context;
        this.cardListener = onCardSelectedListener;
        this.otherCards = otherCards;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            // This read is valid only because the add row, which sits one past the last card,
            // always gets the other holder type.
            CreditCardRow card = creditCards.get(position);

            // Set the value of views for each item
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            cardViewHolder.cardIcon.setImageResource(card.getCardTypeImageForPaymentMode());
            cardViewHolder.last4Text.setText("..." + card.getLast4Code());

            // getNickName() must not return null, because equals is called on it.
            if (card.getNickName().equals("")) {
                cardViewHolder.nickName.setVisibility(View.INVISIBLE);
                // With no nickname, the digits are shown without the "..." prefix set just above.
                cardViewHolder.last4Text.setText(card.getLast4Code());
            } else {
                cardViewHolder.nickName.setVisibility(View.VISIBLE);
            }

            // Status "3" gets a flat grey fill; any other status restores the background captured
            // in the holder constructor, so a recycled grey holder does not stay grey.
            if ("3".equals(card.getStatus())) {
                cardViewHolder.cardLayout.setBackgroundDrawable(new ColorDrawable(0xFFC9CCD0));
            } else {
                cardViewHolder.cardLayout.setBackgroundDrawable(cardViewHolder.defaultBackground);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            // 58dp is converted to pixels. For example, on a 1080px-wide screen at density 3 the
            // margins are 174px and the budget starts at 906px; icons of 72px and 48px, a 120px
            // label and 150px of digits leave 516px for the nickname.
            int margins = (int) (58 * DeviceMetricsUtil.density);
            float nickNameMaxWidth = displayMetrics.widthPixels - margins;
            float priorityTagWidth = 0;

            // card_icon
            cardViewHolder.cardIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            float cardIconWidth = cardViewHolder.cardIcon.getMeasuredWidth();
            nickNameMaxWidth -= cardIconWidth;

            // type_icon
            cardViewHolder.typeIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            float typeIconWidth = cardViewHolder.typeIcon.getMeasuredWidth();
            nickNameMaxWidth -= typeIconWidth;

            // priority_label
            if ("1".equals(card.getPriority())) {
                cardViewHolder.priorityLabel.setText("(預設)");
                cardViewHolder.priorityLabel.setVisibility(View.VISIBLE);
                cardViewHolder.priorityLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                priorityTagWidth = cardViewHolder.priorityLabel.getMeasuredWidth();
            } else {
                cardViewHolder.priorityLabel.setVisibility(View.GONE);
            }
            nickNameMaxWidth -= priorityTagWidth;

            //measure length of the last4Text
            cardViewHolder.last4Text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The measured width includes the "..." prefix whenever a nickname exists, because the
            // text was set earlier in this method.
            float last4TextWidth = cardViewHolder.last4Text.getMeasuredWidth();
            nickNameMaxWidth -= last4TextWidth;

            Paint textPaint = cardViewHolder.nickName.getPaint();
            textPaint.setSubpixelText(true);
            // breakText counts forward and returns how many characters fit within
            // nickNameMaxWidth; a budget of zero or less yields 0 and an empty nickname.
            int breakIndex = textPaint.breakText(card.getNickName(), 0, card.getNickName().length(), true, nickNameMaxWidth, null);
            String truncatedNickName = card.getNickName().substring(0, breakIndex);

            //回復原狀
            if (truncatedNickName.length() == card.getNickName().length() || breakIndex == 0 || breakIndex > card.getNickName().length()) {
                cardViewHolder.last4Text.setText(card.getLast4Code());
            }
            cardViewHolder.nickName.setText(truncatedNickName);

        } else if (holder instanceof AddCardViewHolder) {
            AddCardViewHolder addCardViewHolder = (AddCardViewHolder) holder;
            // The add row reuses the icon and nickname views from the card layout, and its colour
            // is read through the AppUtil instance instead of the adapter context.
            addCardViewHolder.icon.setImageResource(R.drawable.ic_creditcard_before);
            addCardViewHolder.label.setText("新增信用卡");
            addCardViewHolder.label.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.pw_nonous_label));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == viewTypeCard) {
            // Both types inflate the same layout with attachToRoot false, because RecyclerView
            // attaches the row itself.
            return new CardViewHolder(inflater.inflate(R.layout.item_credit_card, parent, false));
        } else {
            return new AddCardViewHolder(inflater.inflate(R.layout.item_credit_card, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 to 5 cards, the add row follows the last card; with none, position 0 is the add
        // row; with 6 or more, an add row appears only while otherCards has fewer than 6. For
        // example, 3 cards make position 3 the add row.
        if (creditCards.size() > 0 && creditCards.size() < 6) {
            return (position == creditCards.size()) ? viewTypeAdd : viewTypeCard;
        } else if (creditCards.size() == 0) { // 沒有信用卡才創建該卡
            return viewTypeAdd;
        } else {
            if (otherCards.size() < 6) {
                return (position == creditCards.size()) ? viewTypeAdd : viewTypeCard;
            } else {
                return viewTypeCard;
            }
        }
    }

    @Override
    public int getItemCount() {
        // This must mirror getItemViewType. For example, 3 cards give a count of 4, while 7 cards
        // with 6 otherCards give 7 and no add row.
        if (creditCards.size() > 0 && creditCards.size() < 6) {
            return creditCards.size() + 1;
        } else if (creditCards.size() == 0) { // 沒有信用卡才創建該卡
            return 1;
        } else {
            if (otherCards.size() < 6) {
                return creditCards.size() + 1;
            } else {
                return creditCards.size();
            }
        }
    }

    public final class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cardIcon;
        ImageView typeIcon;
        TextView nickName;
        LinearLayout cardLayout;
        TextView priorityLabel;
        TextView last4Text;
        Drawable defaultBackground;

        public CardViewHolder(View itemView) {
            super(itemView);

            cardIcon = (ImageView) itemView.findViewById(R.id.card_icon);
            typeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.card_layout);
            // Captured before any bind changes it, so onBindViewHolder can restore it for statuses
            // other than "3".
            defaultBackground = cardLayout.getBackground();
            priorityLabel = (TextView) itemView.findViewById(R.id.priority_label);
            last4Text = (TextView) itemView.findViewById(R.id.last_4_code);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION during a layout change, and
            // that value is passed on as is.
            cardListener.onCardSelected(getAdapterPosition());
        }
    }

    public final class AddCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label;

        public AddCardViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.card_icon);
            label = (TextView) itemView.findViewById(R.id.nickname);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For the add row this position equals creditCards.size(), or 0 when there are no
            // cards.
            cardListener.onCardSelected(getAdapterPosition());
        }
    }
}
