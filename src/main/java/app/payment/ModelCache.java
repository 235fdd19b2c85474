/*
 * LRU memory cache whose keys are pooled CacheKey wrappers. obtain reuses a key from a shared
 * queue or creates a new one. When the cache evicts an entry, its key goes back to that queue for
 * reuse. Keys compare and hash by the wrapped value alone.
 */
package app.payment;

import java.util.Queue;

/**
 * Memory cache whose keys are pooled {@link CacheKey} instances.
 */
public final class ModelCache<A, B> {
	public final LruCache2<CacheKey<A> , B> cache;
	
	public static final class CacheKey<A> {
		/**
		 * Static, so every ModelCache shares it; only evictions add keys back to it.
		 */
		public static final Queue<CacheKey<?>> pool = ImageCacheCleaner.createQueue(0);
		private int height;
		private int width;
		private A value;
		
		private CacheKey() {
		}
		
		public static <A> CacheKey<A> obtain(final A a) {
			CacheKey cacheKey = (CacheKey) pool.poll();
			if (cacheKey == null) {
				cacheKey = new CacheKey();
			}
			// Width and height are reset, but equals and hashCode never read them, so only the
			// value decides key identity.
			cacheKey.value = a;
			cacheKey.width = 0;
			cacheKey.height = 0;
			return cacheKey;
		}
		
		@Override
		public final boolean equals(final Object o) {
			if (!(o instanceof CacheKey)) {
				return false;
			}
			final CacheKey cacheKey = (CacheKey) o;
			// A null value would throw here, so keys must wrap non-null values.
			return this.value.equals(cacheKey.value);
		}
		
		@Override
		public final int hashCode() {
			return this.value.hashCode();
		}
	}
	
	public ModelCache() {
		this(250);
	}
	
	public ModelCache(final int n) {
		this.cache = new LruCache2(n) {
			@Override
			protected final void onItemEvicted(final Object key, final Object value) {
				// return evicted keys to the pool
				CacheKey.pool.offer((CacheKey<?>) key);
			}
		};
	}
}
