package app.payment;

/**
 * An encoder under its obfuscated name, kept as the code names it (the encoder that writes
 * nothing, {@link EmptyEncoder}, is one).
 */
public interface Encoder<T> extends StreamEncoder<T> {
}
