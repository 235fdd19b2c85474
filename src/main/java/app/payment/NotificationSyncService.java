/*
 * Fetches notifications in time-ordered pages. A job builds the start time from the saved "A6" key
 * and posts a request to the notification API. The response goes to NotificationSyncListener and
 * then to NotificationSyncRunnable, which calls syncNotifications again for each full page. Two
 * static helpers serve that runnable: one checks notification HTML for a card id, and one starts a
 * vehicle status update for vehicle notices.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tw.com.quavazo.android.pi.rows.NotificationRow;

/**
 * 同步通知的服務
 */
@SuppressWarnings(value={"unused", "WeakerAccess"})
public class NotificationSyncService extends JobIntentService {
	public static void enqueueSync(Context context) {
		Intent intent = new Intent(context, NotificationSyncService.class);
		intent.setAction("tw.com.quavazo.android.pi.services.PiNotificationService.action.ACTION_SYNC");
		// Both enqueue methods use job id 1005 and the same action. They differ only in the
		// optional "message" extra.
		enqueueWork(context, NotificationSyncService.class, 1005, intent);
	}

	public static void enqueueSyncWithMessage(Context context, String message) {
		Intent intent = new Intent(context, NotificationSyncService.class);
		intent.setAction("tw.com.quavazo.android.pi.services.PiNotificationService.action.ACTION_SYNC");
		intent.putExtra("message", message);
		enqueueWork(context, NotificationSyncService.class, 1005, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final String action = intent.getAction();
		if ("tw.com.quavazo.android.pi.services.PiNotificationService.action.ACTION_SYNC".equals(action)) {
			final String message = intent.getStringExtra("message");
			// Both branches pass the extra as it is, with null meaning a plain sync.
			if(message == null) syncNotifications(null);
			else syncNotifications(message);
		} else if ("tw.com.quavazo.android.pi.services.PiNotificationService.action.ACTION_MARK_READ".equals(action)) {
			// 標記已讀目前不做任何處理
		}
	}

	// 向伺服器同步通知
	final void syncNotifications(String message) {
		try {
			SimpleDateFormat serverTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			AppUtil app = AppUtil.getInstance();
			AppUtil.EncryptedPrefs encryptedPrefs = app.new EncryptedPrefs();
			// An empty stored value falls back to the same default date, so the first sync asks
			// for everything after that date.
			String lastSyncTime = encryptedPrefs.getString("A6", "2001-01-01 00:00:00");
			if(lastSyncTime.equals("") || lastSyncTime.isEmpty()) lastSyncTime = "2001-01-01 00:00:00";

			Date lastSyncDate = serverTimeFormat.parse(lastSyncTime);
			Calendar startTimeCalendar = Calendar.getInstance();
			startTimeCalendar.setTime(lastSyncDate);

			// 如果有 message 就往前兩分鐘
			if(message != null) {
				// With a push message, the window opens two minutes early (10:00:00 becomes
				// 09:58:00), so recent rows come back and the pushed id can be matched. Without
				// one, it starts one second after the last saved row.
				startTimeCalendar.add(Calendar.MINUTE, -2);
			} else {
				// 否則往後一秒
				startTimeCalendar.add(Calendar.SECOND, 1);
			}

			AppUtil.EncryptedPrefs encryptedPrefs1 = AppUtil.getInstance().new EncryptedPrefs();
			// The adjusted start time is also stored under "NOTIFICATION_TIME".
			encryptedPrefs1.putString2("NOTIFICATION_TIME", serverTimeFormat.format(startTimeCalendar.getTime()));
			// 套用設定
			if (encryptedPrefs1.editor != null) encryptedPrefs1.editor.apply();

			JSONObject body = new JSONObject();
			body.put("start_index","0");
			body.put("start_time", serverTimeFormat.format(startTimeCalendar.getTime()));
			// The listener gets the unadjusted lastSyncTime, which the runnable uses as its
			// fallback when it writes "A6".
			ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/notification/get"), body,
					new NotificationSyncListener(this, serverTimeFormat, lastSyncTime, message), new Response.ErrorListener() {
				@Override
				public final void onErrorResponse(VolleyError error) {
					// Request errors are only reported and "A6" keeps its value, so a later sync
					// retries the same window.
					AppUtil.reportException(error);
				}
			});
			AppUtil.getInstance().addToRequestQueue(request, false);
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}

	// 判斷通知內容是否含有 card-id 的卡片資訊
	static boolean hasCardId(NotificationRow notification) {
		// Returns true when any div with id "card-id" has a non-empty data-content attribute. The
		// loop stops at the first such div.
		boolean hasCardId = false;

		Document doc = Jsoup.parse(notification.getContent());
		Elements cardEements = doc.select("div");
		for (Element eachEement : cardEements) {

			if (eachEement.hasAttr("id")) {
				if (eachEement.attr("id").equals("card-id")) {
					if (eachEement.hasAttr("data-content")) {
						String cardID = eachEement.attr("data-content");
						AppUtil.logDebug();
						if (!cardID.equals("")) {
							hasCardId = true;
							break;
						}
					}
				}
			}
		}

		return hasCardId;
	}

	// 處理監理通知訊息
	static void handleVehicleNotification(NotificationSyncService service, String message) {
		try {
			// When message is null, the next line throws, and the catch below reports the
			// exception.
			JSONObject messageObj = message == null ? null : new JSONObject(message);
			JSONObject dataJson = new JSONObject(messageObj.getString("data"));
			NotificationRow notification = NotificationRepository.getInstance().findById(dataJson.getString("id"));
			// The row must already be in the repository, which is why the runnable saves first.
			if(notification == null) return;
			if("".equals(notification.getContent())) return;

			// 開始處理交管通知
			String content = notification.getContent();
			if(content.contains("vehicle_government_list")) {
				// 取出 vehicle_no & vehicle_type
				String vehicleNo = "", vehicleType = "";
				if(content.contains("vehicle_no") && content.contains("vehicle_type")) {
					Document doc = Jsoup.parse(content);
					Elements els = doc.select("td");
					// When several cells carry these attributes, the last one in document order
					// wins.
					for(Element el : els) {
						if(el.hasAttr("data-vehicle_no")) vehicleNo = el.attr("data-vehicle_no");
						if(el.hasAttr("data-vehicle_type")) vehicleType = el.attr("data-vehicle_type");
					}
				}

				// Both values are needed; if either is empty, no update is started.
				if("".equals(vehicleNo) || "".equals(vehicleType)) return;

				// 開始車輛資訊更新
				VehicleStatusService.startVehicleStatusUpdate(service, vehicleNo, vehicleType);
			}
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}
}
