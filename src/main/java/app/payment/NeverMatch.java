/*
 * Supplies one shared ResourceCallback whose onResourceReady always returns false, and a factory
 * whose createRequest returns that same instance. Each object keeps no state, so the unchecked
 * generic casts let one instance serve every result type R.
 */
package app.payment;

public final class NeverMatch<R> implements ResourceCallback<R> {
    private static final NeverMatch<?> INSTANCE = new NeverMatch<>();
    private static final RequestFactory<?> FACTORY = new NeverMatchFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> RequestFactory<R> getFactory() {
        // One factory instance is shared across every R.
        return (RequestFactory<R>) FACTORY;
    }

    @SuppressWarnings("unchecked")
    public static <R> ResourceCallback<R> getInstance() {
        return (ResourceCallback<R>) INSTANCE;
    }

    @Override
    public final boolean onResourceReady(Object model, ResourceCallback.DrawableTarget target) {
        return false;
    }

    public static final class NeverMatchFactory<R> implements RequestFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public final ResourceCallback<R> createRequest(boolean isMemoryCacheable, boolean useAnimationPool) {
            // Every request shares the single no-op instance.
            return (ResourceCallback<R>) INSTANCE;
        }
    }

}
