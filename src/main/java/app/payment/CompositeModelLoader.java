/*
 * Combines two sized loaders for one model into a single fetcher that yields a
 * StreamDescriptorHolder. buildLoadData asks each present loader for its fetcher.
 * CompositeFetcher.loadData tries the stream first and opens the file descriptor only when no
 * stream came back. Cleanup and cancel go to both fetchers, and the id comes from the stream
 * fetcher whenever there is one.
 */
package app.payment;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * Loads a model as a stream and, when the stream cannot be opened, as a file descriptor. Either
 * loader may be null, but not both.
 */
public final class CompositeModelLoader<A> implements SizedLoader<A, StreamDescriptorHolder> {
    private final SizedLoader<A, InputStream> streamLoader;
    private final SizedLoader<A, ParcelFileDescriptor> fileDescriptorLoader;

    public CompositeModelLoader(SizedLoader<A, InputStream> streamLoader,
            SizedLoader<A, ParcelFileDescriptor> fileDescriptorLoader) {
        // The check is made here so later code can count on at least one loader; a single loader
        // is enough, because buildLoadData skips the null one.
        if (streamLoader == null && fileDescriptorLoader == null) {
            throw new NullPointerException("At least one of streamLoader and fileDescriptorLoader must be non null");
        }
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
    }

    /**
     * Null when neither loader has a fetcher for the model.
     */
    @Override
    public AssetLoaderBase.Fetcher<StreamDescriptorHolder> buildLoadData(A model, int width, int height) {
        AssetLoaderBase.Fetcher<InputStream> streamFetcher =
                streamLoader != null ? streamLoader.buildLoadData(model, width, height) : null;
        AssetLoaderBase.Fetcher<ParcelFileDescriptor> fileDescriptorFetcher =
                fileDescriptorLoader != null ? fileDescriptorLoader.buildLoadData(model, width, height) : null;
        // A composite is built here only when at least one fetcher exists, so the fetcher returned
        // from this method never holds two nulls.
        if (streamFetcher == null && fileDescriptorFetcher == null) {
            return null;
        }
        return new CompositeFetcher(streamFetcher, fileDescriptorFetcher);
    }

    static final class CompositeFetcher implements AssetLoaderBase.Fetcher<StreamDescriptorHolder> {
        private final AssetLoaderBase.Fetcher<InputStream> streamFetcher;
        private final AssetLoaderBase.Fetcher<ParcelFileDescriptor> fileDescriptorFetcher;

        CompositeFetcher(AssetLoaderBase.Fetcher<InputStream> streamFetcher,
                AssetLoaderBase.Fetcher<ParcelFileDescriptor> fileDescriptorFetcher) {
            this.streamFetcher = streamFetcher;
            this.fileDescriptorFetcher = fileDescriptorFetcher;
        }

        /**
         * A failing stream is given up for the file descriptor; without one, the failure is
         * thrown.
         */
        @Override
        public StreamDescriptorHolder loadData(int priority) throws Exception {
            InputStream is = null;
            if (streamFetcher != null) {
                try {
                    is = streamFetcher.loadData(priority);
                } catch (Exception e) {
                    // The exception is swallowed only when a file descriptor fetcher can take
                    // over; is then stays null, which sends control to that fetcher below.
                    if (fileDescriptorFetcher == null) {
                        throw e;
                    }
                }
            }
            ParcelFileDescriptor fileDescriptor = null;
            // A stream fetcher that returns null without throwing also falls through to the file
            // descriptor.
            if (is == null && fileDescriptorFetcher != null) {
                fileDescriptor = fileDescriptorFetcher.loadData(priority);
            }
            // With a stream, the descriptor is never opened, so at most one of the two is
            // non-null. Both are null when the stream fetcher returned null and there is no
            // descriptor fetcher.
            return new StreamDescriptorHolder(is, fileDescriptor);
        }

        @Override
        public void cleanup() {
            if (streamFetcher != null) {
                streamFetcher.cleanup();
            }
            if (fileDescriptorFetcher != null) {
                fileDescriptorFetcher.cleanup();
            }
        }

        @Override
        public String getId() {
            // Relies on at least one fetcher being present, as buildLoadData ensures; with two
            // nulls this would throw NullPointerException.
            return streamFetcher != null ? streamFetcher.getId() : fileDescriptorFetcher.getId();
        }

        @Override
        public void cancel() {
            if (streamFetcher != null) {
                streamFetcher.cancel();
            }
            if (fileDescriptorFetcher != null) {
                fileDescriptorFetcher.cancel();
            }
        }
    }
}
