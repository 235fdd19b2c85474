/*
 * Passes each possible ZXing result point on to the listener field, and drops points while no
 * listener is set.
 */
package app.payment;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointForwarder implements ResultPointCallback {
    BarcodeDecoder2 listener;

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (listener != null)
            listener.foundPossibleResultPoint(point);
    }
}
