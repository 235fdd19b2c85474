package app.payment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The decoding work of one load, run by a {@link DecodeJob}: fetch the data of type A, keep it in
 * the disk cache when the strategy says so, decode it into a resource of type T, transform it,
 * keep the result on disk when asked, and transcode it into Z.
 */
public final class DecodeRequest<A, T, Z> {
    public final KeyFactory.Key cacheKey;
    public final DiskCacheStrategy options;
    public final ResourceTranscoder<T, Z> transcoder;
    private final int width;
    private final int height;
    private final AssetLoaderBase.Fetcher<A> fetcher;
    private final Converter<A, T> loadProvider;
    private final AssetLoaderBase.TransformationFactory<T> transformation;
    private final FileStore diskCache;
    private final int priority;
    private volatile boolean cancelled;

    public DecodeRequest(KeyFactory.Key cacheKey, int width, int height, AssetLoaderBase.Fetcher<A> fetcher,
            Converter<A, T> loadProvider, AssetLoaderBase.TransformationFactory<T> transformation,
            ResourceTranscoder<T, Z> transcoder, FileStore diskCache, DiskCacheStrategy options, int priority) {
        this.cacheKey = cacheKey;
        this.width = width;
        this.height = height;
        this.fetcher = fetcher;
        this.loadProvider = loadProvider;
        this.transformation = transformation;
        this.transcoder = transcoder;
        this.diskCache = diskCache;
        this.options = options;
        this.priority = priority;
    }

    public AssetLoaderBase.Fetcher<A> getFetcher() {
        return fetcher;
    }

    public void cancel() {
        cancelled = true;
        fetcher.cancel();
    }

    /**
     * Fetches and decodes the source, then transforms and transcodes it. Returns null when
     * cancelled or when the data cannot be decoded.
     */
    @SuppressWarnings("unchecked")
    public NumberKeyView.Recyclable<Z> decode(AssetLoaderBase.Fetcher<?> sourceFetcher) throws Exception {
        NumberKeyView.Recyclable<T> decoded;
        try {
            A data = (A) sourceFetcher.loadData(priority);
            if (cancelled || data == null) {
                return null;
            }
            decoded = decodeFromSourceData(data);
        } finally {
            sourceFetcher.cleanup();
        }
        return decode(decoded);
    }

    /**
     * Transforms a decoded resource, writes the result to the disk cache when the strategy keeps
     * results, and transcodes it. A null resource gives null.
     */
    public NumberKeyView.Recyclable<Z> decode(NumberKeyView.Recyclable<T> decoded) {
        if (decoded == null) {
            return null;
        }
        NumberKeyView.Recyclable<T> transformed = transform(decoded);
        if (options.cacheResult) {
            writeToCache(cacheKey, loadProvider.getEncoder(), transformed);
        }
        return transformed == null ? null : transcoder.transcode(transformed);
    }

    /**
     * Decodes the cached file of the key, or returns null. A file that fails to decode is
     * deleted, so the next load fetches the data again.
     */
    public NumberKeyView.Recyclable<T> loadFromDiskCache(FileCache.CacheKey key) throws IOException {
        File cacheFile = diskCache.loadFile(key);
        if (cacheFile == null) {
            return null;
        }
        NumberKeyView.Recyclable<T> result = null;
        try {
            result = loadProvider.getCacheDecoder().decode(cacheFile, width, height);
        } finally {
            if (result == null) {
                diskCache.delete(key);
            }
        }
        return result;
    }

    private NumberKeyView.Recyclable<T> decodeFromSourceData(A data) throws IOException {
        if (!options.cacheSource) {
            return loadProvider.getSourceDecoder().decode(data, width, height);
        }
        if (cacheKey.originalKey == null) {
            cacheKey.originalKey = new KeyFactory.KeyImpl(cacheKey.id, cacheKey.signature);
        }
        writeToCache(cacheKey.originalKey, loadProvider.getSourceEncoder(), data);
        return loadFromDiskCache(cacheKey.originalKey);
    }

    private NumberKeyView.Recyclable<T> transform(NumberKeyView.Recyclable<T> decoded) {
        if (transformation == null) {
            return decoded;
        }
        NumberKeyView.Recyclable<T> transformed = transformation.transform(decoded, width, height);
        if (!decoded.equals(transformed)) {
            decoded.recycle();
        }
        return transformed;
    }

    private <D> void writeToCache(FileCache.CacheKey key, final StreamEncoder<D> encoder, final Object data) {
        if (encoder == null) {
            return;
        }
        diskCache.requestFile(key, new FileStore.FileStoreCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean write(File file) {
                OutputStream os = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    return encoder.encode((D) data, os);
                } catch (IOException e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                            // the file is dropped by the cache if it is incomplete
                        }
                    }
                }
            }
        });
    }
}
