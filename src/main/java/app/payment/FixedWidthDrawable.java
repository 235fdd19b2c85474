/*
 * Wraps an animated drawable so that it reports a square intrinsic size of the given side, while
 * drawing, animation control and paint settings pass through to the wrapped drawable. The wrapper
 * registers itself as the wrapped drawable's callback and repeats that drawable's invalidate and
 * schedule requests as its own. This way the view holding the wrapper redraws when the wrapped
 * drawable's frames change.
 */
package app.payment;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Shows a nearly square drawable as an exact square of the given side, so it fills a square view
 * without being stretched out of shape. Everything else is handed to the wrapped drawable.
 */
public final class FixedWidthDrawable extends AnimatedDrawable implements Drawable.Callback {
    private final AnimatedDrawable wrapped;
    private final int side;

    public FixedWidthDrawable(AnimatedDrawable wrapped, int side) {
        this.wrapped = wrapped;
        this.side = side;
        // Without this callback, frame changes of the wrapped drawable would reach no view, and
        // its animation would not be seen.
        wrapped.setCallback(this);
    }

    @Override
    public int getIntrinsicWidth() {
        // Width and height both report the side whatever the wrapped drawable's own size: for a
        // side of 300, a view sizing by intrinsic dimensions sees 300 by 300.
        return side;
    }

    @Override
    public int getIntrinsicHeight() {
        return side;
    }

    @Override
    public boolean isFrameReady() {
        return wrapped.isFrameReady();
    }

    @Override
    public void setLoopCount(int loopCount) {
        wrapped.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        wrapped.start();
    }

    @Override
    public void stop() {
        wrapped.stop();
    }

    @Override
    public boolean isRunning() {
        return wrapped.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The wrapped drawable gets these same bounds, so it is drawn scaled into whatever
        // rectangle the view gives this one.
        wrapped.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Requests from the wrapped drawable are repeated as this drawable's own, so they reach
        // whichever callback this drawable has.
        invalidateSelf();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
