package app.payment;

/**
 * 接收 {@link BitmapUtil} 實例的回呼介面。
 */
public interface RegistryListener {
    /**
     * @param bitmapUtil {@link BitmapUtil} 實例。
     */
    void onRegistry(BitmapUtil bitmapUtil);
}
