/*
 * In sectioned mode the adapter keeps the current choice as a TaggedPosition and reads preference
 * flags at bind time to decide the toggle states. The points toggle and the bonus toggle each
 * block the other's taps. setData must run before any layout, because it builds the expanded list
 * that resolveRow and getItemCount walk in step with sections. The adapter never edits section
 * items; new items arrive only through setData, while taps and toggles are only reported to the
 * listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Flattens a list of sections into one RecyclerView list. Each section adds a header item (view
 * type 0), followed by its rows (view type 1) while its expanded flag is true. Row taps and
 * toggles go out through the listener.
 *
 * Built with a list of default-payment rows instead, it shows one row per payment method (view
 * type 2) and reports taps through the OnPaymentSelectedListener.
 */
public final class PaymentMethodAdapter extends RecyclerView.Adapter implements View.OnClickListener {
  private Context mContext;
  /**
   * The key of each section picks its header title and row layout in onBindViewHolder, and fixes
   * how its items are cast: BalanceRow, CreditCardRow or the "new_credit_card" string, or
   * PaymentInstrumentRow.
   */
  private List<PaymentGroup<String, Object>> sections;
  /**
   * Parallel to sections, with one flag per section; resolveRow and getItemCount count a section's
   * rows only while its flag is true. The list-mode constructor leaves it null.
   */
  private List<Boolean> expanded;
  /**
   * Only tested for being above zero when the points row binds.
   */
  private int pointsMode;
  /**
   * The current choice. A row tap whose item equals selection.value is ignored; any other tap
   * replaces it.
   */
  TaggedPosition selection;
  /**
   * Rewritten each time the bonus row binds; while true, taps on the points toggle are not
   * forwarded.
   */
  Boolean bonusToggle;
  /**
   * Null means the points row has not yet reported a state; its first bind fills it and calls
   * onPointsSwitched once. While TRUE it blocks the bonus toggle.
   */
  Boolean pointsToggle;
  /**
   * Each adapter keeps its own listener.
   */
  PaymentMethodAdapter.PaymentActionListener listener;
  private TransactionRow transaction;
	/**
	 * Each adapter uses the listener it was constructed with.
	 */
	OnPaymentSelectedListener selectedListener;
	/**
	 * Non-null only after the list constructor; onBindViewHolder, getItemCount and getItemViewType
	 * test it first to pick list mode.
	 */
	public List<DefaultPaymentRow> rows;

  /**
   * Delegates to setData, so expanded exists before the RecyclerView asks for a count.
   */
  public PaymentMethodAdapter(Context context, List<PaymentGroup<String, Object>> objects,
      PaymentMethodAdapter.PaymentActionListener l, TaggedPosition selectedItem, Boolean pToggle, Boolean bToggle, int pointsMode, TransactionRow t) {
    bonusToggle = false;
    mContext = context;
    listener = l;
    transaction = t;
    setData(objects, selectedItem, pToggle, bToggle, pointsMode);
  }

	/**
	 * Leaves sections and expanded null; every entry point checks rows first, so they are not read
	 * in this mode.
	 */
	public PaymentMethodAdapter(Context context, List<DefaultPaymentRow> rows, OnPaymentSelectedListener onPaymentSelectedListener) {
		this.rows = rows;
		this.mContext = context;
		selectedListener = onPaymentSelectedListener;
	}

  /**
   * Every section starts expanded and the whole list redraws, so positions from before the call no
   * longer apply.
   */
  public final void setData(List<PaymentGroup<String, Object>> obj, TaggedPosition selectedItem, Boolean pToggle, Boolean bToggle, int pointsMode) {
    this.sections = obj;
    this.selection = selectedItem;
    this.pointsToggle = pToggle;
    this.bonusToggle = bToggle;
    this.pointsMode = pointsMode;
    this.initExpanded();
    this.notifyDataSetChanged();
  }

  private void initExpanded() {
    this.expanded = new ArrayList<>();
    for (int i = 0; i < this.sections.size(); i++) {
      this.expanded.add(true);
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;

    // Checked first because getItemViewType reports 2 for every position in list mode; any type
    // other than 0, 1 or 2 returns a null holder.
    if (viewType == 2) {
      return new PaymentMethodViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.row_card, parent, false));
    }
    if (viewType == 0) {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.payment_method_header, parent, false);
      viewHolder = new PaymentMethodAdapter.HeaderViewHolder(view);
    } else if (viewType == 1) {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.payment_method_row, parent, false);
      viewHolder = new PaymentMethodAdapter.RowViewHolder(view);
    }
    return viewHolder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // List mode binds from rows and skips the section logic.
    if (this.rows != null) {
      bindPaymentMethod(holder, position);
      return;
    }
    // lastPosition is the index inside section.items that each row case below reads.
    ViewHolderInfo pos = this.resolveRow(position);
    PaymentGroup<String, Object> section = this.sections.get(pos.position);

    if (pos.mViewType == 0) {
      PaymentMethodAdapter.HeaderViewHolder headerHolder = (PaymentMethodAdapter.HeaderViewHolder) holder;
      String title = "";
      // A key with no case leaves the title empty.
      switch (section.key.toString()) {
        case "balance":
          title = "餘額支付";
          break;
        case "1":
          title = "P幣優先折抵";
          break;
        case "bonus_point":
          title = "帳單折抵玉山紅利點數";
          break;
        case "credit_card":
          title = "信用卡";
          // Only the credit card header gets the extra text, and only for a P2P transaction type.
          if(transaction.isP2pTrasnType()) {
            title = title + " 玉山卡免手續費";
          }
          break;
        case "other":
          title = "電信小額支付 單筆金額上限9999元";
          break;
        default:
          break;
      }
      headerHolder.titleText.setText(title);

      int sectionPos = pos.position;
      this.expanded.set(sectionPos, true);
      this.initExpanded();

    } else if (pos.mViewType == 1) {
      PaymentMethodAdapter.RowViewHolder cellHolder = (PaymentMethodAdapter.RowViewHolder) holder;
      switch (section.key.toString()) {
        case "balance":
        {
          cellHolder.toggleImage.setVisibility(View.GONE);
          cellHolder.checkImage.setVisibility(View.GONE);
          cellHolder.titleText.setText("可用餘額");
          cellHolder.titleText.setVisibility(View.VISIBLE);
          cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

          cellHolder.iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pay_coin));

          // The key fixes the cast, so a balance section must hold BalanceRow items.
          final BalanceRow balance = (BalanceRow) section.items.get(pos.lastPosition);
          cellHolder.valueText.setText(balance.getDepositedAmountText());
          cellHolder.valueText.setVisibility(View.VISIBLE);
          cellHolder.valueText.setTextColor(Color.parseColor("#2d3c48"));
          if (balance.isBalanceUsed()) {
            cellHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
            cellHolder.checkImage.setVisibility(View.VISIBLE);
          } else {
            cellHolder.checkImage.setVisibility(View.INVISIBLE);
          }

          final PaymentMethodAdapter adapter = this;
          cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Uses equals, so tapping the already selected balance sends no callback. The stored
              // position is the adapter position from bind time.
              if (adapter.selection.value.equals(balance)) return;
              adapter.selection = new TaggedPosition("balance", balance, position);
              listener.onSelectionChanged(adapter.selection);
            }
          });
          break;
        }
        case "credit_card":
        {
          cellHolder.toggleImage.setVisibility(View.GONE);
          // The string sentinel can sit among the card items; it gets an add-card row and breaks
          // out before the CreditCardRow cast.
          if ("new_credit_card".equals(section.items.get(pos.lastPosition))) {
            cellHolder.titleText.setText("新增信用卡");
            cellHolder.valueText.setText("");
            cellHolder.checkImage.setVisibility(View.INVISIBLE);
            cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            cellHolder.iconImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_creditcard_after));
            cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                listener.onAddCreditCardClicked();
              }
            });
            break;
          }

          final CreditCardRow card = (CreditCardRow) section.items.get(pos.lastPosition);
          cellHolder.iconImage.setImageResource(card.getCardTypeImageForPaymentMode());
          // Defaults to "..." plus the last four digits; the code below switches to the bare
          // digits when the nickname is empty or fits uncut.
          cellHolder.valueText.setText("..." + card.getLast4Code());
          cellHolder.valueText.setVisibility(View.VISIBLE);
          cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
          cellHolder.valueText.setTextColor(Color.parseColor("#2d3c48"));
          if (card.isUsed()) {
            cellHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
            cellHolder.checkImage.setVisibility(View.VISIBLE);
          } else {
            cellHolder.checkImage.setVisibility(View.INVISIBLE);
          }

          final PaymentMethodAdapter adapter = this;
          // With an empty nickname the title is a single space and the value drops the "..."
          // prefix.
          if(card.getNickName().equals("")) {
            cellHolder.titleText.setText(" ");
            cellHolder.valueText.setText(card.getLast4Code());
          } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int device_width = displayMetrics.widthPixels;

            // Width left for the nickname is the screen width minus 62 dp scaled by density, minus
            // the measured widths of the check, icon and value views. For example, 1080 px at
            // density 3 gives 1080 − 186 = 894, and views of 48, 72 and 150 px leave 624 px.
            float cellPadding = device_width - (int) (62 * DeviceMetricsUtil.density);

            View checkView = cellHolder.checkImage;
            checkView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            cellPadding -= checkView.getMeasuredWidth();
            View titileview = cellHolder.iconImage;
            titileview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            cellPadding -= titileview.getMeasuredWidth();
            View vauleview = cellHolder.valueText;
            vauleview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            cellPadding -= vauleview.getMeasuredWidth();

            Paint pains = cellHolder.titleText.getPaint();
            pains.setSubpixelText(true);
            // breakText returns how many leading characters fit in cellPadding pixels with the
            // title's paint; substring keeps just those.
            int lastString = pains.breakText(card.getNickName(), 0, card.getNickName().length(),
                    /* measureForwards= */ true, cellPadding, null);
            String str = card.getNickName().substring(0, lastString);
            // If the whole nickname fits, or the count is zero or out of range, the value shows
            // the bare last four digits. If the nickname was cut, the "..." prefix stays.
            if(str.length() == card.getNickName().length() || lastString == 0 || lastString > card.getNickName().length()){ //不需要長短縮動作
              cellHolder.valueText.setText(card.getLast4Code());
            }
            cellHolder.titleText.setText(str);
          }

          cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (adapter.selection.value.equals(card)) return;
              adapter.selection = new TaggedPosition("credit_card", card, position);
              listener.onSelectionChanged(adapter.selection);
            }
          });
          break;
        }
        case "other":
        {
          cellHolder.toggleImage.setVisibility(View.GONE);
          cellHolder.checkImage.setVisibility(View.GONE);
          cellHolder.valueText.setVisibility(View.GONE);
          cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

          final PaymentInstrumentRow instrument = (PaymentInstrumentRow) section.items.get(pos.lastPosition);
          cellHolder.titleText.setText(instrument.getProviderName());
          cellHolder.titleText.setVisibility(View.VISIBLE);
          cellHolder.iconImage.setImageResource(R.drawable.ic_pay_telecom);
          // The tick follows the instrument's own used flag, not the adapter's selection.
          if (instrument.isUsed()) {
            cellHolder.checkImage.setImageResource(R.drawable.ic_tick_sm);
            cellHolder.checkImage.setVisibility(View.VISIBLE);
          } else {
            cellHolder.checkImage.setVisibility(View.INVISIBLE);
          }

          final PaymentMethodAdapter adapter = this;
          cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (adapter.selection.value.equals(instrument)) return;
              adapter.selection = new TaggedPosition("other", instrument, position);
              listener.onSelectionChanged(adapter.selection);
            }
          });
          break;
        }
        case "1":
        {
          cellHolder.toggleImage.setVisibility(View.VISIBLE);
          cellHolder.checkImage.setVisibility(View.GONE);
          cellHolder.titleText.setText("P幣");
          cellHolder.titleText.setVisibility(View.VISIBLE);
          cellHolder.iconImage.setImageResource(R.drawable.ic_pipoint);
          final BalanceRow balanceRow = (BalanceRow) section.items.get(pos.lastPosition);
          cellHolder.valueText.setText(balanceRow.getPointsAmoutText());
          cellHolder.valueText.setVisibility(View.VISIBLE);
          cellHolder.checkImage.setVisibility(View.INVISIBLE);
          cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

          AppUtil appUtil = AppUtil.getInstance();
          AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
          // Read from encrypted prefs at every bind, with a missing value counting as disabled.
          // The toggle is on only when pointsMode is above zero and the stored value equals
          // "POINT_ENABLE".
          String pointsStatus = prefs.getString("PREFS_POINTS", "POINT_DISABLED");

          if (pointsMode > 0 && pointsStatus.equals("POINT_ENABLE")) {
            // Reports the initial state once; after this pointsToggle is non-null, so later binds
            // only redraw.
            if(pointsToggle == null) {
              listener.onPointsSwitched(true);
              pointsToggle = true;
            }
            cellHolder.toggleImage.setImageResource(R.drawable.tumbler_on);
            cellHolder.valueText.setTextColor(Color.parseColor("#3081d9"));
          } else {
            if(pointsToggle == null) {
              listener.onPointsSwitched(false);
              pointsToggle = false;
            }
            cellHolder.toggleImage.setImageResource(R.drawable.tumbler_off);
            cellHolder.valueText.setTextColor(Color.parseColor("#969696"));
          }

          // Clears a listener left on a recycled holder, so only the toggle image reacts on this
          // row.
          cellHolder.itemView.setOnClickListener(null);

          // Routed to this adapter's onClick, which forwards only while bonusToggle is false.
          cellHolder.toggleImage.setOnClickListener(PaymentMethodAdapter.this);
          break;
        }
        case "bonus_point":
        {
          cellHolder.toggleImage.setVisibility(View.VISIBLE);
          cellHolder.checkImage.setVisibility(View.GONE);
          cellHolder.titleText.setText("玉山紅利點數折抵");
          cellHolder.titleText.setVisibility(View.VISIBLE);

          cellHolder.valueText.setVisibility(View.INVISIBLE);
          cellHolder.checkImage.setVisibility(View.INVISIBLE);

          AppUtil appUtil = AppUtil.getInstance();
          AppUtil.NormalPrefs sharedPrefs = appUtil.new NormalPrefs();
          // The bonus flag comes from plain prefs and the points status from encrypted prefs.
          boolean bonus = sharedPrefs.prefs.getBoolean("PREFS_BONUS_POINTS", false);

          AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
          String pointsStatus = prefs.getString("PREFS_POINTS", "POINT_DISABLED");

          if (bonus) {
            // The toggle stays on only if the bonus flag is set, points are disabled and
            // bonusToggle was already true. Every other path forces it false, so a bind never
            // switches it on by itself.
            if(pointsStatus.equals("POINT_DISABLED") && bonusToggle) {
              bonusToggle = true;
              cellHolder.toggleImage.setImageResource(R.drawable.tumbler_on);
              cellHolder.valueText.setTextColor(Color.parseColor("#3081d9"));
            } else {
              bonusToggle = false;
              cellHolder.toggleImage.setImageResource(R.drawable.tumbler_off);
              cellHolder.valueText.setTextColor(Color.parseColor("#969696"));
            }

            cellHolder.iconImage.setImageResource(R.drawable.ic_pay_esun);
            cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
          } else {
            bonusToggle = false;
            cellHolder.toggleImage.setImageResource(R.drawable.tumbler_off);
            cellHolder.valueText.setTextColor(Color.parseColor("#969696"));
            cellHolder.rowLayout.setBackgroundColor(Color.parseColor("#eaeef0"));
            cellHolder.iconImage.setImageResource(R.drawable.ic_pay_esun_disable);
          }

          cellHolder.itemView.setOnClickListener(null);

          final PaymentMethodAdapter paymentMethodAdapter = this;
          cellHolder.toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Forwards the current bonus state only while pointsToggle is not TRUE; both null
              // and false pass.
              if(!Boolean.TRUE.equals(paymentMethodAdapter.pointsToggle))
                listener.onBonusToggled(paymentMethodAdapter.bonusToggle);
            }
          });
          break;
        }
        default:
          break;
      }
    }
  }

  // Maps an adapter position to a header (section) or a row inside a section.
  public final ViewHolderInfo resolveRow(int rowIndex){
    ViewHolderInfo pos = new ViewHolderInfo();
    int span = 0;

    int i = 0;
    while (i < this.expanded.size()) {
      if (span == rowIndex) {
        pos.mViewType = 0;
        pos.position = i;
        break;
      } else if (span > rowIndex) {
        pos.mViewType = 1;
        pos.position = i - 1;
        pos.lastPosition = rowIndex - (span - this.sections.get(i - 1).items.size());
        break;
      }

      span++;

      if (this.expanded.get(i)) {
        span += this.sections.get(i).items.size();
      }
      i++;
    }

    // Reached when the loop runs out, meaning rowIndex falls in the last section's rows. With
    // sizes 2 and 3, rowIndex 5 ends with span 7 and i 2, giving section 1 and lastPosition 5 − (7
    // − 3) = 1.
    if (i >= this.expanded.size()) {
      pos.mViewType = 1;
      pos.position = i - 1;
      pos.lastPosition = rowIndex - (span - this.sections.get(i - 1).items.size());
    }
    return pos;
  }

  @Override
  public final int getItemCount() {
    if (this.rows != null) return this.rows.size();
    // No expanded flags means no sections, so nothing is shown.
    if (0 == this.expanded.size()) return 0;

    // Sections of 2 and 3 items, both expanded, give 1 + 2 + 1 + 3 = 7.
    int total = 0;
    for (int i = 0; i < this.sections.size(); i++) {
      total++;
      if (this.expanded.get(i)) {
        total += this.sections.get(i).items.size();
      }
    }
    return total;
  }

  @Override
  public final int getItemViewType(int position) {
    if (this.rows != null) return 2;
    // resolveRow is recomputed on every lookup, walking the sections from the start.
    return this.resolveRow(position).mViewType;
  }

  @Override
  public void onClick(View view) {
    if(!bonusToggle) listener.onPointsClicked(pointsToggle);
  }

  final class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;

    public HeaderViewHolder(View anchor) {
      super(anchor);
      titleText = (TextView) anchor.findViewById(R.id.titleText);
    }
  }

  final class RowViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView valueText;
    ImageView iconImage;
    ImageView checkImage;
    ImageView toggleImage;
    LinearLayout rowLayout;

    public RowViewHolder(View anchor) {
      super(anchor);
      titleText = (TextView) anchor.findViewById(R.id.titleText);
      valueText = (TextView) anchor.findViewById(R.id.valueText);
      iconImage = (ImageView) anchor.findViewById(R.id.iconImage);
      checkImage = (ImageView) anchor.findViewById(R.id.checkImage);
      toggleImage = (ImageView) anchor.findViewById(R.id.toggleImage);
      rowLayout = (LinearLayout) anchor.findViewById(R.id.rowLayout);
    }
  }

  public interface PaymentActionListener {
    void onSelectionChanged(TaggedPosition selection);

    void onBonusToggled(boolean btoggle);

    void onPointsClicked(boolean toggle);

    void onPointsSwitched(boolean toggle);

    void onAddCreditCardClicked();
  }

	/**
	 * n is the adapter position and indexes rows directly. Known types get an icon and a label;
	 * any other type shows its raw text with the icon hidden. The check shows when isSelected is
	 * true.
	 */
	private void bindPaymentMethod(RecyclerView.ViewHolder viewHolder, int n) {
		if (viewHolder instanceof PaymentMethodViewHolder) {
			DefaultPaymentRow defaultPaymentRow = this.rows.get(n);
			if (defaultPaymentRow.getType().equals("credit_card")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_creditcard);
				((PaymentMethodViewHolder) viewHolder).labelView.setText("信用卡");
			} else if (defaultPaymentRow.getType().equals("balance")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_pay_coin);
				((PaymentMethodViewHolder) viewHolder).labelView.setText("餘額");
			} else if (defaultPaymentRow.getType().equals("other")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_telecom);
				((PaymentMethodViewHolder) viewHolder).labelView.setText("電信帳單付款");
			} else {
				((PaymentMethodViewHolder) viewHolder).iconView.setVisibility(View.INVISIBLE);
				((PaymentMethodViewHolder) viewHolder).labelView.setText(defaultPaymentRow.getType());
			}
			((PaymentMethodViewHolder) viewHolder).checkView.setVisibility(defaultPaymentRow.isSelected() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Registers itself as the click listener of its item view in the constructor.
	 */
	public final class PaymentMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView iconView;
		TextView labelView;
		ImageView checkView;
		private PaymentMethodAdapter adapter;
		
		public PaymentMethodViewHolder(View itemView) {
			super(itemView);
			adapter = PaymentMethodAdapter.this;
			this.iconView = (ImageView) itemView.findViewById(R.id.icon);
			this.labelView = (TextView) itemView.findViewById(R.id.txt_label);
			this.checkView = (ImageView) itemView.findViewById(R.id.check);
			itemView.setOnClickListener(this);
		}

		public final void onClick(View v) {
			final OnPaymentSelectedListener onPaymentSelectedListener = selectedListener;
			final PaymentMethodAdapter paymentMethodAdapter = adapter;
			int adapterPosition = this.getAdapterPosition();
			// getAdapterPosition can be -1 during layout changes; that or any out-of-range
			// position reports null, so the listener must accept null.
			onPaymentSelectedListener.onPaymentSelected(adapterPosition < 0 || adapterPosition >= paymentMethodAdapter.rows.size() ? null : paymentMethodAdapter.rows.get(adapterPosition));
		}

	}

	public interface OnPaymentSelectedListener {
		void onPaymentSelected(DefaultPaymentRow defaultPaymentRow);
	}
}
