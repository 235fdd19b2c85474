/*
 * An inflated LinearLayout that can carry a Row. The constructor that takes a Row stores it, while
 * the attribute-set constructor leaves it null, so callers of getRow must handle null. The setTag
 * and getTag overrides only delegate to the superclass.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;

import tw.com.quavazo.android.pi.rows.Row;

public class RowView extends InflatedLinearLayout
{
  private Context context;
  private Row row;

  public RowView(Context context, int layoutId, Row row)
  {
    super(context, layoutId);
    this.context = context;
    this.row = row;
  }

  public RowView(Context context, AttributeSet attributeSet, int layoutId)
  {
    super(context, layoutId, attributeSet);
    this.context = context;
    row = null;
  }

  public Row getRow()
  {
    return row;
  }
  
  @Override
  public void setTag(Object tag)
  {
    super.setTag(tag);
  }
  
  @Override
  public Object getTag()
  {
    return super.getTag();
  }
}
