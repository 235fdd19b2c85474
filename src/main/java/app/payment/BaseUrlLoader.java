package app.payment;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * Small building blocks of the loader: a resource that only holds an object, a resource that
 * holds a bitmap of the pool, and the loader of {@link URL} models.
 */
public final class BaseUrlLoader {

    private BaseUrlLoader() {
    }

    /**
     * A resource that holds an object which needs no recycling, such as a file.
     */
    public static class DataHolder<T> implements NumberKeyView.Recyclable<T> {
        protected final T data;

        public DataHolder(T data) {
            if (data == null) {
                throw new NullPointerException("Data must not be null");
            }
            this.data = data;
        }

        @Override
        public final T get() {
            return data;
        }

        @Override
        public final int getSize() {
            return 1;
        }

        @Override
        public void recycle() {
            // nothing to release
        }
    }

    /**
     * A decoded bitmap. Recycling hands it back to the pool, or frees it when the pool refuses
     * it.
     */
    public static final class ImageDecoderInput implements NumberKeyView.Recyclable<Bitmap> {
        private final Bitmap bitmap;
        private final BitmapPool bitmapPool;

        public ImageDecoderInput(Bitmap bitmap, BitmapPool bitmapPool) {
            if (bitmap == null) {
                throw new NullPointerException("Bitmap must not be null");
            }
            if (bitmapPool == null) {
                throw new NullPointerException("BitmapPool must not be null");
            }
            this.bitmap = bitmap;
            this.bitmapPool = bitmapPool;
        }

        /**
         * Null for a null bitmap.
         */
        public static ImageDecoderInput obtain(Bitmap bitmap, BitmapPool bitmapPool) {
            return bitmap == null ? null : new ImageDecoderInput(bitmap, bitmapPool);
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            return ImageCacheCleaner.sizeOf(bitmap);
        }

        @Override
        public void recycle() {
            if (!bitmapPool.put(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Loads a {@link URL} through the loader of {@link GlideUrl} models.
     */
    public static class StreamLoader<T> implements SizedLoader<URL, T> {
        private final SizedLoader<GlideUrl, T> glideUrlLoader;

        public StreamLoader(SizedLoader<GlideUrl, T> glideUrlLoader) {
            this.glideUrlLoader = glideUrlLoader;
        }

        @Override
        public AssetLoaderBase.Fetcher<T> buildLoadData(URL model, int width, int height) {
            return glideUrlLoader.buildLoadData(new GlideUrl(model), width, height);
        }
    }
}
