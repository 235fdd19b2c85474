/*
 * FileStore that holds nothing: requestFile never invokes its callback, loadFile always returns
 * null, and delete does nothing.
 */
package app.payment;

import java.io.File;

public final class EmptyFileStore implements FileStore {
    @Override
    public final void requestFile(FileCache.CacheKey cacheKey, FileStore.FileStoreCallback callback) {
    }

    @Override
    public final File loadFile(FileCache.CacheKey cacheKey) {
        return null;
    }

    @Override
    public final void delete(FileCache.CacheKey cacheKey) {
    }
}
