/*
 * Animates a crop overlay and an image view together from a saved start state to a saved end
 * state. saveStartState and saveEndState each capture eight bound coordinates, a window rectangle
 * read from the overlay's transform state and the nine values of an image matrix; both must run
 * before the animation plays, since unset arrays stay at zero. On every frame applyTransformation
 * blends each captured value linearly by the interpolated time, pushes the results into the
 * overlay and the image view, and redraws both. When the animation ends, the image view's
 * animation is cleared.
 */
package app.payment;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Animation to change the crop window/image view matrix into target state.
 */
final class CropWindowAnimation extends Animation implements Animation.AnimationListener {

    private final ImageView mImageView;
    private final CropOverlay mCropOverlay;

    private final float[] startBoundPoints = new float[8];
    private final float[] endBoundPoints = new float[8];

    private final RectF startWindowRect = new RectF();
    private final RectF endWindowRect = new RectF();

    private final float[] startImageMatrix = new float[9];
    private final float[] endImageMatrix = new float[9];

    /**
     * Scratch buffers reused on every frame so no new objects are created while animating.
     */
    private final RectF currentWindowRect = new RectF();
    private final float[] currentBoundPoints = new float[8];
    private final float[] currentImageMatrix = new float[9];

    public CropWindowAnimation(ImageView imageView, CropOverlay cropOverlay) {
        mImageView = imageView;
        mCropOverlay = cropOverlay;

        // Runs for 300 ms, easing in and out, and keeps the last frame's transformation applied
        // after it finishes; the class listens to its own events.
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    public final void saveStartState(float[] boundPoints, Matrix matrix) {

        // Resets the animation's timing state so the same instance can be started again.
        this.reset();
        System.arraycopy(boundPoints, 0, this.startBoundPoints, 0, 8);

        RectF rectF = this.startWindowRect;
        TransformState transformState = mCropOverlay.transformState;
        // The window rectangle is whatever viewBounds holds at the moment of the call, copied into
        // contentBounds first and then into the start rectangle.
        transformState.contentBounds.set(transformState.viewBounds);
        rectF.set(transformState.contentBounds);

        matrix.getValues(this.startImageMatrix);
    }

    public final void saveEndState(float[] boundPoints, Matrix transformMatrix) {
        System.arraycopy(boundPoints, 0, this.endBoundPoints, 0, 8);

        RectF rectF = this.endWindowRect;

        TransformState transformState = mCropOverlay.transformState;
        // Same capture as the start state: the current viewBounds becomes the end rectangle.
        transformState.contentBounds.set(transformState.viewBounds);
        rectF.set(transformState.contentBounds);
          // 之後從startImageMatrix漸變到endImageMatrix, 就是影像大小目標值

        transformMatrix.getValues(this.endImageMatrix);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // 此interpolatedTime: 從0漸變到1 代表百分比

        RectF currentWindowRect = this.currentWindowRect;
        // Each edge is start + (end - start) * t; for example a left edge moving from 10 to 30 is
        // 20 when t is 0.5.
        currentWindowRect.left = this.startWindowRect.left
                + (this.endWindowRect.left - this.startWindowRect.left) * interpolatedTime;
        currentWindowRect.top = this.startWindowRect.top
                + (this.endWindowRect.top - this.startWindowRect.top) * interpolatedTime;
        currentWindowRect.right = this.startWindowRect.right
                + (this.endWindowRect.right - this.startWindowRect.right) * interpolatedTime;
        currentWindowRect.bottom = this.startWindowRect.bottom
                + (this.endWindowRect.bottom - this.startWindowRect.bottom) * interpolatedTime;

        mCropOverlay.setCropWindowRect(currentWindowRect);

        // All eight bound coordinates are blended independently, then handed to the overlay along
        // with the image view's current size.
        for (int i = 0; i < 8; i++) {
            currentBoundPoints[i] = startBoundPoints[i]
                    + (endBoundPoints[i] - startBoundPoints[i]) * interpolatedTime;
        }
        mCropOverlay.setBounds(currentBoundPoints, mImageView.getWidth(), mImageView.getHeight());

        // 以下將影像做漸進的等比大小調整
        for (int i = 0; i < 9; i++) {
            // Matrix entries are blended element by element, so scale, translation and every other
            // entry move linearly between the two saved matrices.
            currentImageMatrix[i] = startImageMatrix[i]
                    + (endImageMatrix[i] - startImageMatrix[i]) * interpolatedTime;
        }
        // The view's own matrix object is overwritten and set back so the view applies the new
        // values.
        Matrix imageMatrix = mImageView.getImageMatrix();
        imageMatrix.setValues(currentImageMatrix);
        mImageView.setImageMatrix(imageMatrix);

        // Both views are invalidated so they redraw with this frame's values.
        mImageView.invalidate();
        mCropOverlay.invalidate();
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Detaches the finished animation from the image view.
        mImageView.clearAnimation();
    }
}
