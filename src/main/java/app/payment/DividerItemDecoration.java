/*
 * Draws a thin filled line after each visible RecyclerView item and reserves the space for it.
 * getItemOffsets adds dividerSize pixels below each item (or to its right when horizontal), and
 * onDraw paints a rectangle of that size with the shared Paint in the gap. Both methods read
 * mOrientation and dividerSize, so they always agree on where the gap is. The constructor fixes
 * the orientation to vertical and sets the thickness from the screen density.
 */
package app.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private int mOrientation;
    private int dividerSize;

    public DividerItemDecoration(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, R.color.line_lightgrey));
        mPaint.setStyle(Paint.Style.FILL);
        // Truncating density gives a thickness of about one dp in whole pixels. For example,
        // density 2.75 gives 2 px, while a density below 1, such as 0.75, truncates to 0 and the
        // check below raises it to 1 so the line stays visible.
        dividerSize = (int) DeviceMetricsUtil.density;
        if (dividerSize == 0) {
            dividerSize = 1;
        }
        mOrientation = LinearLayoutManager.VERTICAL;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Lines span the parent's inner width, so they stop at its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                new RecyclerView(parent.getContext());
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just past the child's bottom margin, inside the gap that
                // getItemOffsets reserved below it, so it never overlaps item content.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Horizontal counterpart: the line starts just past the right margin and spans the
                // parent's height minus its top and bottom padding.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom inset is set, so the first item has no line above it and the last
            // item still gets one below it.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
