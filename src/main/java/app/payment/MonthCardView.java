/*
 * A row for a DateRow that shows its month label and a grouped dollar amount.
 */
package app.payment;

import android.content.Context;
import android.widget.TextView;

import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.DateRow;

public final class MonthCardView extends BaseRowView {
  public int amount;
  private final TextView amountLabel;
  private final TextView monthLabel;

  public MonthCardView(Context context, DateRow dateRow) {
    super(context, R.layout.row_month_card, dateRow);
    this.monthLabel = (TextView) this.rootLayout.findViewById(R.id.tv_month);
    this.amountLabel = (TextView) this.rootLayout.findViewById(R.id.tv_amount);
    this.monthLabel.setText(getMonthText());
  }

  public final void setAmount(int i) {
    this.amount = i;
    // "%,d" groups with the default locale, for example 12345 shown as "$12,345".
    this.amountLabel.setText("$" + String.format("%,d", new Object[]{Integer.valueOf(i)}));
  }

  public final String getMonthText() {
    // getMonthText on the row is treated as a 1-based month number; text that is not numeric
    // throws NumberFormatException.
    int parseInt = Integer.parseInt(((DateRow) getRow()).getMonthText());
    // Calendar months are zero-based; the year must match too
    Calendar rowCal = Calendar.getInstance();
    rowCal.setTime(((DateRow) getRow()).getDate());
    // For example a row with month "3" dated this year, read in March, shows "本月"; in any other
    // case it shows "3月".
    if (Calendar.getInstance().get(Calendar.MONTH) == parseInt - 1 && Calendar.getInstance().get(Calendar.YEAR) == rowCal.get(Calendar.YEAR)) {
      AppUtil.getInstance();
      return "本月";
    }
    return parseInt + "月";
  }

  @Override
  public final boolean isSelected() {
    // Always unselected, and setSelectableMode ignores its argument.
    return false;
  }

  public final void setSelectableMode(boolean z) {
  }
}
