package app.payment;

/**
 * What a load writes to the disk cache: the original data (SOURCE), the transformed result
 * (RESULT), both (ALL) or nothing (NONE).
 */
public enum DiskCacheStrategy {
    ALL(true, true),
    NONE(false, false),
    SOURCE(true, false),
    RESULT(false, true);

    public final boolean cacheSource;
    public final boolean cacheResult;

    DiskCacheStrategy(boolean cacheSource, boolean cacheResult) {
        this.cacheSource = cacheSource;
        this.cacheResult = cacheResult;
    }
}
