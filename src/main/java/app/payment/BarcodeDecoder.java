package app.payment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a MultiFormatReader from merged hints and wraps it in a BarcodeDecoder2.
 */
public final class BarcodeDecoder implements CodeDecoder {

    private Collection<BarcodeFormat> possibleFormats;
    private Map<DecodeHintType, ?> hints;
    private String characterSet;
    private boolean inverted;

    /**
     * With no arguments, every field is null or false, so decode uses only the hints passed in and
     * a plain BarcodeDecoder2.
     */
    public BarcodeDecoder() {

    }

    public BarcodeDecoder(Collection<BarcodeFormat> possibleFormats,
                          Map<DecodeHintType, ?> hints,
                          String characterSet,
                          boolean inverted) {
        this.possibleFormats = possibleFormats;
        this.hints = hints;
        this.characterSet = characterSet;
        this.inverted = inverted;
    }

    @Override
    public final BarcodeDecoder2 decode(Map<DecodeHintType, ?> hints) {
        // The hints argument must not be null. Merge order is call hints, then instance hints,
        // then explicit formats and charset; later puts win on the same key.
        final Map<DecodeHintType, Object> decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        decodeHints.putAll(hints);

        if (this.hints != null) {
            decodeHints.putAll(this.hints);
        }

        // Explicitly set the EnumMap overriding any pre-existing.
        if (possibleFormats != null) {
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        }

        if (characterSet != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // A new reader for each call, so hints never carry over between decodes.
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(decodeHints);

        // The inverted flag only chooses which BarcodeDecoder2 type wraps the reader: one that
        // reads light codes on a dark ground, or the plain one.
        if (inverted) {
            return new InvertedLuminanceDecoder(multiFormatReader);
        } else {
            return new BarcodeDecoder2(multiFormatReader);
        }
    }
}
