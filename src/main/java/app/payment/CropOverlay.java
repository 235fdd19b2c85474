package app.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop window drawn over the image being cropped: CropWindowAnimation moves its window
 * (transformState.viewBounds) and the image's corner points from one state to another.
 */
public class CropOverlay extends View {

    final TransformState transformState = new TransformState();
    private final float[] boundPoints = new float[8];
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlay(Context context) {
        super(context);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setCropWindowRect(RectF rect) {
        transformState.viewBounds.set(rect);
    }

    /** The image's four corners (x, y pairs) in a view of the given size. */
    public void setBounds(float[] points, int viewWidth, int viewHeight) {
        System.arraycopy(points, 0, boundPoints, 0, 8);
        transformState.width = viewWidth;
        transformState.height = viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(transformState.viewBounds, border);
    }
}
