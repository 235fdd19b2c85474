package app.payment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The disk cache of loaded images: one file per key in one directory, named by the SHA-256 digest
 * of the key. When the files together pass maxSize, the least recently used ones are deleted.
 */
public final class FileCache implements FileStore {
    private final File directory;
    private final long maxSize;
    private final HashCache hashCache = new HashCache();

    public FileCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    @Override
    public final synchronized File loadFile(CacheKey cacheKey) {
        File file = fileOf(cacheKey);
        if (!file.isFile()) {
            return null;
        }
        // Reading counts as a use, so the file moves to the end of the eviction order.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * The callback writes into a temporary file, which replaces the entry only when writing
     * succeeded.
     */
    @Override
    public final synchronized void requestFile(CacheKey cacheKey, FileStoreCallback callback) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        File file = fileOf(cacheKey);
        File temp = new File(directory, file.getName() + ".tmp");
        try {
            if (callback.write(temp) && (!file.exists() || file.delete()) && temp.renameTo(file)) {
                trimToSize();
            }
        } finally {
            temp.delete();
        }
    }

    @Override
    public final synchronized void delete(CacheKey cacheKey) {
        fileOf(cacheKey).delete();
    }

    private File fileOf(CacheKey cacheKey) {
        return new File(directory, hashCache.digestOf(cacheKey) + ".0");
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }

    /**
     * The key of a cached item. Keys are equal when they stand for the same item, and they write
     * the same bytes into a digest, which names the disk cache file.
     */
    public interface CacheKey {
        void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
    }
}
