package app.payment;

import android.graphics.RectF;

/**
 * A mutable holder for a view's bounds, scale, rotation and alpha. Both scales start at 1.
 */
final class TransformState {

    final RectF viewBounds = new RectF();

    final RectF contentBounds = new RectF();

    float left;

    float top;

    float right;

    float bottom;

    float width;

    float height;

    float scaleX = 1;

    float scaleY = 1;

    float rotation;

    float alpha;

    /** The crop window's limits (CropBounds): in view units, and in output pixels. */
    float minScaleX;

    float minScaleY;

    float maxScaleX;

    float maxScaleY;

    float minOutputWidth;

    float minOutputHeight;

    float maxOutputWidth;

    float maxOutputHeight;
}
