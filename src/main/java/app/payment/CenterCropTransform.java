/*
 * Glide bitmap transformation that fills a target width and height with the source image. It
 * scales the image so the shorter side fits and cuts off the rest evenly on both sides. A bitmap
 * of the target size is taken from the pool first; if it ends up unused, it is given back to the
 * pool or recycled.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

public final class CenterCropTransform extends BitmapTransformation {
  public CenterCropTransform(Context paramContext) {
    super(paramContext);
  }

  public CenterCropTransform(BitmapPool paramBitmapPool) {
    super(paramBitmapPool);
  }

  // Scales the bitmap to fill the target size and crops the overflow around the centre.
  @Override
  protected final Bitmap transform(BitmapPool paramBitmapPool, Bitmap paramBitmap, int paramInt1, int paramInt2) {
    Bitmap localBitmap1;
    Bitmap localBitmap2 = localBitmap1 = paramBitmapPool.get(paramInt1, paramInt2,
        paramBitmap.getConfig() != null ? paramBitmap.getConfig() : Bitmap.Config.ARGB_8888);
    Bitmap localBitmap3 = paramBitmap;
    if (paramBitmap == null) {
      localBitmap3 = null;
    } else if (paramBitmap.getWidth() != paramInt1 || paramBitmap.getHeight() != paramInt2) {
      float f1 = 0.0F;
      float f2 = 0.0F;
      Matrix localMatrix = new Matrix();
      float f3;
      // Cross-multiplied aspect test: when the source is wider than the target, height sets the
      // scale and the overflow is horizontal. Example: a 400x200 source into 100x100 gives 40000 >
      // 20000, scale 0.5, and an x offset of (100 - 200) * 0.5 = -50, centring the 200-pixel-wide
      // result.
      if (paramBitmap.getWidth() * paramInt2 > paramBitmap.getHeight() * paramInt1) {
        f3 = (float)paramInt2 / paramBitmap.getHeight();
        f1 = (paramInt1 - paramBitmap.getWidth() * f3) * 0.5F;
      } else {
        f3 = (float)paramInt1 / paramBitmap.getWidth();
        f2 = (paramInt2 - paramBitmap.getHeight() * f3) * 0.5F;
      }
      localMatrix.setScale(f3, f3);
      // Offsets are rounded by adding 0.5 and casting to int, which truncates toward zero.
      localMatrix.postTranslate((int)(0.5F + f1), (int)(0.5F + f2));
      if (localBitmap2 == null) {
        localBitmap2 = Bitmap.createBitmap(paramInt1, paramInt2,
            paramBitmap.getConfig() != null ? paramBitmap.getConfig() : Bitmap.Config.ARGB_8888);
      }
      // setHasAlpha exists only from API 12, so older versions skip it.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) && (localBitmap2 != null))
        localBitmap2.setHasAlpha(paramBitmap.hasAlpha());
      new Canvas(localBitmap2).drawBitmap(paramBitmap, localMatrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
      localBitmap3 = localBitmap2;
    }
    // When the source already had the target size, or was null, the pooled bitmap is not the
    // result and goes back to the pool; if the pool refuses it, it is recycled.
    if ((localBitmap1 != null) && (localBitmap1 != localBitmap3) && (!paramBitmapPool.put(localBitmap1))) {
      localBitmap1.recycle();
    }
    return localBitmap3;
  }

  @Override
  public final String getId() {
    // Glide uses this id as part of the cache key for transformed results.
    return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
  }
}
