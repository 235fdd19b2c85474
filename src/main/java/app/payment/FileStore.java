package app.payment;

import java.io.File;

/**
 * A store of files by key, such as the disk cache of loaded images.
 */
public interface FileStore {
    /**
     * Asks the callback to write the file of the key. The file is kept only when the callback
     * returns true.
     */
    void requestFile(FileCache.CacheKey cacheKey, FileStoreCallback callback);

    /**
     * Returns the stored file of the key, or null.
     */
    File loadFile(FileCache.CacheKey cacheKey);

    void delete(FileCache.CacheKey cacheKey);

    /**
     * Writes the data of one entry into the file it is given.
     */
    interface FileStoreCallback {
        boolean write(File file);
    }
}
