/*
 * Builds a ResourceCallback for result type R from two boolean flags.
 */
package app.payment;

public interface RequestFactory<R> {
    ResourceCallback<R> createRequest(boolean firstFlag, boolean secondFlag);
}
