/*
 * Decoder variant that inverts the luminance before HybridBinarizer runs, so codes printed light
 * on dark are binarized like ordinary dark-on-light ones.
 */
package app.payment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

public final class InvertedLuminanceDecoder extends BarcodeDecoder2 {
    public InvertedLuminanceDecoder(Reader defaultReader) {
        super(defaultReader);
    }

    @Override
    protected final BinaryBitmap toBinaryBitmap(LuminanceSource source) {
        return new BinaryBitmap(new HybridBinarizer(source.invert()));
    }
}
