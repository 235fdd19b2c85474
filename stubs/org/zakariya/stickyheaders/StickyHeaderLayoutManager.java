package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the sticky-headers library's {@code StickyHeaderLayoutManager}
 * (org.zakariya.stickyheaders, which the registry refuses). The served {@link LinearLayoutManager}
 * lays the items out in a vertical list; on top of it the header of the section at the top of the
 * list is pinned there, a copy of it laid over the items, until the next section's header pushes
 * it up. The adapter tells which positions are section headers by implementing
 * {@link SectionHeaders}; with any other adapter this is a plain vertical list. The listener field
 * and the nested types carry the library's names ({@code HeaderPosition},
 * {@code HeaderPositionChangedCallback.onHeaderPositionChanged}); the library keeps the listener in
 * a private field of that name behind {@code setHeaderPositionChangedCallback}, tells it the
 * section index and the old position too, and has the positions NONE and TRAILING as well, which
 * its callers here do not use.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    /** Told when a header view is pinned at the top, or laid out in its place in the list. */
    public HeaderPositionChangedCallback headerPositionChangedCallback;

    /** The section headers of the adapter, or null when the adapter does not tell them. */
    private SectionHeaders sections;
    /** The copy of the top section's header that is pinned at the top, or null. */
    private View pinned;
    /** The state each header view was last told to be in. */
    private final Map<View, HeaderPosition> told = new WeakHashMap<>();

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager does not use the context that it takes.
        super(null, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setSections(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // The list has already removed and recycled every view of the old adapter, the pin too.
        pinned = null;
        setSections(newAdapter);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        unpin(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) {
            pin(recycler);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pin is taken away while the list scrolls, so the list lays out only its own items.
        unpin(recycler);
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        pin(recycler);
        return scrolled;
    }

    private void setSections(RecyclerView.Adapter adapter) {
        sections = adapter instanceof SectionHeaders ? (SectionHeaders) adapter : null;
    }

    private void unpin(RecyclerView.Recycler recycler) {
        if (pinned != null && pinned.getParent() != null) {
            removeAndRecycleView(pinned, recycler);
        }
        pinned = null;
    }

    /**
     * Pins the header of the section that the top item belongs to, unless that header is itself
     * the top item and wholly in place. The next header below pushes the pin up once it reaches
     * it.
     */
    private void pin(RecyclerView.Recycler recycler) {
        int count = getChildCount();
        if (sections == null || count == 0) {
            return;
        }
        View top = getChildAt(0);
        int topPosition = getPosition(top);
        int header = topPosition;
        while (header >= 0 && !sections.isSectionHeader(header)) {
            header--;
        }

        View next = null;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (sections.isSectionHeader(position)) {
                tell(child, HeaderPosition.NATURAL);
                if (next == null && position > header) {
                    next = child;
                }
            }
        }
        if (header < 0 || (header == topPosition && getDecoratedTop(top) >= getPaddingTop())) {
            return;
        }

        pinned = recycler.getViewForPosition(header);
        addView(pinned);
        measureChildWithMargins(pinned, 0, 0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) pinned.getLayoutParams();
        int width = getDecoratedMeasuredWidth(pinned) + params.leftMargin + params.rightMargin;
        int height = getDecoratedMeasuredHeight(pinned) + params.topMargin + params.bottomMargin;
        int pinTop = getPaddingTop();
        if (next != null && getDecoratedTop(next) < pinTop + height) {
            pinTop = getDecoratedTop(next) - height;
        }
        layoutDecoratedWithMargins(pinned, getPaddingLeft(), pinTop, getPaddingLeft() + width, pinTop + height);
        tell(pinned, HeaderPosition.STICKY);
    }

    /** Tells the listener the new state of a header view, when it changed. */
    private void tell(View header, HeaderPosition state) {
        if (told.put(header, state) != state && headerPositionChangedCallback != null) {
            headerPositionChangedCallback.onHeaderPositionChanged(header, state);
        }
    }

    /** Implemented by an adapter whose items are grouped in sections under header items. */
    public interface SectionHeaders {
        /** Whether the item at {@code adapterPosition} is the header of a section. */
        boolean isSectionHeader(int adapterPosition);
    }

    /** Where a header view is. */
    public enum HeaderPosition {
        /** In its own place in the list. */
        NATURAL,
        /** Pinned at the top of the list, over the items of its section. */
        STICKY
    }

    /** Hears a header view move between its place in the list and the pin. */
    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(View header, HeaderPosition state);
    }
}
