/*
 * Runs barcode decoding on camera preview frames in a loop. previewCallback posts each delivered
 * frame to handler as a zxing_decode message. The callback then rotates the frame, decodes the
 * cropRect region, and reports success or failure plus the candidate result points to
 * resultHandler. While the camera is still previewing, it then requests the next frame. A failed
 * preview also just requests another frame. The running flag, read under lock, gates every post to
 * handler, and stop uses it to end the loop.
 */
package app.payment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.R;

import java.util.ArrayList;

public class CameraScanHandler {
    static final String TAG = CameraScanHandler.class.getSimpleName();
    /**
     * Runs on handler's looper. It always returns true, so the Handler does no further handling of
     * the message.
     */
    final Handler.Callback callback = new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public final boolean handleMessage(Message message) {
            if (message.what == R.id.zxing_decode) {
                PlanarYuvData source = (PlanarYuvData) message.obj;
                // The crop is read from this handler when each frame is decoded, so a new cropRect
                // applies from the next frame on.
                source.cropRect = CameraScanHandler.this.cropRect;
                PlanarYUVLuminanceSource scaledSource;
                // Without a crop rectangle no decode is tried, and the frame is reported as a
                // failed decode.
                if (CameraScanHandler.this.cropRect == null) {
                    scaledSource = null;
                } else {
                    int rotation = source.rotation;
                    byte[] data = source.data;
                    int dataWidth = source.dataWidth;
                    int dataHeight = source.dataHeight;
                    // rotate the frame data to match the crop orientation
                    switch (rotation) {
                        case 0:
                            break;
                        // Clockwise quarter turn: each source column, read bottom to top, becomes
                        // one output row, so the result is dataHeight wide. For a 2x2 frame a b /
                        // c d the result is c a / d b.
                        case 90: {
                            byte[] rotated = new byte[dataWidth * dataHeight];
                            int pos = 0;
                            for (int x = 0; x < dataWidth; x++) {
                                for (int y = dataHeight - 1; y >= 0; y--) {
                                    rotated[pos] = data[y * dataWidth + x];
                                    pos++;
                                }
                            }
                            data = rotated;
                            break;
                        }
                        // A half turn just reverses the pixel order: a b / c d becomes d c / b a.
                        case 180: {
                            int size = dataWidth * dataHeight;
                            byte[] rotated = new byte[size];
                            int pos = size - 1;
                            for (int index = 0; index < size; index++) {
                                rotated[pos] = data[index];
                                pos--;
                            }
                            data = rotated;
                            break;
                        }
                        // Same walk as the 90 case but filled from the end, which gives a
                        // counter-clockwise quarter turn: a b / c d becomes b d / a c.
                        case 270: {
                            int size = dataWidth * dataHeight;
                            byte[] rotated = new byte[size];
                            int pos = size - 1;
                            for (int x = 0; x < dataWidth; x++) {
                                for (int y = dataHeight - 1; y >= 0; y--) {
                                    rotated[pos] = data[y * dataWidth + x];
                                    pos--;
                                }
                            }
                            data = rotated;
                            break;
                        }
                        default:
                            break;
                    }
                    // After a quarter turn the frame's width and height swap, so the two are
                    // passed in exchanged. The crop rectangle must fit inside the rotated frame,
                    // or the ZXing constructor throws.
                    if (source.rotation % 180 != 0) {
                        scaledSource = new PlanarYUVLuminanceSource(data, source.dataHeight, source.dataWidth, source.cropRect.left,
                                source.cropRect.top, source.cropRect.width(), source.cropRect.height(), false);
                    } else {
                        scaledSource = new PlanarYUVLuminanceSource(data, source.dataWidth, source.dataHeight, source.cropRect.left,
                                source.cropRect.top, source.cropRect.width(), source.cropRect.height(), false);
                    }
                }
                Result rawResult = null;
                if (scaledSource != null) {
                    rawResult = CameraScanHandler.this.decoder.decodeImage(scaledSource);
                }
                if (rawResult != null) {
                    if (CameraScanHandler.this.resultHandler != null) {
                        // The ScanResult carries the source frame, with its crop, next to the
                        // decoded result. The bundle attached to the message is empty.
                        ScanResult result = new ScanResult(rawResult, source);
                        Message message2 = Message.obtain(CameraScanHandler.this.resultHandler, R.id.zxing_decode_succeeded, result);
                        Bundle bundle = new Bundle();
                        message2.setData(bundle);
                        message2.sendToTarget();
                    }
                } else if (CameraScanHandler.this.resultHandler != null) {
                    Message.obtain(CameraScanHandler.this.resultHandler, R.id.zxing_decode_failed).sendToTarget();
                }
                if (CameraScanHandler.this.resultHandler != null) {
                    BarcodeDecoder2 barcodeDecoder2 = CameraScanHandler.this.decoder;
                    // The result points are copied into a new list before posting, so the
                    // receiving thread gets a snapshot that later decodes cannot change.
                    ArrayList<com.google.zxing.ResultPoint> copy = new ArrayList<>(barcodeDecoder2.resultPoints);
                    Message.obtain(CameraScanHandler.this.resultHandler, R.id.zxing_possible_result_points, copy).sendToTarget();
                }
                // Asking for the next frame only here, after this frame is handled, is what keeps
                // the loop going. Once previewing stops, no further frame is requested.
                if (CameraScanHandler.this.camera.previewing) {
                    CameraScanHandler.this.camera.requestPreview(CameraScanHandler.this.previewCallback);
                }
            } else if (message.what == R.id.zxing_preview_failed && CameraScanHandler.this.camera.previewing) {
                // A failed preview is retried with the same callback.
                CameraScanHandler.this.camera.requestPreview(CameraScanHandler.this.previewCallback);
            }
            return true;
        }
    };
    CameraManager camera;
    /**
     * Crop area in the coordinates of the rotated frame. Null turns decoding off.
     */
    Rect cropRect;
    BarcodeDecoder2 decoder;
    HandlerThread decodeThread;
    Handler handler;
    /**
     * Guards running together with the posts to handler, so a frame that arrives during stop
     * cannot be posted after the queue was cleared.
     */
    private final Object lock = new Object();
    private Handler resultHandler;
    boolean running = false;
    final ProcessCallback previewCallback = new ProcessCallback() {
        @Override
        public final void onResult(PlanarYuvData result) {
            synchronized (CameraScanHandler.this.lock) {
                if (CameraScanHandler.this.running) {
                    Message.obtain(CameraScanHandler.this.handler, R.id.zxing_decode, result).sendToTarget();
                }
            }
        }

        @Override
        public final void onDone() {
            synchronized (CameraScanHandler.this.lock) {
                if (CameraScanHandler.this.running) {
                    Message.obtain(CameraScanHandler.this.handler, R.id.zxing_preview_failed).sendToTarget();
                }
            }
        }
    };

    /**
     * Must be built on the main thread. running starts out false, so no frame is posted until it
     * is set.
     */
    public CameraScanHandler(CameraManager cameraManager, BarcodeDecoder2 decoder, Handler resultHandler) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
        this.camera = cameraManager;
        this.decoder = decoder;
        this.resultHandler = resultHandler;
    }

    public final void stop() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
        synchronized (this.lock) {
            // running is cleared first, under lock, so no preview callback can post while pending
            // messages are removed and the thread is told to quit.
            this.running = false;
            this.handler.removeCallbacksAndMessages(null);
            this.decodeThread.quit();
        }
    }
}
