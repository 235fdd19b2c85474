/*
 * Runs barcode decoding on top of a camera preview view and routes the decoder's output back to
 * the caller. startDecoding starts a CameraScanHandler on its own HandlerThread, using a decoder
 * that createDecoder builds from the current factory. That handler posts succeeded, failed and
 * result-point messages to resultHandler, where handlerCallback passes them on to resultCallback.
 * scanMode decides what gets through: OFF drops everything, SINGLE stops the decode thread after
 * the first result, and CONTINUOUS keeps it running. onResume starts decoding and pause stops it;
 * setDecoderFactory and startDecoding both insist on the main thread.
 */
package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeScannerView extends BarcodeViewBase {
    /**
     * Holds one of the ScanMode constants. handlerCallback reads it on every message, and
     * startDecoding starts nothing while it is OFF.
     */
    public int scanMode = ScanMode.OFF;
    public ScanCallback resultCallback = null;

    private CodeDecoder decoderFactory;
    private Handler resultHandler;
    /**
     * Non-null only while decoding runs. Every stop path sets it back to null, so startDecoding
     * never leaves two threads posting results.
     */
    CameraScanHandler decodeThread;

    /**
     * Runs on resultHandler's looper. Returning true marks the three decoder message kinds as
     * consumed; any other what value returns false, so the Handler's own handleMessage gets it.
     */
    private final Handler.Callback handlerCallback = (Message message) -> {
        if(message.what == R.id.zxing_decode_succeeded) {
            ScanResult result = (ScanResult)message.obj;
            // A result is dropped if it is null, if no callback is set, or if the mode is already
            // OFF, for example a second frame decoded before the single-mode stop took effect.
            if(result != null && resultCallback != null && scanMode != ScanMode.OFF) {
                BarcodeScannerView.this.resultCallback.onResult(result);
                // In single mode, scanning stops after the first result.
                if(scanMode == ScanMode.SINGLE) {
                    scanMode = ScanMode.OFF;
                    // Both the mode and the callback are cleared, so a later startDecoding needs
                    // both set again before results flow.
                    resultCallback = null;

                    // Keep the preview running but stop decoding it.
                    if(decodeThread != null) {
                        decodeThread.stop();
                        decodeThread = null;
                    }
                }
            }

            return true;
        } else if(message.what == R.id.zxing_decode_failed) {
            return true;
        } else if(message.what == R.id.zxing_possible_result_points) {
            List resultPoints = (List)message.obj;
            if(resultCallback != null && scanMode != ScanMode.OFF) {
                resultCallback.onResultPoints(resultPoints);
            }

            return true;
        }

        return false;
    };
    public BarcodeScannerView(Context context) {
        super(context);
        decoderFactory = new BarcodeDecoder();
        // new Handler(callback) binds to the looper of the thread running the constructor, so
        // decoder results are delivered on that thread.
        resultHandler = new Handler(handlerCallback);
    }


    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        decoderFactory = new BarcodeDecoder();
        resultHandler = new Handler(handlerCallback);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        decoderFactory = new BarcodeDecoder();
        resultHandler = new Handler(handlerCallback);
    }

    public void setDecoderFactory(CodeDecoder decoderFactory) {
        // Swapping the factory while scanning replaces the running thread's decoder, so this must
        // run on the same thread as startDecoding and the callbacks.
        if (Looper.getMainLooper() != Looper.myLooper()){
            throw new IllegalStateException("Must be called from the main thread.");
        }
        this.decoderFactory = decoderFactory;
        if(decodeThread != null) {
            decodeThread.decoder = createDecoder();
        }
    }

    /**
     * Builds a decoder with a hints map that asks for possible result points. The forwarder is
     * registered before the decoder exists, so its listener is filled in only after decode(hints)
     * returns. A null factory falls back to a new BarcodeDecoder.
     */
    private BarcodeDecoder2 createDecoder() {
        if(decoderFactory == null) {
            decoderFactory = new BarcodeDecoder();
        }

        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        ResultPointForwarder resultPointForwarder = new ResultPointForwarder();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointForwarder);

        BarcodeDecoder2 decoder = decoderFactory.decode(hints);
        resultPointForwarder.listener = decoder;

        return decoder;
    }

    public static final class ScanMode{
        public static final int OFF = 1;
        public static final int SINGLE = 2;
        public static final int CONTINUOUS = 3;
        /**
         * values() hands out a clone, so a caller who changes the returned array can't alter this
         * one.
         */
        private static final int[] ALL_MODES = {OFF, SINGLE, CONTINUOUS};

        public static int[] values() {
            return ALL_MODES.clone();
        }

        protected ScanMode() {

        }
    }

    /**
     * Any running thread is stopped first, so a second call restarts decoding rather than doubling
     * it. A new thread starts only when the mode isn't OFF and the preview is active.
     */
    public final void startDecoding() {
        // Make sure any existing thread is stopped
        if(decodeThread != null) {
            decodeThread.stop();
            decodeThread = null;
        }

        if(scanMode != ScanMode.OFF && previewActive) {
            decodeThread = new CameraScanHandler(cameraInstance, createDecoder(), resultHandler);
            // The handler takes the current framingRect as its crop rectangle.
            decodeThread.cropRect = framingRect;
            CameraScanHandler scanHandler = decodeThread;
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("Must be called from the main thread.");
            }
            // The decode Handler is built on the new HandlerThread's looper, so frames are decoded
            // off the main thread; running is set true before the first frame is requested.
            scanHandler.decodeThread = new HandlerThread(CameraScanHandler.TAG);
            scanHandler.decodeThread.start();
            scanHandler.handler = new Handler(scanHandler.decodeThread.getLooper(), scanHandler.callback);
            scanHandler.running = true;
            // A preview frame is requested here only if the camera is already open.
            if (scanHandler.camera.open) {
                scanHandler.camera.requestPreview(scanHandler.previewCallback);
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        startDecoding();
    }

    @Override
    public final void pause() {
        if(decodeThread != null) {
            decodeThread.stop();
            decodeThread = null;
        }

        super.pause();
    }

}
