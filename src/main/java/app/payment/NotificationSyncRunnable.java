/*
 * Processes one batch of notifications from the server. It saves every row, sets flags for bank,
 * card and vehicle changes, and shows a push notification when the pushed message's id matches a
 * row. If the batch is a full page of 50, it rewinds the saved time key "A6" and requests the next
 * batch. Otherwise it saves the newest creation time and broadcasts that the sync is finished. Any
 * exception stops the batch and is reported.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.NotificationRow;

final class NotificationSyncRunnable implements Runnable {
	private NotificationSyncListener listener;
	private JSONObject response;

	NotificationSyncRunnable(NotificationSyncListener listener, JSONObject response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public final void run() {
		try {
			// The "response" field holds JSON as text, so it is parsed a second time; a result
			// other than "success" does nothing.
			JSONObject json = new JSONObject(response.getString("response"));
			if("success".equals(json.getString("result"))) {
				JSONArray messages = json.getJSONArray("ntfy");
				// If the batch is empty, this starts at the last sync time, so writing "A6" back
				// later leaves it unchanged.
				Date latestNotifyTime = listener.serverTimeFormat.parse(listener.lastSyncTime);
				boolean changedBankAccount = false;
				boolean changedCardDetail = false;
				boolean matchedVehicleNotification = false;
				ArrayList<NotificationRow> messageList = new ArrayList<>();
				JSONObject messageObj = null;
				// A push message is JSON whose "data" field is itself a JSON string; its "id" is
				// compared with each row below. messageObj stays null when there is no message.
				if(listener.message != null) {
					messageObj = new JSONObject(listener.message);
					messageObj = new JSONObject(messageObj.getString("data"));
				}

				for(int idx = 0; idx < messages.length(); idx++) {
					JSONObject messageJson = messages.getJSONObject(idx);
					NotificationRow notification = new NotificationRow(messageJson);
					messageList.add(notification);

					if(notification.getType().equals("4")) {
						changedBankAccount = true;
					}

					// 類型 7: 處理監理通知並顯示通知
					if (notification.getType().equals("7")) {
						// The null check on the message comes first, so messageObj is dereferenced
						// only after it has been built.
						if (null != listener.message && messageObj.get("id").equals(notification.getId())) {
							matchedVehicleNotification = true;
						}
					}

					if (notification.getType().equals("6")) {
						if (null != listener.message && messageObj.get("id").equals(notification.getId())) {
							PushIntentService.showNotification(listener.service, listener.message);
						}
					}

					if (notification.getType().equals("8")) {
						if (null != listener.message && messageObj.get("id").equals(notification.getId())) {
							// Type 8 also queues a transaction sync before it shows the pushed
							// notification.
							TransactionSyncService.enqueueUpdatedSync(listener.service, null);
							PushIntentService.showNotification(listener.service, listener.message);
						}
					}

					// 類型 4 且含有卡片資訊的話，就做更新
					if (notification.getType().equals("4")) {
						if (NotificationSyncService.hasCardId(notification)) {
							changedCardDetail = true;
						}
					}

					// 記下最後一筆通知的 created_time 以供 sync 之用
					latestNotifyTime = notification.getCreatedAt();
				}

				// 再把通知存起來
				NotificationRepository.getInstance().saveAll(messageList);

				// This runs after saveAll because handleVehicleNotification looks up the pushed
				// notification by id in the repository.
				if (matchedVehicleNotification) {
					NotificationSyncService.handleVehicleNotification(listener.service, listener.message);
					PushIntentService.showNotification(listener.service, listener.message);
				}

				if(changedBankAccount) BalanceHelper.enqueueBankAccountUpdate(listener.service);

				// Exactly 50 rows counts as a full page. "A6" is stored one second before the last
				// row's time, and syncNotifications without a message adds one second back.
				// Example: the last row is at 10:00:05, "A6" becomes 10:00:04, and the next
				// request starts at 10:00:05, so other rows with that same second are fetched
				// again.
				if (messages.length() == 50) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(latestNotifyTime);
					cal.add(Calendar.SECOND, -1);

					// 還有更多資料，把 A6 時間往回一秒
					AppUtil app = AppUtil.getInstance();
					AppUtil.EncryptedPrefs encryptedPrefs = app.new EncryptedPrefs();
					encryptedPrefs.putString2("A6", listener.serverTimeFormat.format(cal.getTime()));
					// 套用設定
					if (encryptedPrefs.editor != null) encryptedPrefs.editor.apply();

					// 繼續同步下一批
					listener.service.syncNotifications(null);
				} else {
					// 儲存得到的最後一筆 notifcation create_time
					AppUtil app = AppUtil.getInstance();
					AppUtil.EncryptedPrefs encryptedPrefs = app.new EncryptedPrefs();
					// When the batch is not full, the next plain sync starts one second after this
					// time.
					encryptedPrefs.putString2("A6", listener.serverTimeFormat.format(latestNotifyTime));
					// 套用設定
					if (encryptedPrefs.editor != null) encryptedPrefs.editor.apply();

					// 沒有更多資料時，通知 ui 說 notification 已經全部更新完
					Intent intent = new Intent();
					intent.setAction("tw.com.quavazo.android.pi.services.PiNotificationService.BCAST_UPDATED");
					LocalBroadcastManager.getInstance(listener.service).sendBroadcast(intent);
				}

				if (changedCardDetail) BalanceHelper.enqueueCardUpdate(listener.service);
			}
		} catch (Exception e) {
			// A failure anywhere, including date parsing, skips both the save and the "A6" update,
			// so the next sync asks for the same window again.
			AppUtil.reportException(e);
		}
	}
}
