package app.payment;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a barcode or QR code as a bitmap: ZXing encodes the contents and journeyapps'
 * BarcodeEncoder paints the matrix black on white.
 */
public final class BarcodeEncoder {
    /** The format of a library card's barcode. */
    public static final BarcodeFormat BARCODE_FORMAT = BarcodeFormat.CODE_39;
    /** Hints for a code drawn edge to edge, without a quiet zone. */
    public static final Map<EncodeHintType, Object> margin = hints(null, 0);
    /** Hints for text in UTF-8 with a narrow quiet zone, as payment QR codes are drawn. */
    public static final Map<EncodeHintType, Object> ENCODE_HINTS = hints("UTF-8", 1);

    /** Size of a barcode drawn without a size of its own, in pixels. */
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 200;

    private BarcodeEncoder() {
    }

    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        return new com.journeyapps.barcodescanner.BarcodeEncoder().createBitmap(
                new MultiFormatWriter().encode(contents, format, width, height, hints));
    }

    public static Bitmap encode(String contents, BarcodeFormat format) throws WriterException {
        return encode(contents, format, DEFAULT_WIDTH, DEFAULT_HEIGHT, margin);
    }

    private static Map<EncodeHintType, Object> hints(String charset, int quietZone) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (charset != null) {
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        hints.put(EncodeHintType.MARGIN, quietZone);
        return Collections.unmodifiableMap(hints);
    }
}
