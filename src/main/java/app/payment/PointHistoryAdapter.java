/*
 * Shows a points history in a RecyclerView as a tab header at position 0, then one row per record
 * of the selected list, then an optional footer for loading more. selectedTab picks earnedRows
 * ("0") or usedRows, and together with the header texts and the hasMore flags it is a public field
 * read only at bind and count time, so changes appear only after the adapter is notified. Tapping
 * a header tab calls tabSwitcher.setColor and restyles the tabs but leaves selectedTab unchanged.
 * Loading state flows to loadMoreListener: onItemClick sets it true, and binding the footer while
 * not loading with rows present sets it false.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.PiPointRow;

public final class PointHistoryAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder>
implements BalanceRowViewHolder.ItemClickListener {

  /**
   * View type for record rows; it must differ from the header's 0 and the footer's 3, which
   * onCreateViewHolder tests as literals.
   */
  private static int rowViewType = 1;

  /**
   * Must equal the literal 3 that onCreateViewHolder checks to create the footer holder.
   */
  private final int footerViewType = 3;
  private Context context;
  private LayoutInflater inflater = null;
  private ColorCallback tabSwitcher;

  public boolean isLoading;
  public LoadMoreListener loadMoreListener;

  public ArrayList<PiPointRow> earnedRows;
  public ArrayList<PiPointRow> usedRows;

  /**
   * Compared with equals in several methods, so it must never be null.
   */
  public String selectedTab = "0";         // "0": earned, otherwise used
  public String headerLeftText = "";
  public String headerRightText = "";
  /**
   * When true and earnedRows is non-empty, getItemCount adds one footer slot after the earned
   * rows; hasMoreUsed does the same for usedRows.
   */
  public boolean hasMorePoints;
  public boolean hasMoreUsed;

  public PointHistoryAdapter(Context context,
                             ColorCallback tabSwitcher,
                             ArrayList<PiPointRow> earnedRows,
                             ArrayList<PiPointRow> usedRows) {
    super();

    this.context = context;
    this.tabSwitcher = tabSwitcher;
    this.earnedRows = earnedRows;
    this.usedRows = usedRows;

    inflater = (LayoutInflater)this.context.getSystemService(
               Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * listSize is rows plus the header, so positions 1 to rows are rows and the next one is the
   * footer; with 3 earned rows listSize is 4, positions 1 to 3 are rows and 4 is the footer.
   * Position 1 is always a row, which covers the empty case where getItemCount returns 2 and that
   * row shows the placeholder.
   */
  @Override
  public final int getItemViewType(int position) {
    int listSize = 0;

    if (this.selectedTab.equals("0")) {
      listSize = this.earnedRows.size() + 1;
    } else {
      listSize = this.usedRows.size() + 1;
    }

    if(position == 0)
      return 0;

    if(position == 1 || position < listSize)
      return rowViewType;

    return footerViewType;
  }

  /**
   * Type 0 inflates the header, 3 the footer, and every other value a record row.
   */
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 0)
    {
      View view = inflater.inflate(R.layout.view_pi_point_tab_header, parent, false);
      return new TabViewHolder(view);
    }

    if(viewType == 3) {
      View v = inflater.inflate(R.layout.view_bank_registered, parent, false);
      return new BalanceRowViewHolder(v, this);
    }

    View view = inflater.inflate(R.layout.item_pi_point_row, parent,false);
    return new RecordViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Record rows index the list with position - 1 because position 0 is the header.
    if(holder instanceof TabViewHolder) {
      TabViewHolder tabHolder = (TabViewHolder) holder;
      tabHolder.headerLeftView.setText(this.headerLeftText);
      tabHolder.headerRightView.setText(this.headerRightText);
    } else if(holder instanceof RecordViewHolder) {
      RecordViewHolder recordHolder = (RecordViewHolder) holder;
      if(selectedTab.equals("0")) {
        // With no earned rows, the single row at position 1 shows emptyLayout instead of a record.
        if(earnedRows.size() > 0) {
          recordHolder.earnedLayout.setVisibility(View.VISIBLE);
          recordHolder.emptyLayout.setVisibility(View.GONE);

          recordHolder.titleView.setText(earnedRows.get(position - 1).getTitle());
          // Records of type "cms" or "event" hide the detail line; all other types show it.
          if(!earnedRows.get(position - 1).getType().equals("cms") && !earnedRows.get(position - 1).getType().equals("event")) {
            recordHolder.detailView.setVisibility(View.VISIBLE);
          } else {
            recordHolder.detailView.setVisibility(View.GONE);
          }

          // Refund rows differ from other earned rows only by the label prefixed to the detail
          // text.
          if (earnedRows.get(position - 1).getType().equals("refund")) {
            recordHolder.detailView.setText("取消日期：" + earnedRows.get(position - 1).getPaid_at_text() + " | ＄" + earnedRows.get(position - 1).getMoney());
            recordHolder.expiryView.setVisibility(View.VISIBLE);
            recordHolder.expiryView.setText("有效期限：" + earnedRows.get(position - 1).getExpired_at_text().toString());
            recordHolder.pointsView.setText(earnedRows.get(position - 1).getTotal_points());
            recordHolder.pointsView.setTextColor(Color.parseColor("#545454"));
            recordHolder.iconView.setImageResource(R.drawable.ic_pipoint);

          } else {
            recordHolder.detailView.setText(earnedRows.get(position - 1).getPaid_at_text() + " | ＄" + earnedRows.get(position - 1).getMoney());
            recordHolder.expiryView.setVisibility(View.VISIBLE);
            recordHolder.expiryView.setText("有效期限：" + earnedRows.get(position - 1).getExpired_at_text().toString());
            recordHolder.pointsView.setText(earnedRows.get(position - 1).getTotal_points());
            recordHolder.pointsView.setTextColor(Color.parseColor("#545454"));
            recordHolder.iconView.setImageResource(R.drawable.ic_pipoint);
          }
        } else {
          recordHolder.earnedLayout.setVisibility(View.GONE);
          recordHolder.emptyLayout.setVisibility(View.VISIBLE);

        }
      } else {
        if((usedRows != null) && (usedRows.size() != 0)) {
          recordHolder.earnedLayout.setVisibility(View.VISIBLE);
          recordHolder.emptyLayout.setVisibility(View.GONE);

          recordHolder.titleView.setText(usedRows.get(position - 1).getTitle());
          // Used records show the points with a leading minus, in red, with the failure icon, the
          // creation time as detail, and no expiry line.
          recordHolder.pointsView.setText("-" + usedRows.get(position - 1).getTotal_points());
          recordHolder.pointsView.setTextColor(Color.parseColor("#ff3c41"));
          recordHolder.iconView.setImageResource(R.drawable.ic_pipoint_failure);
          recordHolder.detailView.setVisibility(View.VISIBLE);
          recordHolder.detailView.setText(usedRows.get(position - 1).getCreated_at_text().toString());
          recordHolder.expiryView.setVisibility(View.GONE);

        } else {
          recordHolder.earnedLayout.setVisibility(View.GONE);
          recordHolder.emptyLayout.setVisibility(View.VISIBLE);

        }
      }
    } else if (holder instanceof BalanceRowViewHolder) {
      final BalanceRowViewHolder moneyVH = (BalanceRowViewHolder) holder;

      // While loading, the footer shows withdrawLayout in place of bankLayout.
      if(isLoading){
        moneyVH.bankLayout.setVisibility(View.GONE);
        moneyVH.withdrawLayout.setVisibility(View.VISIBLE);

      } else {
        moneyVH.withdrawLayout.setVisibility(View.GONE);

        // When not loading, bankLayout shows only if the selected list has rows, and the listener
        // is told loading has ended.
        if(selectedTab.equals("0")) {
          if(earnedRows.size() != 0) {
            moneyVH.bankLayout.setVisibility(View.VISIBLE);

            loadMoreListener.setLoading(false);
          } else
            moneyVH.bankLayout.setVisibility(View.GONE);
        } else {
          if(usedRows.size() != 0) {
            moneyVH.bankLayout.setVisibility(View.VISIBLE);

            loadMoreListener.setLoading(false);
          } else
            moneyVH.bankLayout.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * An empty list still yields 2 items, the header plus the placeholder row; otherwise header plus
   * rows plus one footer if more exist. For example, 5 used rows with hasMoreUsed true gives 7.
   */
  @Override
  public final int getItemCount() {
    if(selectedTab.equals("0")) {
      if(earnedRows.size() == 0)
        return 2;
      else
        return this.earnedRows.size() + 1 + (this.hasMorePoints ? 1 : 0);
    } else {
      if(usedRows.size() == 0)
        return 2;
      else
        return this.usedRows.size() + 1 + (this.hasMoreUsed ? 1 : 0);
    }
  }

  /**
   * Called by the footer holder through BalanceRowViewHolder.ItemClickListener; it only reports
   * loading, and the footer switches to withdrawLayout once it is rebound with isLoading set.
   */
  @Override
  public final void onItemClick() {
    this.loadMoreListener.setLoading(true);
  }

  /**
   * Holds the record row's views, looked up once, and also stores each one as a tag on the row
   * view under the point_tag ids.
   */
  final class RecordViewHolder
  extends RecyclerView.ViewHolder {
    private PointHistoryAdapter owner;

    public TextView titleView;
    public TextView detailView;
    public TextView expiryView;
    public ImageView iconView;
    public TextView pointsView;

    public LinearLayout earnedLayout;
    public LinearLayout emptyLayout;

    public RecordViewHolder(View view){
      super(view);
      owner = PointHistoryAdapter.this;


      this.titleView = (TextView)view.findViewById(R.id.recordTitle);
      this.detailView = (TextView)view.findViewById(R.id.recordDetail);
      this.expiryView = (TextView)view.findViewById(R.id.recordExpiry);
      this.iconView = (ImageView)view.findViewById(R.id.recordIcon);
      this.pointsView = (TextView)view.findViewById(R.id.recordPoints);
      this.earnedLayout = (LinearLayout)view.findViewById(R.id.earnedLayout);
      this.emptyLayout = (LinearLayout)view.findViewById(R.id.emptyLayout);

      view.setTag(R.id.point_tag_title, this.titleView);
      view.setTag(R.id.point_tag_detail, this.detailView);
      view.setTag(R.id.point_tag_expiry, this.expiryView);
      view.setTag(R.id.point_tag_icon, this.iconView);
      view.setTag(R.id.point_tag_points, this.pointsView);
      view.setTag(R.id.point_tag_earned_layout, this.earnedLayout);
      view.setTag(R.id.point_tag_empty_layout, this.emptyLayout);
    }
  }

  /**
   * Header holder showing the two header texts and the earned and used tabs, whose clicks it
   * handles itself.
   */
  final class TabViewHolder
  extends RecyclerView.ViewHolder
  implements View.OnClickListener {
    private PointHistoryAdapter owner;

    private TextView earnedTab;
    private TextView usedTab;

    public TextView headerLeftView;
    public TextView headerRightView;

    public TabViewHolder(View view){
      super(view);
      owner = PointHistoryAdapter.this;

      this.headerLeftView = (TextView)view.findViewById(R.id.headerLeftText);
      this.headerRightView = (TextView)view.findViewById(R.id.headerRightText);
      this.earnedTab = (TextView)view.findViewById(R.id.earnedTab);
      this.usedTab = (TextView)view.findViewById(R.id.usedTab);

      // The two tabs are tagged under the ids the record rows use for their title and detail
      // views.
      view.setTag(R.id.point_tag_title, this.earnedTab);
      view.setTag(R.id.point_tag_detail, this.usedTab);

      this.earnedTab.setOnClickListener(this);
      this.usedTab.setOnClickListener(this);
    }

    /**
     * The earned tab passes 1 to setColor and the used tab passes 2; the tapped tab gets white
     * text on the yellow background and the other gets #545454 on white.
     */
    @Override
    public final void onClick(View view) {
      int selected = 0;

      switch (view.getId()) {
        case R.id.earnedTab:
          selected = 1;

          owner.tabSwitcher.setColor(selected);
          this.earnedTab.setTextColor(Color.WHITE);
          this.earnedTab.setBackgroundResource(R.drawable.bg_pi_point_tab_yello);
          this.usedTab.setTextColor(Color.parseColor("#545454"));
          this.usedTab.setBackgroundResource(R.drawable.bg_pi_point_tab_white);

          break;
        case R.id.usedTab:
          selected = 2;

          owner.tabSwitcher.setColor(selected);
          this.earnedTab.setTextColor(Color.parseColor("#545454"));
          this.earnedTab.setBackgroundResource(R.drawable.bg_pi_point_tab_white);
          this.usedTab.setTextColor(Color.WHITE);
          this.usedTab.setBackgroundResource(R.drawable.bg_pi_point_tab_yello);

          break;
      }
    }
  }

  /**
   * Receives loading state changes: true from onItemClick and false when a footer is bound for a
   * non-empty list while not loading.
   */
  public interface LoadMoreListener {
    void setLoading(boolean loading);
  }
}
