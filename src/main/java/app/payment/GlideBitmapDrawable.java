/*
 * Holds one bitmap and draws it through a single shared Paint. The constructor fixes the intrinsic
 * size once from the display density. A bounds change only sets a flag, and the next draw works
 * out the destination rectangle from it. Alpha and color filter changes go to the paint and
 * redraw; the animation methods do nothing.
 */
package app.payment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;

/**
 * Draws one still bitmap, scaled to the screen density like a BitmapDrawable. It never animates.
 */
public final class GlideBitmapDrawable extends AnimatedDrawable {
    private final Rect destRect = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private boolean applyGravity;

    public GlideBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        // With no resources the default density is used. For example, a 100 px bitmap at density
        // 160 drawn on a 480 dpi screen reports a width of 300.
        int targetDensity = res != null ? res.getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_DEFAULT;
        // A density of zero falls back to the default as well.
        if (targetDensity == 0) {
            targetDensity = DisplayMetrics.DENSITY_DEFAULT;
        }
        this.width = bitmap.getScaledWidth(targetDensity);
        this.height = bitmap.getScaledHeight(targetDensity);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * A still image has no frames to wait for.
     */
    @Override
    public boolean isFrameReady() {
        return false;
    }

    @Override
    public void setLoopCount(int loopCount) {
        // a still image has no frames
    }

    @Override
    public void start() {
        // a still image does not animate
    }

    @Override
    public void stop() {
        // a still image does not animate
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The destination is worked out lazily in draw, once per bounds change.
        applyGravity = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (applyGravity) {
            // FILL stretches the intrinsic size over the whole bounds, and the null source
            // rectangle scales the entire bitmap into it.
            Gravity.apply(Gravity.FILL, width, height, getBounds(), destRect);
            applyGravity = false;
        }
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha skips the redraw.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is translucent if the bitmap has an alpha channel or the paint alpha is below
        // 255.
        return bitmap.hasAlpha() || paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
