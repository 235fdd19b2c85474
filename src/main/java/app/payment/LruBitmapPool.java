/*
 * Keeps mutable bitmaps for reuse under a byte budget. put hands a bitmap to the strategy, adds
 * its size to currentSize, then evicts until the total fits maxSize. getDirty takes a matching
 * bitmap back out and subtracts its size, and get also clears its pixels. Eviction pops bitmaps
 * from the strategy and recycles them, so a bitmap accepted by put may later be recycled here.
 * clearMemory and trimMemory only choose a target size and delegate to the synchronized
 * trimToSize.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LruBitmapPool implements BitmapPool {
      /**
       * Used for the lookup when getDirty is given a null config.
       */
      private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
      private final Set<Bitmap.Config> allowedConfigs;
      private final int initialMaxSize;
      private final Key nullKey;
      /**
       * Sum of strategy.getSize over the bitmaps now pooled. maxSize is the budget trimToSize
       * enforces after each put, while initialMaxSize keeps the value given at construction.
       */
      private int currentSize;
      private int evictionCount;
      private int hitCount;
      private int maxSize;
      private int missCount;
      private int putCount;
      private final PoolStrategy strategy;

      public LruBitmapPool(int i) {
            // KitKat and newer get Api19Strategy and older releases get AttributeStrategy.
            // createAllowedConfigs checks the same API level to decide whether a null config is
            // accepted.
            this(i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Api19Strategy() : new AttributeStrategy(), createAllowedConfigs());
      }

      private LruBitmapPool(int i, PoolStrategy poolStrategy, Set<Bitmap.Config> set) {
            this.initialMaxSize = i;
            this.maxSize = i;
            this.strategy = poolStrategy;
            this.allowedConfigs = set;
            this.nullKey = new EmptyKey();
      }

      private static Set<Bitmap.Config> createAllowedConfigs() {
            Set<Bitmap.Config> hashSet = new HashSet();
            hashSet.addAll(Arrays.asList(Bitmap.Config.values()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                  // From KitKat on, bitmaps whose getConfig returns null can be pooled too.
                  hashSet.add(null);
            }
            return Collections.unmodifiableSet(hashSet);
      }

      @Override
      public final synchronized boolean put(Bitmap bitmap) {
            if (bitmap == null) {
                  throw new NullPointerException("Bitmap must not be null");
            } else if (!bitmap.isMutable() || this.strategy.getSize(bitmap) > this.maxSize || !this.allowedConfigs.contains(bitmap.getConfig())) {
                  if (Log.isLoggable("LruBitmapPool", Log.VERBOSE)) {
                        this.strategy.getBitmapKey(bitmap);
                        boolean isMutable = bitmap.isMutable();
                        boolean contains = this.allowedConfigs.contains(bitmap.getConfig());
                  }
                  return false;
            } else {
                  int size = this.strategy.getSize(bitmap);
                  this.strategy.put(bitmap);
                  this.putCount++;
                  this.currentSize += size;
                  if (Log.isLoggable("LruBitmapPool", Log.VERBOSE)) {
                        this.strategy.getBitmapKey(bitmap);
                  }
                  // Adding may push the total over budget. With maxSize 100, currentSize 80 and a
                  // 30-byte bitmap, the total becomes 110, and bitmaps are popped and recycled
                  // until it is 100 or less.
                  trimToSize(this.maxSize);
                  return true;
            }
      }

      @Override
      public final synchronized Bitmap get(int i, int i2, Bitmap.Config config) {
            Bitmap dirty;
            dirty = getDirty(i, i2, config);
            if (dirty != null) {
                  // eraseColor(0) makes every pixel transparent so old image data does not carry
                  // into the reused bitmap. getDirty skips this step.
                  dirty.eraseColor(0);
            }
            return dirty;
      }

      @Override
      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      public final synchronized Bitmap getDirty(int i, int i2, Bitmap.Config config) {
            Bitmap bitmap;
            // A null config is looked up as ARGB_8888.
            bitmap = this.strategy.get(i, i2, config != null ? config : DEFAULT_CONFIG);
            if (bitmap == null) {
                  if (Log.isLoggable("LruBitmapPool", Log.DEBUG)) {
                        this.strategy.getKey(i, i2, config);
                  }
                  this.missCount++;
            } else {
                  this.hitCount++;
                  // The returned bitmap leaves the pool, so its size stops counting toward the
                  // budget. setHasAlpha(true) resets its alpha flag before reuse.
                  this.currentSize -= this.strategy.getSize(bitmap);
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        bitmap.setHasAlpha(true);
                  }
            }
            if (Log.isLoggable("LruBitmapPool", Log.VERBOSE)) {
                  this.strategy.getKey(i, i2, config);
            }
            return bitmap;
      }

      @Override
      public final void clearMemory() {
            trimToSize(0);
      }

      @Override
      @SuppressLint({"InlinedApi"})
      public final void trimMemory(int i) {
            // Levels of 60 and above empty the pool. Levels from 40 to 59 cut it to half of
            // maxSize, for example 50 for a budget of 100. Lower levels change nothing.
            if (i >= 60) {
                  trimToSize(0);
            } else if (i >= 40) {
                  trimToSize(this.maxSize / 2);
            }
      }

      private synchronized void trimToSize(int i) {
            while (this.currentSize > i) {
                  Bitmap pop = this.strategy.pop();
                  // If the strategy runs out while currentSize is still above the target, the
                  // counter is set to zero so the loop ends.
                  if (pop == null) {
                        this.currentSize = 0;
                        return;
                  }
                  this.currentSize -= this.strategy.getSize(pop);
                  pop.recycle();
                  this.evictionCount++;
                  if (Log.isLoggable("LruBitmapPool", Log.DEBUG)) {
                        this.strategy.getBitmapKey(pop);
                  }
            }
      }

      public interface Key<T> {
      }

      static final class EmptyKey implements Key {
      }

}
