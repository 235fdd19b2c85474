package app.payment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The camera part of the barcode scanner: while resumed the camera is open and previewing
 * (previewActive), and framingRect is the middle of the (portrait) frame where codes are read.
 */
public class BarcodeViewBase extends FrameLayout {
    protected boolean previewActive;
    protected CameraManager cameraInstance = new CameraManager();
    protected Rect framingRect;

    public BarcodeViewBase(Context context) {
        super(context);
    }

    public BarcodeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Opens the camera; called when the screen shows. */
    public void resume() {
        onResume();
    }

    protected void onResume() {
        cameraInstance.open();
        previewActive = cameraInstance.open;
        // The frame is turned a quarter, so its width is the camera's height.
        int width = cameraInstance.frameHeight;
        int height = cameraInstance.frameWidth;
        framingRect = previewActive ? new Rect(width / 5, height / 5, width * 4 / 5, height * 4 / 5) : null;
    }

    /** Closes the camera; called when the screen hides. */
    public void pause() {
        cameraInstance.close();
        previewActive = false;
    }
}
