/*
 * Key and KeyImpl are value objects that serve twice over: equals and hashCode let them act as map
 * keys in memory, and updateDigest feeds a MessageDigest to name the cached file on disk. Each
 * reads only final fields for equality, so a key never changes its equality after construction.
 * The private constructor leaves KeyFactory as a holder of the two nested classes only.
 */
package app.payment;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * The cache keys of loads. A {@link Key} names one decoded and transformed result: the data id,
 * the signature, the size and the ids of every decoder, encoder, transformation and transcoder
 * used. A {@link KeyImpl} names the original data only (id and signature), so every size shares
 * one cached source file.
 */
public final class KeyFactory {

    private KeyFactory() {
    }

    /**
     * Equality and hash cover all ten final fields but leave out originalKey, so filling that
     * field later never changes how the key compares.
     */
    public static final class Key implements FileCache.CacheKey {
        public final String id;
        public final FileCache.CacheKey signature;
        /**
         * The key of the source data, built once when first needed.
         */
        public FileCache.CacheKey originalKey;
        private final int width;
        private final int height;
        private final String cacheDecoderId;
        private final String sourceDecoderId;
        private final String transformationId;
        private final String encoderId;
        private final String transcoderId;
        private final String sourceEncoderId;
        /**
         * Lazily cached hash; zero means it has not been computed yet.
         */
        private int hashCode;

        public Key(String id, FileCache.CacheKey signature, int width, int height, Codec<?, ?> cacheDecoder,
                Codec<?, ?> sourceDecoder, AssetLoaderBase.TransformationFactory<?> transformation,
                StreamEncoder<?> encoder, ResourceTranscoder<?, ?> transcoder, StreamEncoder<?> sourceEncoder) {
            this.id = id;
            this.signature = signature;
            this.width = width;
            this.height = height;
            // Each absent codec part stores an empty id in its place, so equals, hashCode and
            // updateDigest never meet a null for these six fields.
            this.cacheDecoderId = cacheDecoder != null ? cacheDecoder.getId() : "";
            this.sourceDecoderId = sourceDecoder != null ? sourceDecoder.getId() : "";
            this.transformationId = transformation != null ? transformation.getId() : "";
            this.encoderId = encoder != null ? encoder.getId() : "";
            this.transcoderId = transcoder != null ? transcoder.getId() : "";
            this.sourceEncoderId = sourceEncoder != null ? sourceEncoder.getId() : "";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            // id and signature must be non-null, since their own equals and hashCode are called
            // without a check.
            return id.equals(other.id) && signature.equals(other.signature) && width == other.width
                    && height == other.height && cacheDecoderId.equals(other.cacheDecoderId)
                    && sourceDecoderId.equals(other.sourceDecoderId)
                    && transformationId.equals(other.transformationId) && encoderId.equals(other.encoderId)
                    && transcoderId.equals(other.transcoderId) && sourceEncoderId.equals(other.sourceEncoderId);
        }

        @Override
        public int hashCode() {
            // A key whose computed hash is really zero is recomputed on every call, which gives
            // the same result each time because every input field is final.
            if (hashCode == 0) {
                int result = id.hashCode();
                result = 31 * result + signature.hashCode();
                result = 31 * result + width;
                result = 31 * result + height;
                result = 31 * result + cacheDecoderId.hashCode();
                result = 31 * result + sourceDecoderId.hashCode();
                result = 31 * result + transformationId.hashCode();
                result = 31 * result + encoderId.hashCode();
                result = 31 * result + transcoderId.hashCode();
                result = 31 * result + sourceEncoderId.hashCode();
                hashCode = result;
            }
            return hashCode;
        }

        /**
         * The transcoder only changes what is handed to the target, not what is written to disk,
         * so it is left out of the digest.
         */
        @Override
        public void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException {
            // ByteBuffer writes big-endian by default, so width 100 and height 50 become the bytes
            // 00 00 00 64 00 00 00 32.
            byte[] dimensions = ByteBuffer.allocate(8).putInt(width).putInt(height).array();
            // Order matters here: the same key must feed the same bytes in the same sequence every
            // time, or its disk file name changes and the cached file is no longer found.
            signature.updateDigest(messageDigest);
            messageDigest.update(id.getBytes("UTF-8"));
            messageDigest.update(dimensions);
            messageDigest.update(cacheDecoderId.getBytes("UTF-8"));
            messageDigest.update(sourceDecoderId.getBytes("UTF-8"));
            messageDigest.update(transformationId.getBytes("UTF-8"));
            messageDigest.update(encoderId.getBytes("UTF-8"));
            messageDigest.update(sourceEncoderId.getBytes("UTF-8"));
        }

        @Override
        public String toString() {
            // Shows only the id and size, so two keys that differ only in their codec parts print
            // the same.
            return "Key{" + id + ", " + width + "x" + height + "}";
        }
    }

    /**
     * Compared with Key, only the data's identity counts here, so all sizes and codecs of one
     * source map to this single key.
     */
    public static final class KeyImpl implements FileCache.CacheKey {
        private final String id;
        private final FileCache.CacheKey signature;

        public KeyImpl(String id, FileCache.CacheKey signature) {
            this.id = id;
            this.signature = signature;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof KeyImpl)) {
                return false;
            }
            KeyImpl other = (KeyImpl) o;
            return id.equals(other.id) && signature.equals(other.signature);
        }

        @Override
        public int hashCode() {
            return 31 * id.hashCode() + signature.hashCode();
        }

        @Override
        public void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException {
            // Digest order here is id then signature, the reverse of Key's order.
            messageDigest.update(id.getBytes("UTF-8"));
            signature.updateDigest(messageDigest);
        }
    }
}
