/*
 * Declares a byte source on top of okio's Source. Callers can require or request a byte count,
 * check exhausted or size, skip bytes, and read fixed-width numbers, decimal longs, strings,
 * single bytes and byte arrays. Paired names such as readInt and readIntLe give two forms of each
 * width. Reads that need an exact byte count declare EOFException.
 */
package app.payment;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.charset.Charset;
import okio.Source;

public interface ByteSource extends Source {

    void require(long byteCount) throws EOFException;

    long readDecimalLong() throws EOFException;

    long readLong() throws EOFException;

    long readLongLe() throws EOFException;

    short readShort() throws EOFException;

    short readShortLe() throws EOFException;

    int readInt() throws EOFException;

    int readIntLe() throws EOFException;

    void skip(long byteCount);

    String readUtf8();

    String readString(Charset charset);

    byte readByte() throws EOFException;

    void readFully(byte[] dest) throws EOFException;

    int read(byte[] dest, int offset, int byteCount);

    void readTo(Buffer buffer, long byteCount) throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray();

    byte[] readByteArrayOf(long byteCount) throws EOFException;

    Buffer buffer();

    InputStream inputStream();

    boolean exhausted();

    long size();

    boolean startsWith(ByteString bytes);

    boolean request(long byteCount);
}
