package app.payment;

import android.graphics.Rect;

/**
 * How an image size is scored against the size wanted (higher fits better), and which part of
 * the target an image of that size is drawn into; ScaleScoreStrategy is the one the code has.
 */
public abstract class ScoreStrategy {

    protected abstract float calculateScore(Resources2.ImageSize size, Resources2.ImageSize target);

    public abstract Rect getTargetBounds(Resources2.ImageSize size, Resources2.ImageSize target);
}
