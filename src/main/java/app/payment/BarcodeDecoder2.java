/*
 * Decodes a barcode from a ZXing LuminanceSource by binarizing it with a HybridBinarizer and
 * passing the bitmap to the Reader given at construction, returning null when decoding fails. It
 * also implements ResultPointCallback so that candidate points ZXing reports can be collected in
 * resultPoints, which is cleared at the start of each decode.
 */
package app.payment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class BarcodeDecoder2 implements ResultPointCallback {

    private Reader reader;
    List<ResultPoint> resultPoints = new ArrayList<>();

    public BarcodeDecoder2(Reader reader) {
        this.reader = reader;
    }

    public final Result decodeImage(LuminanceSource source) {
        BinaryBitmap bitmap = toBinaryBitmap(source);
        return decode(bitmap);
    }

    protected BinaryBitmap toBinaryBitmap(LuminanceSource source) {
        return new BinaryBitmap(new HybridBinarizer(source));
    }

    private Result decode(BinaryBitmap bitmap) {
        resultPoints.clear();
        try {
            // MultiFormatReader.decode(bitmap) clears any hints set earlier, while decodeWithState
            // keeps them, so hints already configured on that reader stay in effect.
            return reader instanceof MultiFormatReader
                    ? ((MultiFormatReader) reader).decodeWithState(bitmap)
                    : reader.decode(bitmap);
        } catch (Exception e) {
            // Any exception, including ZXing's NotFoundException when no code is present, becomes
            // null, so callers must check for null.
            return null;
        } finally {
            // Runs after both success and failure, so the reader carries no state into the next
            // image.
            reader.reset();
        }
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        resultPoints.add(point);
    }
}
