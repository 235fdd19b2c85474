package app.payment;

/**
 * The disk cache strategy that a request option takes; each constant stands for the
 * {@link DiskCacheStrategy} of the same name.
 */
public enum DiskCacheMode {
    NONE;

    DiskCacheStrategy strategy() {
        return DiskCacheStrategy.valueOf(name());
    }
}
