package app.payment;

import java.io.File;

/**
 * Builds the disk cache in the directory the getter names, holding up to 250 MB. Without a
 * directory the cache holds nothing.
 */
public class DiskCacheFactory {
    private static final long DEFAULT_SIZE = 250L * 1024 * 1024;
    private final CacheDirectoryGetter cacheDirectoryGetter;

    public DiskCacheFactory(CacheDirectoryGetter cacheDirectoryGetter) {
        this.cacheDirectoryGetter = cacheDirectoryGetter;
    }

    public final FileStore build() {
        File cacheDir = cacheDirectoryGetter.getCacheDirectory();
        if (cacheDir == null || (!cacheDir.isDirectory() && !cacheDir.mkdirs())) {
            return new EmptyFileStore();
        }
        return new FileCache(cacheDir, DEFAULT_SIZE);
    }

    /**
     * Names the directory when the cache is built, not when the factory is made.
     */
    public interface CacheDirectoryGetter {
        File getCacheDirectory();
    }
}
