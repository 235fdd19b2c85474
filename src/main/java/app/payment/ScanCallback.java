package app.payment;

import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Receives scan results and the points found in the scanned image.
 */
public abstract interface ScanCallback {


    /**
     * Callback which is invoked whenever a scanned was performed.
     * @param scanResult The result of the scan.
     */
    public abstract void onResult(ScanResult scanResult);

    /**
     * Callback for scaned points in the image.
     * @param points List of interesting points in the image scan.
     */
    public abstract void onResultPoints(List<ResultPoint> points);

}
