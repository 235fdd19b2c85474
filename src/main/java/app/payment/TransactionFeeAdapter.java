/*
 * Adapts a list of fee settlement rows for a RecyclerView. View type 0 is used for real rows, and
 * type 1 for a single placeholder that appears only when the list is empty and
 * showEmptyPlaceholder is true. Callers fill the public rows list and the flag directly; nothing
 * here calls a notify method, so callers must do that after changing them. Each row holder
 * forwards taps to the OnRowClickListener given to the constructor. When a card has a nickname,
 * binding measures the screen and the neighbouring views, then cuts the nickname with the text
 * paint so it fits the remaining width.
 */
package app.payment;

import android.content.Context;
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

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

public final class TransactionFeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public ArrayList<TransactionFeeSettlementRow> rows = new ArrayList<>();
  public boolean showEmptyPlaceholder = false;

  /**
   * Package-private so each ItemViewHolder can reach it through its adapter reference when a row
   * is tapped.
   */
  OnRowClickListener listener;
  private Context context;

  public interface OnRowClickListener {
    void onItemClick(final TransactionFeeSettlementRow row);
  }

  public TransactionFeeAdapter(final OnRowClickListener listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * Finds the row views once per inflated item and listens for taps on the whole item. Its row
   * field stays null until onBindViewHolder sets it, which is why onClick checks it first.
   */
  public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TransactionFeeAdapter adapter;
    public TransactionFeeSettlementRow row;
    public TextView titleView;
    public TextView moneyView;
    public ImageView cardIcon;
    public TextView lastFourView;
    public TextView dateView;
    public TextView nickNameView;


    public ItemViewHolder(View itemView) {
        super(itemView);
        adapter = TransactionFeeAdapter.this;
        this.titleView = (TextView) itemView.findViewById(R.id.title_view);
        this.moneyView = (TextView) itemView.findViewById(R.id.money_view);
        this.cardIcon = (ImageView) itemView.findViewById(R.id.card_icon);
        this.lastFourView = (TextView) itemView.findViewById(R.id.lastfour_view);
        this.dateView = (TextView) itemView.findViewById(R.id.date_view);
        this.nickNameView = (TextView) itemView.findViewById(R.id.nickname_view);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
      if (row != null) {
          adapter.listener.onItemClick(row);
      }
    }
  }

  /**
   * Holds the placeholder layout only; it has no views to bind.
   */
  public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    private TransactionFeeAdapter adapter;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        adapter = TransactionFeeAdapter.this;
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // viewType comes from getItemViewType: 0 inflates a row layout, and any other value inflates
    // the empty layout.
    if (viewType == 0) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_fee, parent, false);
        return new ItemViewHolder(view);
    } else {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_fee_empty, parent, false);
        return new EmptyViewHolder(view);
    }
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    // Placeholder holders carry no data, so only ItemViewHolder is filled in.
    if (viewHolder instanceof ItemViewHolder) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        final TransactionFeeSettlementRow row = this.rows.get(position);
        holder.row = row;
        holder.titleView.setText(row.getTitle());
        holder.moneyView.setText(row.getMoneyDollar());
        holder.dateView.setText(row.getSettledAtDateText());

        if (row.getCard() != null) {
          holder.cardIcon.setImageResource(row.getCard().getCardTypeImageForPaymentMode());
          // Default last-four text with a leading ellipsis; it is replaced below when there is no
          // nickname, or when the nickname fits whole.
          holder.lastFourView.setText("..." + row.getCardLast4Code());

          // An empty nickname makes its view INVISIBLE, which keeps its space, and shows the bare
          // last four digits.
          if (row.getCard().getNickName().equals("")) {
            holder.nickNameView.setVisibility(View.INVISIBLE);
            holder.lastFourView.setText(row.getCardLast4Code());
          } else {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            float density = DisplayDensity.density;
            // Screen width less 20 density units of margin on each side, using the app's own
            // density factor. For example, 1080 px at density 3 gives 1080 - 120 = 960.
            float maxWidth = (metrics.widthPixels-(int)(20*density*2));

            // Passing 0 as both specs means UNSPECIFIED, so each view reports its natural content
            // width for the arithmetic below.
            holder.cardIcon.measure(0, 0);
            holder.lastFourView.measure(0,0);

            // Half the usable width is set aside, and the icon and last-four widths come out of
            // the rest. For example, 960 px with a 60 px icon and 100 px of last-four text leaves
            // 960 - 480 - 60 - 100 = 320 px for the nickname.
            float maxWidth2 = maxWidth / 2f;
            float leftViewWidth = holder.lastFourView.getMeasuredWidth();
            float rightViewWidth = holder.cardIcon.getMeasuredWidth();

            // width left for the nickname beside the card icon and the last four digits
            float estimateWidth = maxWidth - maxWidth2 - rightViewWidth - leftViewWidth;

            Paint paint = holder.nickNameView.getPaint();
            // This is the view's own paint, so the subpixel setting also applies when the view
            // later draws the text.
            paint.setSubpixelText(true);

            // Measuring forwards returns how many leading characters of the nickname fit within
            // estimateWidth, from 0 up to its full length.
            int maxLength = paint.breakText(
                    row.getCard().getNickName(),
                    0,
                    row.getCard().getNickName().length(),
                    true,
                    estimateWidth,
                    null);

            String cutString = row.getCard().getNickName().substring(0, maxLength);
            // When the whole nickname fits, or none of it does, the last-four text loses its
            // ellipsis; the ellipsis stays only when the nickname was cut short.
            if ((cutString.length() == row.getCard().getNickName().length())||(maxLength==0)||(maxLength>row.getCard().getNickName().length())) {
              holder.lastFourView.setText(row.getCardLast4Code());
            }

            holder.nickNameView.setText(cutString);
            holder.nickNameView.setVisibility(View.VISIBLE);
          }
        } else {
          // Rows without a card get a generic card icon and blank, hidden card text, so a recycled
          // holder shows nothing from its previous row.
          holder.cardIcon.setImageDrawable(AppUtil.getInstance().getResources().getDrawable(R.drawable.ic_tradelist_normalcard));
          holder.lastFourView.setText("");
          holder.nickNameView.setText("");
          holder.nickNameView.setVisibility(View.INVISIBLE);
        }
    }
  }

  @Override
  public final int getItemViewType(int position) {
    // Every position gets the same type, decided by whether the list is empty rather than by the
    // position itself.
    if (this.rows.size() > 0) {
        return 0;
    } else {
        return 1;
    }
  }

  @Override
    public final int getItemCount() {
      // An empty list yields one placeholder item when the flag is set, and no items otherwise.
      if (this.rows.size() > 0) return this.rows.size();

      if (showEmptyPlaceholder) return 1;

      return 0;
  }
}
