/*
 * Pairs a decoded ZXing Result with the PlanarYuvData it came from; toString returns the decoded
 * text.
 */
package app.payment;

import com.google.zxing.Result;

public final class ScanResult {

    public Result result;

    private final int mode;

    PlanarYuvData callback;

    public ScanResult(Result result, PlanarYuvData source) {
        this.mode = 2;
        this.result = result;
        this.callback = source;
    }

    @Override
    public final String toString() {
        return this.result.getText();
    }
}
