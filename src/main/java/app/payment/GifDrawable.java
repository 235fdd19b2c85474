/*
 * Draws an animated GIF whose frames come from a FrameLoader reading a BitmapPoolFactory decoder
 * over the shared GifState data. start, stop and setVisible keep two flags apart. isStarted
 * records that the caller wants the animation; isRunning records that frames are being scheduled,
 * which happens only while the drawable is also visible. The FrameLoader calls onFrameReady for
 * each frame, which redraws, counts finished loops and stops at maxLoopCount. draw shows the
 * loader's current frame scaled into the bounds, or the first frame until a decoded one exists.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

/**
 * An animated GIF. Its frames are decoded one by one by a {@link FrameLoader} while the drawable
 * runs; until the first of them arrives the first frame is shown. The animation stops after the
 * asked number of loops (-1: forever; 0: as often as the file says).
 */
public final class GifDrawable extends AnimatedDrawable implements FrameLoader.FrameReadyListener {
    public static final int LOOP_FOREVER = -1;
    public static final int LOOP_INTRINSIC = 0;
    public final GifState state;
    public final FrameLoader decoderState;
    public boolean isRecycled;
    /**
     * Built per drawable over the shared header and data, so copies decode and animate
     * independently.
     */
    private final BitmapPoolFactory decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Rect destRect = new Rect();
    private boolean isRunning;
    private boolean isStarted;
    private boolean isVisible = true;
    /**
     * Set on each bounds change, so draw recomputes destRect only then and not on every frame.
     */
    private boolean applyGravity;
    /**
     * Loops finished since the last start; compared with maxLoopCount in onFrameReady.
     */
    private int loopCount;
    private int maxLoopCount = LOOP_FOREVER;

    public GifDrawable(Context context, BitmapPoolFactory.BitmapPoolListener bitmapProvider, BitmapPool bitmapPool,
            AssetLoaderBase.TransformationFactory<Bitmap> frameTransformation, int targetFrameWidth,
            int targetFrameHeight, GifHeader header, byte[] data, Bitmap firstFrame) {
        this(new GifState(header, data, context, frameTransformation, targetFrameWidth, targetFrameHeight,
                bitmapProvider, bitmapPool, firstFrame));
    }

    /**
     * A copy of other that shows firstFrame, made by the given transformation, until its own
     * frames arrive.
     */
    public GifDrawable(GifDrawable other, Bitmap firstFrame, AssetLoaderBase.TransformationFactory<Bitmap> frameTransformation) {
        // Shares the header, data array, context, target size and both pools with other; only the
        // transformation and the first frame are new.
        this(new GifState(other.state.header, other.state.data, other.state.context, frameTransformation,
                other.state.targetWidth, other.state.targetHeight, other.state.bitmapPool, other.state.pool, firstFrame));
    }

    private GifDrawable(GifState state) {
        this.state = state;
        this.decoder = new BitmapPoolFactory(state.bitmapPool);
        this.decoder.setData(state.header, state.data);
        this.decoderState = new FrameLoader(state.context, this, decoder, state.targetWidth, state.targetHeight);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public byte[] getData() {
        return state.data;
    }

    /**
     * An animation has frames that arrive over time.
     */
    @Override
    public boolean isFrameReady() {
        return true;
    }

    /**
     * Sets how many times the animation plays (see the class comment).
     */
    @Override
    public void setLoopCount(int loopCount) {
        // Example: 3 is kept, -1 and 0 are the special values, and -2 throws.
        if (loopCount <= 0 && loopCount != LOOP_FOREVER && loopCount != LOOP_INTRINSIC) {
            throw new IllegalArgumentException("Loop count must be greater than 0, or equal to LOOP_FOREVER, or equal to LOOP_INTRINSIC");
        }
        if (loopCount == LOOP_INTRINSIC) {
            int intrinsic = decoder.getLoopCount();
            // The decoder's count is used, except that 0 from it becomes LOOP_FOREVER; for
            // example, 2 gives a maxLoopCount of 2 and 0 gives -1.
            maxLoopCount = intrinsic == 0 ? LOOP_FOREVER : intrinsic;
        } else {
            maxLoopCount = loopCount;
        }
    }

    @Override
    public void start() {
        isStarted = true;
        // The loop count restarts, so each start plays the full number of loops; while invisible,
        // only isStarted is set and setVisible(true) starts the animation later.
        loopCount = 0;
        if (isVisible) {
            startRunning();
        }
    }

    @Override
    public void stop() {
        isStarted = false;
        stopRunning();
    }

    private void startRunning() {
        // A one-frame GIF needs no scheduling: one redraw shows it.
        if (decoder.getFrameCount() == 1) {
            invalidateSelf();
        } else if (!isRunning) {
            isRunning = true;
            // The loader's flags are set before scheduleNextFrame, so it starts in the running
            // state.
            decoderState.isWaiting = false;
            decoderState.running = true;
            decoderState.scheduleNextFrame();
            invalidateSelf();
        }
    }

    private void stopRunning() {
        // Clears only the running flags; isStarted stays as it was, which lets setVisible resume a
        // started animation.
        isRunning = false;
        decoderState.running = false;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        isVisible = visible;
        if (!visible) {
            stopRunning();
        } else if (isStarted) {
            startRunning();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public int getIntrinsicWidth() {
        // The size is taken from the first frame in the state.
        return state.frameInfo.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.frameInfo.getHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyGravity = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRecycled) {
            return;
        }
        if (applyGravity) {
            // FILL gives a destRect equal to the bounds, so each frame is stretched to fill them.
            android.view.Gravity.apply(android.view.Gravity.FILL, getIntrinsicWidth(), getIntrinsicHeight(), getBounds(), destRect);
            applyGravity = false;
        }
        FrameLoader.FrameRequest current = decoderState.displayedFrame;
        // Falls back to the first frame while no decoded frame with a bitmap is displayed.
        Bitmap frame = current != null && current.bitmap != null ? current.bitmap : state.frameInfo;
        canvas.drawBitmap(frame, null, destRect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Shows the new frame; after the last frame of a loop, counts the loop and stops when the
     * asked number is reached. A drawable no view holds any more stops.
     */
    @Override
    public void onFrameReady(int frameIndex) {
        if (getCallback() == null) {
            stop();
            return;
        }
        invalidateSelf();
        // Only the last index ends a loop: with 10 frames, index 9 adds one, and with a
        // maxLoopCount of 2 the second arrival of index 9 stops the animation.
        if (frameIndex == decoder.getFrameCount() - 1) {
            loopCount++;
        }
        if (maxLoopCount != LOOP_FOREVER && loopCount >= maxLoopCount) {
            stop();
        }
    }

    /**
     * What copies of one GIF share: the file, its header, the first frame and where frame bitmaps
     * come from.
     */
    public static final class GifState {
        public final GifHeader header;
        public final byte[] data;
        public final Context context;
        public final AssetLoaderBase.TransformationFactory<Bitmap> frameTransformation;
        public final int targetWidth;
        public final int targetHeight;
        public final BitmapPoolFactory.BitmapPoolListener bitmapPool;
        public final BitmapPool pool;
        /**
         * The first frame.
         */
        public final Bitmap frameInfo;

        GifState(GifHeader header, byte[] data, Context context,
                AssetLoaderBase.TransformationFactory<Bitmap> frameTransformation, int targetWidth, int targetHeight,
                BitmapPoolFactory.BitmapPoolListener bitmapPool, BitmapPool pool, Bitmap firstFrame) {
            // draw and the intrinsic size read the first frame, so it is required up front.
            if (firstFrame == null) {
                throw new NullPointerException("The first frame of the GIF must not be null");
            }
            this.header = header;
            this.data = data;
            // The application context is kept rather than the given one, so the state does not
            // hold on to an activity.
            this.context = context.getApplicationContext();
            this.frameTransformation = frameTransformation;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.bitmapPool = bitmapPool;
            this.pool = pool;
            this.frameInfo = firstFrame;
        }
    }
}
