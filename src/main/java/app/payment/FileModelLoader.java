/*
 * Adapts a decoder that reads an InputStream into one that takes a File. decode opens a
 * FileInputStream, passes the two int arguments through unchanged, and closes the stream in a
 * finally block whether or not decoding succeeds.
 */
package app.payment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileModelLoader<T> implements Codec {

    private static final Options DEFAULT_OPTIONS = new Options();

    private Codec<InputStream, T> streamDecoder;
    private final Options options;

    public FileModelLoader(Codec<InputStream, T> streamDecoder) {
        this(streamDecoder, DEFAULT_OPTIONS);
    }

    private FileModelLoader(Codec<InputStream, T> streamDecoder, Options options) {
        this.streamDecoder = streamDecoder;
        this.options = options;
    }

    @Override
    public NumberKeyView.Recyclable decode(Object obj,
                                    int i1,
                                    int i2) throws IOException {
        // The raw Codec signature takes Object, so this cast requires a File and throws
        // ClassCastException for anything else.
        return decode((File) obj, i1, i2);
    }
    private NumberKeyView.Recyclable<T> decode(File file, int i, int i2) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The decoder must finish reading before it returns, because the stream is closed as
            // soon as this call ends.
            return streamDecoder.decode(inputStream, i, i2);
        } finally {
            if (inputStream != null) {
                try {
                    // A failure while closing is swallowed, so it never replaces the decoder's
                    // result or its exception.
                    inputStream.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            }
        }
    }


    @Override
    public String getId() {
        return "";
    }

    static final class Options {
        Options() {
        }

    }
}
