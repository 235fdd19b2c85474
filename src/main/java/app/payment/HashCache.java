/*
 * Computes hex SHA-256 digests of cache keys and keeps up to 1000 of them in an LRU map. The map
 * is locked only for lookup and insert, so the hashing itself runs outside the lock. A static
 * helper also registers a JVM shutdown hook that stops a given executor through ShutdownHookTask.
 */
package app.payment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

// caches SHA-256 digests of recently used keys
public final class HashCache {

    /**
     * The capacity is 1000 entries, and every access below is synchronized on this map because
     * callers share it.
     */
    private final LruCache2<FileCache.CacheKey, String> cache = new LruCache2<>(1000);

    public static final void addShutdownHook2(String name, ExecutorService executor, TimeUnit timeUnit) {
        Runtime runtime = Runtime.getRuntime();
        ShutdownHookTask task = new ShutdownHookTask(name, executor, timeUnit);
        // The hook thread is named with a fixed prefix plus the given name. String.valueOf turns a
        // null name into the text null.
        Thread thread = new Thread(task,"Crashlytics Shutdown Hook for ".concat(String.valueOf(name)));
        runtime.addShutdownHook(thread);
    }

    public final String digestOf(FileCache.CacheKey key) {
        String digest;

        synchronized (this.cache) {
            digest = this.cache.map.get(key);
        }

        // Two threads that miss on the same key may both hash it, and the second put writes the
        // same digest again.
        if (digest == null) {
            try {
                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                // The key writes its own bytes into the digester before the digest is taken.
                key.updateDigest(digester);
                digest = ImageCacheCleaner.toHexString(digester.digest());
            }
            catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch(NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            synchronized (this.cache) {
                this.cache.put(key, digest);
            }
        }

        return digest;
    }
}
