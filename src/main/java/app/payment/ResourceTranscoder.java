package app.payment;

/**
 * Turns a resource of one type into a resource of another, such as a bitmap into a drawable.
 */
public interface ResourceTranscoder<Z, R> {
    NumberKeyView.Recyclable<R> transcode(NumberKeyView.Recyclable<Z> toTranscode);

    String getId();
}
