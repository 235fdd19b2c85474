/*
 * Image view that draws a bitmap through three matrices: a base matrix that fits the image,
 * rotated if needed, into the view; a supplementary matrix that holds the user's zoom and pan; and
 * their product, which is what gets drawn. Setting an image before layout is put off until
 * onLayout, which also refits the base after each layout pass while keeping the supplementary
 * zoom. zoomTo, animateZoom and center change only the supplementary matrix and then redraw, and
 * replaced bitmaps go to an optional recycler.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

abstract class ZoomableImageView extends ImageView {
    private Matrix baseMatrix = new Matrix();
    Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix entries; key handling and zooming share it, so its values
     * hold only right after getValues.
     */
    final float[] matrixValues = new float[9];
    private BitmapRecycler recycler;
    /**
     * The bitmap currently shown and its rotation, updated by setImageBitmapInternal.
     */
    protected final Resources2.RotatedBitmap imageHolder = new Resources2.RotatedBitmap(null, 0);
    private int viewWidth  = -1;
    private int viewHeight = -1;
    /**
     * Upper bound for zoomTo; set to 1 when there is no image.
     */
    private float maxScale;
    /**
     * Image assignment waiting for the first layout; only one is kept, and a newer call replaces
     * it.
     */
    private Runnable pendingRunnable;
    /**
     * Created on the constructing thread's looper, which is where animateZoom's frames run.
     */
    protected Handler handler = new Handler();

    public ZoomableImageView(Context context) {
        super(context);
        this.setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth  = right - left;
        viewHeight = bottom - top;

        // Cleared before it runs, so a call that still finds zero width can queue itself again.
        if (pendingRunnable != null) {
            Runnable tmp = pendingRunnable;
            pendingRunnable = null;
            tmp.run();
        }

        // Refits after every layout while keeping suppMatrix, so a resize keeps the user's zoom on
        // top of the new fit.
        if (imageHolder.bitmap != null) {
            resetBaseMatrix(imageHolder, baseMatrix, true);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            setImageMatrix(drawMatrix);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tracking the first press is what lets onKeyUp see isTracking and handle the release.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            suppMatrix.getValues(matrixValues);
            // only back to base matrix if zoom scale greater than 1
            if (matrixValues[Matrix.MSCALE_X] > 1) {
                // back to the base matrix
                zoomTo(1, getWidth() / 2.0f, getHeight() / 2.0f);
                // The press is consumed only when a zoom was undone; at scale 1 or below it falls
                // through to the default handling.
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.setImageBitmapInternal(bm, 0);
    }

    private void setImageBitmapInternal(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        Bitmap oldBitmap = imageHolder.bitmap;
        imageHolder.bitmap = bitmap;
        imageHolder.rotation = rotation;
        // The old bitmap goes to the recycler only if it differs from the new one, so setting the
        // same bitmap again never recycles what is on screen.
        if (oldBitmap != null && oldBitmap != bitmap && recycler != null) {
            recycler.recycle(oldBitmap);
        }
    }

    public void clear() {
        this.setImageBitmapResetBase(null, true);
    }

    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        this.setImageRotateBitmapResetBase(new Resources2.RotatedBitmap(bitmap, 0), resetSupp);
    }

    public void setImageRotateBitmapResetBase(final Resources2.RotatedBitmap rotatedBitmap, final boolean resetSupp) {
        // not laid out yet: apply once onLayout runs
        if (getWidth() <= 0) {
            this.pendingRunnable = new Runnable() {
                public void run() {
                    setImageRotateBitmapResetBase(rotatedBitmap, resetSupp);
                }
            };
            return;
        }

        if (rotatedBitmap.bitmap != null) {
            // The base is computed from the new bitmap, including its rotation, before that bitmap
            // becomes the current one.
            this.resetBaseMatrix(rotatedBitmap, this.baseMatrix, true);
            setImageBitmapInternal(rotatedBitmap.bitmap, rotatedBitmap.rotation);
        } else {
            baseMatrix.reset();
            // This goes through setImageBitmapInternal, so the previous bitmap still reaches the
            // recycler.
            setImageBitmap(null);
        }

        if (resetSupp) {
            suppMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);

        if (imageHolder.bitmap == null) {
            maxScale = 1;
        } else {
            // Example: a 2000 x 1000 image in a 1000 x 1000 view gives max(2, 1) * 4 = 8.
            maxScale = Math.max(getWidth(imageHolder) / (float) viewWidth, getHeight(imageHolder) / (float) viewHeight) * 4;
        }
    }

    /**
     * Pans the supplementary matrix so the mapped image is centred on any axis where it is smaller
     * than the view, and leaves no gap at either edge otherwise.
     */
    protected final void center() {
        Bitmap bitmap = this.imageHolder.bitmap;
        if (bitmap == null) return;

        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);

        float deltaX = 0, deltaY = 0;
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawMatrix.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        int viewHeight = getHeight();
        if (height < viewHeight) {
            // Example: height 600 in a 1000-pixel view with top at 100 gives (1000 - 600) / 2 -
            // 100 = 100, moving the top to 200.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            // Taller than the view: a gap at the top or bottom is pulled back to that edge.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = getHeight() - rect.bottom;
        }

        int viewWidth = getWidth();
        if (width < viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        postTranslate(deltaX, deltaY);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private int getFlippedRotation(Resources2.RotatedBitmap rotatedBitmap) {
        // 1 for odd multiples of 90 degrees, such as 90 or 270, where width and height trade
        // places.
        return rotatedBitmap.rotation / 90 % 2 != 0 ? 1 : 0;
    }

    private int getWidth(Resources2.RotatedBitmap rotatedBitmap) {
        return rotatedBitmap.bitmap == null ? 0 : (this.getFlippedRotation(rotatedBitmap) != 0 ? rotatedBitmap.bitmap.getHeight() : rotatedBitmap.bitmap.getWidth());
    }

    private int getHeight(Resources2.RotatedBitmap rotatedBitmap) {
        return rotatedBitmap.bitmap == null ? 0 : (this.getFlippedRotation(rotatedBitmap) != 0 ? rotatedBitmap.bitmap.getWidth() : rotatedBitmap.bitmap.getHeight());
    }

    private void resetBaseMatrix(Resources2.RotatedBitmap rotatedBitmap, Matrix matrix, boolean rotate) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int w = getWidth(rotatedBitmap);
        int h = getHeight(rotatedBitmap);
        float widthScale, heightScale;
        matrix.reset();
        // fit the image into the view, enlarging it at most three times
        widthScale = Math.min(Math.min(viewWidth / (float) w, 3.0f), Math.min(viewHeight / (float) h, 3.0f));
        if (rotate) {
            // Rotation comes first, so the scale and translation act on the rotated size that
            // getWidth and getHeight return.
            matrix.postConcat(rotatedBitmap.rotationMatrix());
        }
        matrix.postScale(widthScale, widthScale);
        matrix.postTranslate((viewWidth - w * widthScale) / 2F, (viewHeight - h * widthScale) / 2F);
    }

    public Matrix getDisplayMatrix() {
        Matrix m = new Matrix();
        // Built with rotate set to false, so the result leaves out the image's rotation.
        this.resetBaseMatrix(this.imageHolder, m, false);
        m.postConcat(suppMatrix);
        return m;
    }

    protected void zoomTo(float scale, float x, float y) {
        // Only an upper clamp; no lower bound is applied here.
        if (scale > maxScale) {
            scale = maxScale;
        }

        this.suppMatrix.getValues(this.matrixValues);

        float oldScale = matrixValues[Matrix.MSCALE_X];
        // suppMatrix is scaled by a ratio: for example, a current scale of 2 and a target of 1
        // give 0.5 about (x, y).
        float deltaScale = scale / oldScale;

        suppMatrix.postScale(deltaScale, deltaScale, x, y);

        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        this.setImageMatrix(drawMatrix);
        // center then removes any gap the scaling opened at the edges.
        center();
    }

    protected final void animateZoom(final float scale, final float x, final float y) {
        suppMatrix.getValues(matrixValues);
        final float oldScale = matrixValues[Matrix.MSCALE_X];
        // Scale change per millisecond over 300 ms: going from 1 to 3 it is 2 / 300, which reaches
        // 2 at 150 ms.
        final float deltaScale = (scale - oldScale) / 300;
        final float duration = 300;
        suppMatrix.getValues(matrixValues);
        final float startScale = matrixValues[Matrix.MSCALE_X];
        final long currentTimeMillis = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                float dt = Math.min(duration, t - currentTimeMillis);
                float targetScale = startScale + (dt * deltaScale);
                zoomTo(targetScale, x, y);
                // The last frame runs with dt clamped to 300, so it lands on the target scale,
                // still capped by maxScale.
                if (dt < duration) {
                    handler.post(this);
                }
            }
        });
    }

    /**
     * Changes only suppMatrix; callers must rebuild drawMatrix afterwards, as translateAndApply
     * and center do.
     */
    protected void postTranslate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    protected final void translateAndApply(float deltaX, float deltaY) {
        this.postTranslate(deltaX, deltaY);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Receives each bitmap the view stops showing.
     */
    public interface BitmapRecycler {
        void recycle(Bitmap bitmap);
    }
}
