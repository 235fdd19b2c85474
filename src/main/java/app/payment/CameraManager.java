package app.payment;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * The device camera that the barcode scanner reads frames from (android.hardware.Camera): open
 * and previewing while the scanner shows, and each requestPreview hands the next preview frame
 * (NV21 luminance first, turned a quarter for a portrait screen) to the callback. Without a
 * camera, open stays false and no frame comes.
 */
public final class CameraManager {
    /** A texture id the preview draws into; nothing shows it, the frames go to the decoder. */
    private static final int PREVIEW_TEXTURE = 10;

    boolean open;
    boolean previewing;
    int frameWidth;
    int frameHeight;
    private Camera camera;

    void open() {
        try {
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewTexture(new SurfaceTexture(PREVIEW_TEXTURE));
            camera.startPreview();
            open = true;
            previewing = true;
        } catch (Exception e) {
            AppUtil.reportException(e);
            close();
        }
    }

    void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        open = false;
        previewing = false;
    }

    /** The next preview frame goes to callback.onResult; onDone when there is none to give. */
    public void requestPreview(final ProcessCallback callback) {
        Camera current = camera;
        if (current == null || !previewing) {
            callback.onDone();
            return;
        }
        current.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                if (data == null) {
                    callback.onDone();
                } else {
                    callback.onResult(new PlanarYuvData(data, frameWidth, frameHeight, ImageFormat.NV21, 90));
                }
            }
        });
    }
}
