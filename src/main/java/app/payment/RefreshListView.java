package app.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List with a pinned section header drawn over its top, filled by an adapter that is a Listener,
 * and a refresh that starts when the list is pulled down past its top and ends with
 * completeRefresh.
 */
public final class RefreshListView extends ListView {

    /**
     * Told when the list is pulled down past its top.
     */
    public interface RefreshListener {
        default void onRefresh() {
        }
    }

    /**
     * The adapter's side of the pinned header. getHeaderState returns 0 when no header is pinned
     * at that first visible position, 1 when it sits at the top, 2 when the position holds the
     * next section's header, which pushes the pinned one up.
     */
    public interface Listener {
        int getHeaderState(int position);

        void bindView(View header, int position);
    }

    private View pinnedHeader;
    private boolean headerVisible;
    private Listener headerListener;
    private RefreshListener refreshListener;
    private boolean refreshing;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        headerListener = adapter instanceof Listener ? (Listener) adapter : null;
    }

    public void setPinnedHeaderView(View header) {
        pinnedHeader = header;
        requestLayout();
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void completeRefresh() {
        refreshing = false;
    }

    /**
     * Binds and places the pinned header for position, the first visible one.
     */
    public void updateHeader(int position) {
        if (pinnedHeader == null || headerListener == null) {
            return;
        }
        int state = headerListener.getHeaderState(position);
        headerVisible = state != 0;
        if (!headerVisible) {
            return;
        }
        headerListener.bindView(pinnedHeader, position);
        measureHeader();
        int top = 0;
        View first = getChildAt(0);
        if (state == 2 && first != null && first.getBottom() < pinnedHeader.getMeasuredHeight()) {
            top = first.getBottom() - pinnedHeader.getMeasuredHeight();
        }
        pinnedHeader.layout(0, top, pinnedHeader.getMeasuredWidth(), top + pinnedHeader.getMeasuredHeight());
        invalidate();
    }

    private void measureHeader() {
        int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && pinnedHeader != null) {
            canvas.save();
            canvas.translate(0, pinnedHeader.getTop());
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (deltaY < 0 && isTouchEvent && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
