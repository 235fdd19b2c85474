/*
 * Declares a sink with chainable writes on top of okio's Sink: each write and emit method returns
 * the DataSink itself, so calls can be chained, while writeAll returns a long.
 */
package app.payment;

import okio.Sink;
import okio.Source;

public interface DataSink extends Sink
{
  @Override
  void flush ();

  Buffer buffer ();

  DataSink emit ();

  DataSink emitCompleteSegments ();

  DataSink write (ByteString byteString);

  DataSink write (byte[] source);

  DataSink write (byte[] source, int offset, int byteCount);

  long writeAll (Source source);

  DataSink writeByte (int value);

  DataSink writeDecimalLong (long value);

  DataSink writeHexadecimalUnsignedLong (long value);

  DataSink writeInt (int value);

  DataSink writeLong (long value);

  DataSink writeShort (int value);

  DataSink writeUtf8 (String string);
}
