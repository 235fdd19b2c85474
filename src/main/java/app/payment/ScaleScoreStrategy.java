/*
 * Scores how closely an image size fits a target size, and always returns target bounds that start
 * at the origin. The score multiplies the inverses of the width, height and aspect-ratio factors,
 * with the ratio factor cubed.
 */
package app.payment;

import android.graphics.Rect;

public final class ScaleScoreStrategy extends ScoreStrategy {
    @Override
    protected float calculateScore(Resources2.ImageSize size, Resources2.ImageSize target) {
        // A non-positive width or height scores zero before any division takes place.
        if (size.width <= 0 || size.height <= 0) {
            return 0.0F;
        } else {
            // Each factor is flipped to at least 1, so the score is at most 1 and equals 1 only on
            // an exact match. For example, size 200x100 against target 100x100 gives width 2,
            // height 1 and ratio 2, so 1/2/1*(1/8) = 0.0625.
            float widthScore = (float)size.width / (float)target.width;
            if (widthScore < 1.0F) {
                widthScore = 1.0F / widthScore;
            }

            float heightScore = (float)size.height / (float)target.height;
            if (heightScore < 1.0F) {
                heightScore = 1.0F / heightScore;
            }

            float widthHeightRatioScore = (float)size.width * 1.0F / (float)size.height / ((float)target.width * 1.0F / (float)target.height);
            if (widthHeightRatioScore < 1.0F) {
                widthHeightRatioScore = 1.0F / widthHeightRatioScore;
            }

            float scaledScore = 1.0F / widthHeightRatioScore / widthHeightRatioScore / widthHeightRatioScore;
            return 1.0F / widthScore / heightScore * scaledScore;
        }
    }

    @Override
    public Rect getTargetBounds(Resources2.ImageSize size, Resources2.ImageSize target) {
        // The size is ignored, and the rect always spans the whole target.
        return new Rect(0, 0, target.width, target.height);
    }
}
