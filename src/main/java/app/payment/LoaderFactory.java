/*
 * Builds a SizedLoader of T and Y from a Context and LoadOptions.
 */
package app.payment;

import android.content.Context;

public interface LoaderFactory<T, Y> {
    SizedLoader<T, Y> create(Context context, LoadOptions loadOptions);
}
