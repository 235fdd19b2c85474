/*
 * Handles incoming push messages. Each message is filtered through several guards and then sent to
 * a sync or notification service according to its "type". A message is dropped silently in four
 * cases: the app lacks phone-state permission, no registration id is stored, the payload is
 * missing, or the payload's "client" does not match the stored "C0" value. Any exception,
 * including JSON parse errors and unknown types, is caught and passed to AppUtil.reportException.
 */
package tw.com.quavazo.android.pi.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.payment.AccountService;
import app.payment.FriendSyncService;
import app.payment.TalkService;
import app.payment.NotificationSyncService;
import app.payment.PermissionHelper;
import app.payment.AppUtil;
import app.payment.ProfileUpdateService;
import app.payment.PushIntentService;
import app.payment.PaymentVerifier;
import app.payment.TransactionSyncService;

import org.json.JSONObject;

public class PiGcmListenerService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    remoteMessage.getFrom();
    String message = remoteMessage.getData().get("message");

    try {
      // Without this permission the message is ignored, not reported.
      if (!PermissionHelper.hasPermission(PiGcmListenerService.this, "android.permission.READ_PHONE_STATE"))
        return;
      AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
      // An empty stored registration id means the device is treated as unregistered, and the
      // message is dropped.
      if (prefs.getString("gcm_reg_id", "").length() == 0)
        return;
      JSONObject jObject = null;
      // A null message leaves jObject null, and the check below returns; malformed JSON throws and
      // is reported.
      if (message != null)
        jObject = new JSONObject(message);

      if (jObject == null || !jObject.has("client"))
        return;
      // Only messages addressed to the stored client id are handled.
      if (!prefs.getString("C0", "").equals(jObject.getString("client")))
        return;

      // A missing "type" key throws JSONException, which the catch below reports.
      String type = jObject.getString("type");
      // Called once a message has passed every guard, before any dispatch; it still runs for
      // unknown types that later throw.
      AppUtil.notifyPushReceived();
      if ("FRIEND_CREATED".equals(type)) {
        FriendSyncService.startCreate(PiGcmListenerService.this, message);
      } else if ("FRIEND_UPDATED".equals(type)) {
        FriendSyncService.startUpdate(PiGcmListenerService.this, message);
      } else if ("MESSAGE_CREATED".equals(type)) { // 串流訊息
        TalkService.sendNewMessage(PiGcmListenerService.this, message);
      } else if ("MESSAGE_READ".equals(type)) { // 串流訊息
        TalkService.sendUpdateMessage(PiGcmListenerService.this, message);
      } else if ("TXN_CREATED".equals(type)) { // 交易紀錄
        TransactionSyncService.enqueueCreatedSync(PiGcmListenerService.this, message);
      } else if ("TXN_STATUS_UPDATED".equals(type)) {
        TransactionSyncService.enqueueUpdatedSync(PiGcmListenerService.this, message);
      } else if ("POS_TXN_NOTIF_CREATED".equals(type)) {
        NotificationSyncService.enqueueSyncWithMessage(PiGcmListenerService.this, message);
      } else if ("POS_TXN_NOTIF_UPDATED".equals(type)) {
        NotificationSyncService.enqueueSyncWithMessage(PiGcmListenerService.this, message);
      } else if ("POS_SILENT_ORDER_NOTIF".equals(type)) {
        // This broadcast is local to the app and carries no payload; receivers only learn that an
        // order update arrived.
        Intent silentOrderIntent = new Intent();
        silentOrderIntent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_POS_ORDER_UPDATED");
        LocalBroadcastManager.getInstance(PiGcmListenerService.this).sendBroadcast(silentOrderIntent);
      }
      else if ("CLIENT_LOGOUT".equals(type)) {
        AccountService.startLogout(PiGcmListenerService.this, message);
        // Records the push-driven logout as an analytics event.
        PaymentVerifier.trackEvent(PiGcmListenerService.this, "DebugGA", "推播登出", "無", "無");
      }
      else if ("NOTIFICATION".equals(type)) {
        NotificationSyncService.enqueueSync(PiGcmListenerService.this);
      }
      else if("ALERT_NOTIFICATION".equals(type)){
        NotificationSyncService.enqueueSyncWithMessage(PiGcmListenerService.this, message);
      }
      else if ("ALERT".equals(type)) {
        PushIntentService.showNotification(PiGcmListenerService.this, message);
      } else if ("PROFILE_UPDATE".equals(type)) {
        ProfileUpdateService.enqueueProfileUpdate(PiGcmListenerService.this);
      } else if ("TYPE_BINDING_CREDITCARD".equals(type)) {
        // known type, nothing to do
      } else {
        // Unknown types are thrown so that they get reported through the catch.
        throw new Exception("Invalid Type.");
      }
    } catch (Exception e) {
      // Every failure ends here and is not rethrown, so the method never propagates an exception.
      AppUtil.reportException(e);
    }
  }
}
