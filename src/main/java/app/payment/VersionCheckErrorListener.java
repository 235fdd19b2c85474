/*
 * Ignores version-check request failures: nothing is reported and no update broadcast is sent for
 * that check.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VersionCheckErrorListener implements Response.ErrorListener {
    private AccountService service;

    VersionCheckErrorListener(AccountService accountService) {
        service = accountService;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
