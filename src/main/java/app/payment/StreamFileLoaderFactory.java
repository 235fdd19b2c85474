/*
 * Supplies the decoders and encoders for producing a File from an InputStream. Cached files go
 * through a FileRecyclableFactory and source streams are written with a StreamDataFetcher.
 * Decoding a File straight from a stream is refused by a decoder that throws.
 */
package app.payment;

import java.io.File;
import java.io.InputStream;

public final class StreamFileLoaderFactory implements Converter<InputStream, File> {
    /**
     * One shared instance serves every factory, since the decoder holds no state.
     */
    private static final DefaultFileDecoder DEFAULT_DECODER = new DefaultFileDecoder();
    private final Codec<File, File> fileModelLoader = new FileRecyclableFactory();
    private final StreamEncoder<InputStream> streamFetcher = new StreamDataFetcher();

    static final class DefaultFileDecoder implements Codec {
        private DefaultFileDecoder() {
        }

        @Override
        public final NumberKeyView.Recyclable decode(Object object, int i, int i2) {
            // Any call throws an Error, so callers must avoid source decoding or replace this
            // decoder, as the message explains.
            throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public final String getId() {
            return "";
        }
    }

    @Override
    public final Codec<File, File> getCacheDecoder() {
        return this.fileModelLoader;
    }

    @Override
    public final Codec<InputStream, File> getSourceDecoder() {
        return DEFAULT_DECODER;
    }

    @Override
    public final StreamEncoder<InputStream> getSourceEncoder() {
        return this.streamFetcher;
    }

    @Override
    public final StreamEncoder<File> getEncoder() {
        return EmptyEncoder.empty();
    }
}
