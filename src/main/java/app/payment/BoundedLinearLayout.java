/*
 * A LinearLayout that can cap its measured width and height at maximums read from XML attributes.
 * onMeasure shrinks the incoming size to the cap but keeps the parent's mode, then measures as
 * usual; a cap of 0, the default, leaves that dimension unbounded.
 */
package app.payment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BoundedLinearLayout extends LinearLayout
{
  private final int maxWidth;
  private final int maxHeight;

  public BoundedLinearLayout(Context context)
  {
    super(context);
    maxWidth = 0;
    maxHeight = 0;
  }

  public BoundedLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
    // Indices follow the attribute order in the BoundedView styleable: index 1 is the width cap
    // and index 0 the height cap.
    maxWidth = styledAttrs.getDimensionPixelSize(1, 0);
    maxHeight = styledAttrs.getDimensionPixelSize(0, 0);
    styledAttrs.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Only lowers the size, never raises it; e.g. AT_MOST 1080 with a cap of 600 becomes AT_MOST
    // 600.
    if (maxWidth > 0 && maxWidth < width)
    {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
    }

    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (maxHeight > 0 && maxHeight < height)
    {
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
