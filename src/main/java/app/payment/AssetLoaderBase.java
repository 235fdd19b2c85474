package app.payment;

/**
 * The two steps of image loading that work on one model or one resource: a {@link Fetcher} opens
 * the data of a model (a stream, a file descriptor, an object), and a
 * {@link TransformationFactory} changes a decoded resource (for example a centre crop).
 */
public final class AssetLoaderBase {

    private AssetLoaderBase() {
    }

    /**
     * Opens the data of one model. loadData runs on a loader thread and may block; cleanup is
     * called once the data has been used, and cancel may be called from another thread.
     */
    public interface Fetcher<T> {
        T loadData(int priority) throws Exception;

        void cleanup();

        /**
         * An id that tells models apart in the caches, such as the URL or the file path.
         */
        String getId();

        void cancel();
    }

    /**
     * Changes a decoded resource to the size the target asked for. Returning the given resource
     * means nothing was changed; otherwise the caller recycles the old one.
     */
    public interface TransformationFactory<T> {
        NumberKeyView.Recyclable<T> transform(NumberKeyView.Recyclable<T> resource, int outWidth, int outHeight);

        /**
         * Part of the cache key of transformed results.
         */
        String getId();
    }
}
