/*
 * Passes a resource through unchanged, using one shared instance for any type parameter.
 */
package app.payment;

public final class IdentityTransformation<Z> implements ResourceTranscoder<Z, Z> {
    private static final IdentityTransformation<?> IDENTITY = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> get() {
        // One instance can serve every Z because transcode only returns its argument.
        return (ResourceTranscoder<Z, Z>) IDENTITY;
    }

    @Override
    public NumberKeyView.Recyclable<Z> transcode(NumberKeyView.Recyclable<Z> resource) {
        // Do nothing.
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
