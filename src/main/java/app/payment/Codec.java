package app.payment;

import java.io.IOException;

/**
 * Decodes a source (a stream, a file, ...) into a resource of the asked size, or returns null
 * when the source is not of its kind.
 */
public interface Codec<T, Z> {
    NumberKeyView.Recyclable<Z> decode(T source, int width, int height) throws IOException;

    /**
     * Part of the cache key of what it decodes.
     */
    String getId();
}
