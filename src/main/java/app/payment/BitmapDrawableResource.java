package app.payment;

/**
 * A drawn bitmap as a resource. Recycling hands the bitmap back to the pool, or frees it when the
 * pool refuses it.
 */
public final class BitmapDrawableResource extends BaseResource<GlideBitmapDrawable> {
    private final BitmapPool bitmapPool;

    public BitmapDrawableResource(GlideBitmapDrawable drawable, BitmapPool bitmapPool) {
        super(drawable);
        this.bitmapPool = bitmapPool;
    }

    @Override
    public int getSize() {
        return ImageCacheCleaner.sizeOf(drawable.getBitmap());
    }

    @Override
    public void recycle() {
        if (bitmapPool == null || !bitmapPool.put(drawable.getBitmap())) {
            drawable.getBitmap().recycle();
        }
    }
}
