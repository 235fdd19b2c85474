/*
 * Abstract RowView that only forwards a context, layout resource id and Row to the matching
 * superclass constructor.
 */
package app.payment;

import android.content.Context;

import tw.com.quavazo.android.pi.rows.Row;

public abstract class BaseRowView extends RowView {

    public BaseRowView(Context context, int layoutResId, Row row) {
        super(context, layoutResId, row);
    }

}
