package app.payment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Streams over byte arrays held in memory.
 */
public final class ByteArrayStreamLoader {

    private ByteArrayStreamLoader() {
    }

    /**
     * Opens the bytes as a stream; there is nothing to close or cancel.
     */
    public static final class ByteArrayFetcher implements AssetLoaderBase.Fetcher<InputStream> {
        private final byte[] bytes;
        private final String id;

        public ByteArrayFetcher(byte[] bytes, String id) {
            this.bytes = bytes;
            this.id = id;
        }

        @Override
        public InputStream loadData(int priority) {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public void cleanup() {
            // nothing was opened
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void cancel() {
            // reading memory needs no cancelling
        }
    }
}
