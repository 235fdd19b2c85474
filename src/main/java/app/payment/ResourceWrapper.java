package app.payment;

public final class ResourceWrapper implements NumberKeyView.Recyclable {
    private ResourceData data;

    public ResourceWrapper() {}

    public static String formatPair() {
        AppUtil piApplication = AppUtil.getInstance();
        AppUtil.EncryptedPrefs prefs = piApplication.new EncryptedPrefs((byte) 0);
        return String.format("%s:%s", prefs.getString("C0", ""), prefs.getString("C1", ""));
    }

    public ResourceWrapper(ResourceData data) {
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    /**
     * Uses the bitmap size when set, otherwise the gif size. If neither is set, this throws
     * NullPointerException.
     */
    @Override
    public final int getSize() {
        return data.bitmapResource != null ? data.bitmapResource.getSize() : data.gifResource.getSize();
    }

    /**
     * Recycles whichever resources are present. After the no-arg constructor, data is null and
     * this throws.
     */
    @Override
    public final void recycle() {
        if (data.bitmapResource != null) {
            data.bitmapResource.recycle();
        }
        if (data.gifResource != null) {
            data.gifResource.recycle();
        }
    }

    @Override
    public final Object get() {
        return data;
    }
}
