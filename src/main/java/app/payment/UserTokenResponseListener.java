/*
 * Handles a token-refresh reply by storing the returned token under C3, which the next refresh
 * sends back to the server.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class UserTokenResponseListener implements Response.Listener {
    private AccountService service;

    UserTokenResponseListener(AccountService accountService) {
        service = accountService;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            // The response field holds JSON as a string, so it is parsed again; a missing field,
            // bad JSON or a non-success result leaves C3 untouched, and exceptions are reported as
            // getToken.
            JSONObject jdata = new JSONObject(json.getString("response"));
            String result = jdata.getString("result");
            if ("success".equals(result)) {
                // Store the new token.
                final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                encryptor.putString("C3", jdata.getString("token"));
                if (encryptor.editor != null) {
                    encryptor.editor.apply();
                }
            }
        } catch (Exception e) {
            AppUtil.reportTitledException("getToken", e);
        }
        return;
    }
}
