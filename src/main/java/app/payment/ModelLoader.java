package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The barcode scanner as the scan screen shows it: the camera view that decodes (scanView) and a
 * status line over it. setScanIntent takes the formats to read from a ZXing scan intent; a
 * ScanBinding passes scanView's results on to the screen.
 */
public class ModelLoader extends FrameLayout {
    public final BarcodeScannerView scanView;
    private final TextView statusView;

    public ModelLoader(Context context) {
        this(context, null);
    }

    public ModelLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanView = new BarcodeScannerView(context);
        addView(scanView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setBackgroundColor(0x80000000);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /** Reads only the formats that the intent's "SCAN_FORMATS" (comma-separated) names. */
    public void setScanIntent(Intent intent) {
        String formats = intent.getStringExtra("SCAN_FORMATS");
        if (formats == null) {
            return;
        }
        List<BarcodeFormat> possible = new ArrayList<>();
        for (String format : formats.split(",")) {
            possible.add(BarcodeFormat.valueOf(format.trim()));
        }
        scanView.setDecoderFactory(new BarcodeDecoder(possible, null, null, false));
    }

    /** Hands scanView's results and candidate points on to the screen's callback. */
    public final class ScanBinding implements ScanCallback {
        private final ScanCallback delegate;

        public ScanBinding(ScanCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onResult(ScanResult scanResult) {
            delegate.onResult(scanResult);
        }

        @Override
        public void onResultPoints(List<ResultPoint> points) {
            delegate.onResultPoints(points);
        }
    }
}
