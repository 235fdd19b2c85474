/*
 * Pools bitmaps keyed by exact width, height and config, so a lookup only matches a bitmap with
 * all three values equal. put and get each build a lookup Key from KeyPool and pass it to
 * GroupedLinkedMap, while pop takes whatever that map's removeLast gives. Keys go back to their
 * pool through onScroll, which queues them until the queue holds 20. The same describe text labels
 * keys, bitmaps and requested sizes.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

final class AttributeStrategy  implements PoolStrategy {
	private final KeyPool keyPool = new KeyPool();
	private final GroupedLinkedMap<Key, Bitmap> cache = new GroupedLinkedMap<Key, Bitmap>();


	@Override
    public final void put(final Bitmap bitmap) {
        // The key comes from the bitmap's own dimensions and config, so a later get with the same
        // three values finds this bitmap.
        final Key key = keyPool.get(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        cache.put(key, bitmap);
    }

	@Override
    public final Bitmap get(final int width, final int height, final Config config) {
        // A new key with equal fields matches the stored one through equals and hashCode, not by
        // identity.
        final Key key = keyPool.get(width, height, config);
        return cache.get(key);
    }

	@Override
    public final Bitmap pop() {
        return cache.removeLast();
    }

	@Override
    public final String getBitmapKey(final Bitmap bitmap) {
        return describe(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

	@Override
    public final String getKey(final int width, final int height, final Config config) {
        return describe(width, height, config);
    }

	@Override
    public final int getSize(final Bitmap bitmap) {
        return ImageCacheCleaner.sizeOf(bitmap);
    }

	@Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AttributeStrategy:\n  ").append(cache);
        return sb.toString();
    }

	static String describe(final int width, final int height, final Config config) {
        final StringBuilder result = new StringBuilder();
        // For example 100, 50 and ARGB_8888 give "[100x50], ARGB_8888".
        return result.append("[").append(width).append("x").append(height).append("], ").append(config).toString();
    }

	static final class KeyPool extends ObjectPool {

        @Override
        protected final ScrollWebView.ScrollCallback create() {
            return new Key(this);
        }

        public final Key get(final int width, final int height, final Config config) {
            // All three fields are overwritten, so any values an obtained Key held before are
            // discarded.
            final Key result = (Key) super.obtain();
            result.width = width;
            result.height = height;
            result.config = config;
            return result;
        }
    }

    static final class Key implements ScrollWebView.ScrollCallback {
        private final KeyPool pool;
        int width;
        int height;
        Config config;

        public Key(final KeyPool pool) {
            this.pool = pool;
        }

        @Override
        public final boolean equals(final Object o) {
            if (o instanceof Key) {
                final Key other = (Key) o;
                // Config is compared by reference, which is enough for an enum; two null configs
                // count as equal.
                return this.width == other.width
                		&& this.height == other.height
                		&& this.config == other.config;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            int result = width;
            result = 31 * result + height;
            // For width 2, height 3 and null config: start at 2, then 31*2+3=65, then
            // 31*65+0=2015.
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return describe(width, height, config);
        }

		@Override
		public final void onScroll() {
			final ObjectPool objectPool = pool;
			// Return this key to the pool while it holds fewer than 20 entries.
			if (objectPool.queue.size() < 20) {
				objectPool.queue.offer(this);
			}
		}
    }
}
