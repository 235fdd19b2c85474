/*
 * A summary row that stores payment and receive totals and shows each one as "$" plus the number
 * with locale grouping.
 */
package app.payment;

import android.widget.TextView;

public final class SummaryRowView extends BaseRowView {
  public int paymentAmount;
  private TextView paymentLabel;
  public int receiveAmount;
  private TextView receiveLabel;

  public final void setReceiveAmount(int i) {
    this.receiveAmount = i;
    // For example 1500 is shown as "$1,500" in a locale that groups with commas; the raw value
    // stays in receiveAmount.
    this.receiveLabel.setText("$" + String.format("%,d", new Object[]{Integer.valueOf(i)}));
  }

  public final void setPaymentAmount(int i) {
    this.paymentAmount = i;
    this.paymentLabel.setText("$" + String.format("%,d", new Object[]{Integer.valueOf(i)}));
  }

  @Override
  public final boolean isSelected() {
    // Always unselected, and setSelectableMode does nothing.
    return false;
  }

  public final void setSelectableMode(boolean z) {
  }

  protected SummaryRowView() {
    super(null, 0, null);
  }
}
