package app.payment;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the payment code's images with ZXing: the text as a CODE_128 barcode, or in any format.
 * Set modules are opaque black, the rest opaque white.
 */
public final class QrCodeEncoder {
    /** Text in UTF-8, without a quiet zone around the code. */
    public static final Map<EncodeHintType, Object> defaultHints;

    static {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        defaultHints = Collections.unmodifiableMap(hints);
    }

    private QrCodeEncoder() {
    }

    /** The text as a CODE_128 barcode of the given size. */
    public static Bitmap encodeText(String text, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        return encodeWithFormat(text, BarcodeFormat.CODE_128, width, height, hints, false);
    }

    /**
     * The text in the given format. With trimMargin, the white border that ZXing leaves when the
     * code does not fill the size is cut away, so the code fills the image.
     */
    public static Bitmap encodeWithFormat(String text, BarcodeFormat format, int width, int height,
                                          Map<EncodeHintType, ?> hints, boolean trimMargin) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
        int left = 0;
        int top = 0;
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] enclosing = trimMargin ? matrix.getEnclosingRectangle() : null;
        if (enclosing != null) {
            left = enclosing[0];
            top = enclosing[1];
            matrixWidth = enclosing[2];
            matrixHeight = enclosing[3];
        }
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                pixels[y * matrixWidth + x] = matrix.get(left + x, top + y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
