/*
 * Names the cache modes passed to CacheSource.loadWithPolicy.
 */
package app.payment;

public enum CachePolicy {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}
