/*
 * Handles a reply to the token refresh request by parsing its nested "response". On "success" it
 * stores the sent token as "gcm_reg_id", so the next check finds both tokens equal and skips the
 * request. The completion broadcast follows in every case, including parse failure.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class RefreshTokenListener implements Response.Listener {
    private PushIntentService service;
    private String regToken;

    RefreshTokenListener(PushIntentService service, String regToken) {
        this.service = service;
        this.regToken = regToken;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject obj_do = (JSONObject)response;
        try {
            String responseString = obj_do.getString("response");
            JSONObject responseJson = new JSONObject(responseString);
            String result = responseJson.getString("result");
            if ("success".equals(result)) {
                AppUtil app = AppUtil.getInstance();
                AppUtil.EncryptedPrefs encrypted = app.new EncryptedPrefs();
                encrypted.putString("gcm_reg_id", regToken);
                // The write is applied asynchronously, and only when an editor exists.
                if (encrypted.editor != null) {
                    encrypted.editor.apply();
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }

        PushIntentService.sendRefreshComplete(service);
    }
}
