/*
 * Loads Settings2 either the default way or under a given CachePolicy.
 */
package app.payment;

public interface CacheSource {
    Settings2 loadDefault();

    Settings2 loadWithPolicy(CachePolicy policy);
}
