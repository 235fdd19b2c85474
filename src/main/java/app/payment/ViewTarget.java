/*
 * Binds a load to an Android View: the target's size comes from a SizeDeterminer, and its current
 * request is kept in one static map keyed by view. The size is asked for through getSize. When
 * both sides are already known the answer comes at once, and otherwise the listener is queued and
 * a pre-draw listener on the view tree answers every queued listener at the first pre-draw with a
 * known size. A wrap_content side is taken as the screen's size on that axis.
 */
package app.payment;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A target that shows its resource in a view. Its size is the view's laid-out size, or the size
 * its layout params fix, waiting for layout when neither is known yet. The request is kept per
 * view, so a new load into a reused view (a list row) replaces the old one.
 */
public abstract class ViewTarget<T extends View, Z> extends BaseTarget<Z> {
    /**
     * Weak keys let an entry go once its view is collected. The map is static, so every target on
     * the same view shares one stored request.
     */
    private static final Map<View, Request2> REQUESTS = new WeakHashMap<>();
    protected final T view;
    private final SizeDeterminer sizeDeterminer;

    public ViewTarget(T view) {
        if (view == null) {
            throw new NullPointerException("View must not be null!");
        }
        this.view = view;
        this.sizeDeterminer = new SizeDeterminer(view);
    }

    public T getView() {
        return view;
    }

    @Override
    public void getSize(DimensionListener listener) {
        sizeDeterminer.getSize(listener);
    }

    @Override
    public void setRequest(Request2 request) {
        // A null request removes the view's entry, so getRequest then returns null.
        if (request == null) {
            REQUESTS.remove(view);
        } else {
            REQUESTS.put(view, request);
        }
    }

    @Override
    public Request2 getRequest() {
        return REQUESTS.get(view);
    }

    @Override
    public String toString() {
        return "Target for: " + view;
    }

    private static final class SizeDeterminer implements ViewTreeObserver.OnPreDrawListener {
        private final View view;
        private final List<DimensionListener> listeners = new ArrayList<>();
        private boolean listening;

        SizeDeterminer(View view) {
            this.view = view;
        }

        void getSize(DimensionListener listener) {
            int width = getWidth();
            int height = getHeight();
            // A side counts as known only when it is positive. Before layout a params width of 200
            // gives 200, while match_parent gives -1, so the call waits for a pre-draw.
            if (width > 0 && height > 0) {
                listener.onDimensionChanged(width, height);
                return;
            }
            // The same listener asked twice is queued once and called once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            // At most one pre-draw listener is registered per determiner, however many listeners
            // wait.
            if (!listening) {
                listening = true;
                view.getViewTreeObserver().addOnPreDrawListener(this);
            }
        }

        @Override
        public boolean onPreDraw() {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                // The list is copied and cleared before any callback, so a callback can't change
                // the list being iterated.
                List<DimensionListener> waiting = new ArrayList<>(listeners);
                listeners.clear();
                ViewTreeObserver observer = view.getViewTreeObserver();
                // Removing from an observer that is no longer alive throws IllegalStateException,
                // hence the check.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                listening = false;
                for (DimensionListener listener : waiting) {
                    listener.onDimensionChanged(width, height);
                }
            }
            // Returning true lets the draw go on even while the size is still unknown.
            return true;
        }

        private int getWidth() {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            return view.getWidth() > 0 ? view.getWidth() : sizeOfParam(params != null ? params.width : 0, false);
        }

        private int getHeight() {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            return view.getHeight() > 0 ? view.getHeight() : sizeOfParam(params != null ? params.height : 0, true);
        }

        /**
         * A wrap_content side may be as large as the screen.
         */
        private int sizeOfParam(int param, boolean isHeight) {
            // Only WRAP_CONTENT is mapped. Any other value, including match_parent, is returned
            // unchanged.
            if (param == ViewGroup.LayoutParams.WRAP_CONTENT) {
                WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return isHeight ? size.y : size.x;
            }
            return param;
        }
    }
}
