/*
 * Generic callback that builds a value of type T from an Android Context.
 */
package app.payment;

import android.content.Context;

public interface ContextLoader<T> {
    T load(Context context);
}
