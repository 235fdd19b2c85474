package app.payment;

import android.support.annotation.RestrictTo;

import java.io.OutputStream;

/**
 * Writes a source into an output stream.
 *
 * @param <T> The type of source.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface StreamEncoder<T> {

    /**
     * Encode a source of type T and write into the given stream.
     *
     * @param source the data source.
     * @param os     The output stream to write data.
     * @return return true if successfully wrote data into output stream.
     */
    boolean encode(T source, OutputStream os);

    /**
     * Returns an identifier for this encoder.
     *
     * @return an id
     */
    String getId();
}
