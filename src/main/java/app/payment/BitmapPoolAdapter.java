/*
 * Adapts a BitmapPool to the pool-listener interface: obtain is a plain pool get, and release puts
 * the bitmap back and recycles it only when the pool refuses it.
 */
package app.payment;

import android.graphics.Bitmap;

final class BitmapPoolAdapter implements BitmapPoolFactory.BitmapPoolListener {
  private final BitmapPool bitmapPool;

  public BitmapPoolAdapter(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    return bitmapPool.get(width, height, config);
  }

  @Override
  public void release(Bitmap bitmap) {
    if (!bitmapPool.put(bitmap)) {
      bitmap.recycle();
    }
  }
}
