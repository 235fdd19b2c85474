/*
 * Declares a conversion of a value of type T into bytes that may throw IOException.
 */
package app.payment;

import java.io.IOException;

 public interface BytesConverter<T> {
     byte[] toBytes(T t) throws IOException;
 }
