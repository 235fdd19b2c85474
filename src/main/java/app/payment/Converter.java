package app.payment;

import java.io.File;

/**
 * The decoders and encoders for one source type T and one resource type Z: the decoder of cached
 * files, the decoder of the source, the encoder that writes the source to the disk cache, and the
 * encoder of decoded resources.
 */
public interface Converter<T, Z> {
    Codec<File, Z> getCacheDecoder();

    Codec<T, Z> getSourceDecoder();

    StreamEncoder<T> getSourceEncoder();

    StreamEncoder<Z> getEncoder();
}
