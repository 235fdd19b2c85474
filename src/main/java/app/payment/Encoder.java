package app.payment;

/**
 * An encoder of a request's source data (the encoder that writes nothing, {@link EmptyEncoder},
 * is one).
 */
public interface Encoder<T> extends StreamEncoder<T> {
}
