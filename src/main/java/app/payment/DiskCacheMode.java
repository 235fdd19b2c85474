package app.payment;

/**
 * The disk cache strategy under its obfuscated name, kept as the code names it; each constant
 * stands for the {@link DiskCacheStrategy} of the same name.
 */
public enum DiskCacheMode {
    NONE;

    DiskCacheStrategy strategy() {
        return DiskCacheStrategy.valueOf(name());
    }
}
