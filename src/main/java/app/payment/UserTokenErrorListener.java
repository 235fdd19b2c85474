/*
 * Reports a failed token-refresh request under the title getToken; the stored token stays
 * unchanged and nothing is retried.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserTokenErrorListener implements Response.ErrorListener {
    private AccountService service;

    UserTokenErrorListener(AccountService accountService) {
        service = accountService;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportTitledException("getToken", error);
        return;
    }
}
