/*
 * Shows an AnimatedDrawable in an ImageView and ties its playback to the target lifecycle. An
 * arriving resource may first be wrapped to a fixed width. It is then handed to the parent target,
 * remembered, given the loop count and started, and onStart and onStop later restart or stop that
 * remembered drawable.
 */
package app.payment;

import android.widget.ImageView;

public final class DrawableImageTarget extends ImageViewTarget {
    private AnimatedDrawable drawable;

    /**
     * Passed unchanged to setLoopCount before every start.
     */
    private int loopCount = -1;

    public DrawableImageTarget(ImageView view) {
        this(view, (byte) 0);
    }

    private DrawableImageTarget(ImageView view, byte ignored) {
        super(view);
    }

    @Override
    public void onResourceReady(Object resource, ResourceCallback requestResult) {
        AnimatedDrawable d = (AnimatedDrawable) resource;

        // Wrapping happens only when no frame is ready and both the view and the drawable are
        // within 0.05 of square. A 100x98 view gives a ratio of about 1.02 and a 64x64 drawable
        // gives 1.0, so it is wrapped at width 100. A view of height 0 gives an infinite or NaN
        // ratio and is never wrapped.
        if (!d.isFrameReady()) {
            float ratio = (float) ((ImageView) view).getWidth() / ((ImageView) view).getHeight();
            float drawableRatio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();

            float diff = Math.abs(ratio - 1.f);
            float drawableDiff = Math.abs(drawableRatio - 1.f);
            if (diff <= 0.05f && drawableDiff <= 0.05f)
                d = new FixedWidthDrawable(d, ((ImageView) view).getWidth());
        }

        super.onResourceReady(d, requestResult);
        this.drawable = d;
        d.setLoopCount(loopCount);
        d.start();
    }

    @Override
    protected void setResource(Object resource) {
        AnimatedDrawable d = (AnimatedDrawable) resource;
        ((ImageView) view).setImageDrawable(d);
    }

    @Override
    public void onStart() {
        // Does nothing until onResourceReady has stored a drawable.
        if (drawable != null)
            drawable.start();
    }

    @Override
    public void onStop() {
        if (drawable != null)
            drawable.stop();
    }
}
