/*
 * Contract for turning a map of ZXing decode hints into a BarcodeDecoder2.
 */
package app.payment;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public interface CodeDecoder {
    BarcodeDecoder2 decode(Map<DecodeHintType, ?> hints);
}
