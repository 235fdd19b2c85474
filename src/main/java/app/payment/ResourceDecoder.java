package app.payment;

/**
 * A decoder of bitmaps from a source of type T, known by its id.
 */
public interface ResourceDecoder<T> {
    String getId();
}
