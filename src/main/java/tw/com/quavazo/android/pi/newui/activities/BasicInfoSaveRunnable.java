/*
 * Runs on a worker thread started by BasicInfoResponseListener. It unwraps the string-encoded
 * "response" JSON and, on a "success" result, records a flag in encrypted preferences and copies
 * the profile fields into the shared ProfileRow. The UI refresh is posted back through
 * runOnUiThread, since views may only be touched on the main thread. Any parse failure or missing
 * key is reported and ends the run.
 */
package tw.com.quavazo.android.pi.newui.activities;

import app.payment.AppUtil;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class BasicInfoSaveRunnable implements Runnable {
    final BasicInfoResponseListener owner;
    private JSONObject jsonResponse;

    BasicInfoSaveRunnable(BasicInfoResponseListener owner, JSONObject jsonResponse) {
        this.owner = owner;
        this.jsonResponse = jsonResponse;
    }

    public final void run() {
        try {
            // The "response" value is itself a JSON string, so it is parsed a second time.
            JSONObject obj = new JSONObject(this.jsonResponse.getString("response"));
            AppUtil appUtil;
            AppUtil.EncryptedPrefs prefs;
            // Any other result skips both saving and refreshing.
            if ("success".equals(obj.getString("result"))) {
                appUtil = AppUtil.getInstance();
                prefs = appUtil.new EncryptedPrefs((byte) 0);
                prefs.putString2("P18", "TRUE");
                // Changes are applied only when an editor exists.
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }

                JSONObject profile = obj.getJSONObject("profile");
                ProfileRow row = ProfileRow.getInstance();
                row.setRealname(profile.getString("real_name"));
                row.setIdno(profile.getString("idno"));
                // parseBoolean yields true only for "true", ignoring case; any other text becomes
                // false.
                row.setPasswdSet(Boolean.parseBoolean(profile.getString("is_passwd_set")));
                row.setAuthCertStatus(profile.getString("auth_cert_status"));
                // The payment-code flag is optional: a missing key leaves the stored value
                // untouched. The earlier keys are required, and a missing one throws, which skips
                // the refresh.
                if (profile.has("is_payment_code_set")) {
                    row.setHavePayPassward(Boolean.parseBoolean(profile.getString("is_payment_code_set")));
                    this.owner.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            BasicInfoSaveRunnable.this.owner.activity.refreshProfile();
                        }
                    });
                } else {
                    this.owner.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            BasicInfoSaveRunnable.this.owner.activity.refreshProfile();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // A failure after some setters have run leaves those fields updated but shows no
            // refresh.
            AppUtil.reportException(e);
        }
    }
}
