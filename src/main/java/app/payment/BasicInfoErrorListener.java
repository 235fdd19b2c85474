/*
 * Error callback for the basic-info request sent after an avatar upload; it only reports the
 * Volley error, leaving ProfileRow and the screen untouched.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class BasicInfoErrorListener implements Response.ErrorListener {
    private IdentityActivity outerActivity;

    BasicInfoErrorListener(final IdentityActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        AppUtil.reportException(volleyError);
    }
}
