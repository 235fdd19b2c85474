/*
 * Each time the Firebase instance ID token changes, stores the new token in normal prefs under
 * "fcm_reflush".
 */
package tw.com.quavazo.android.pi.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.payment.AppUtil;

public class PiInstanceIDListenerService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    String token = FirebaseInstanceId.getInstance().getToken();
    AppUtil.getInstance().new NormalPrefs().putString("fcm_reflush", token);
  }
}
