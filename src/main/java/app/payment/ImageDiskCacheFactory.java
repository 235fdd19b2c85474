/*
 * Disk cache factory whose directory getter resolves, on each call, to a named subfolder of the
 * app's cache directory.
 */
package app.payment;

import android.content.Context;

import java.io.File;

/**
 * 在App的程序數據存儲空間{@link Context#getCacheDir()}創建磁盤緩存
 */
public final class ImageDiskCacheFactory extends DiskCacheFactory {

    public ImageDiskCacheFactory(Context context) {
        this(context, "image_manager_disk_cache");
    }

    private ImageDiskCacheFactory(final Context context, final String diskCacheName) {
        super(new DiskCacheFactory.CacheDirectoryGetter() {
            @Override
            public final File getCacheDirectory() {
                File cacheDirectory = context.getCacheDir();
                // getCacheDir may give null, and the getter passes that null on instead of
                // building a path. With a null name it returns the cache directory itself.
                if (cacheDirectory == null) {
                    return null;
                }
                if (diskCacheName != null) {
                    return new File(cacheDirectory, diskCacheName);
                }
                return cacheDirectory;
            }
        });
    }
}
