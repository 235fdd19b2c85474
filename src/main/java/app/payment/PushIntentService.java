/*
 * Background work queue with two jobs, chosen by intent action. showNotification enqueues a JSON
 * message. onHandleWork reads its title, description and type, fills a WelcomeActivity intent with
 * routing extras taken from the nested "data", and posts a notification whose id comes from the
 * "notification_id" pref, which is then incremented. A card-binding message also requests
 * /api/notification/get, whose reply goes through NotificationListListener and
 * NotificationCheckTask back into containsCardId. requestRedIdRefresh compares the stored token
 * with the pending one and, if they differ, posts both to /api/push/token/refresh. The listeners,
 * the no-change path and the failure path all end with a "refresh_token_complete" broadcast.
 */
package app.payment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.rows.NotificationRow;

public class PushIntentService extends JobIntentService {
    private static final String ACTION_REFRESH_RED_ID = "tw.com.quavazo.android.pi.GcmIntentService.ACTION_REFRESH_RED_ID";
    private static final String ACTION_SHOW_NOTIFICATION = "tw.com.quavazo.android.pi.GcmIntentService.ACTION_SHOW_NOTIFICATION";

    /**
     * Cached for the whole process, so the channel is created once on API 26 and later, then
     * reused.
     */
    private static NotificationChannel notificationChannel;

    // Encoded character table read by decodeString
    private static byte[] encodedChars = {-25, 9, -6, -4, -5, 21, -9, -11, -2, 5, -19, -1, 6, -10, 1, 13, -17, 23, -26, 20, -6, 12, -9, -11, -2, 5};

    /**
     * Added to keyOffset in decodeString to give the table index where reading starts.
     */
    private static int indexBase = -732070910;

    /**
     * Added to charOffset in decodeString to give the first output character.
     */
    private static int charBase = -1029015920;

    /**
     * Added to lengthOffset in decodeString; both callers pass -36, so the sum is -1, which tells
     * decodeString to read the length from the table.
     */
    private static int lengthBase = 35;

    // Rebuilds a string from encodedChars; each char is the previous one plus a decoded delta
    private static String decodeString(byte b, short s, int lengthOffset, int keyOffset, int charOffset) {
        StringBuilder string = new StringBuilder();

        int length = lengthBase + lengthOffset;
        boolean lengthFromTable = length == -1;

        // The length is the table entry at the start index plus lengthBase, cut to a byte.
        if (lengthFromTable)
            length = (byte) (encodedChars[indexBase + keyOffset] + lengthBase);

        // A zero or negative length gives an empty string.
        if (length <= 0)
            return string.toString();

        // Deltas are read backwards from i1. When the length came from the table, the extra one
        // keeps that length entry out of the deltas, so the entries used run from start plus
        // length minus one down to start plus one.
        int i1 = keyOffset + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
        char value = (char) (charBase + charOffset);
        string.append(value);

        for (int j = 1; j < length; ) {
            // Each delta is the entry plus s, cut to a byte and XORed with b; both callers pass
            // zero for these, so the entry itself is added to the previous character.
            value = (char) (((byte) (encodedChars[i1--] + s) ^ b) + value);
            string.append(value);
            ++j;
        }

        return string.toString();
    }

    /**
     * Both enqueue methods use job id 1001, because JobIntentService requires one job id per
     * service class.
     */
    public static void requestRedIdRefresh(Context context) {
        Intent intent = new Intent(context, PushIntentService.class);
        intent.setAction(ACTION_REFRESH_RED_ID);
        enqueueWork(context, PushIntentService.class, 1001, intent);
    }

    public static void showNotification(Context context, String message) {
        // A null message is dropped before queuing. The message must be JSON with title,
        // description and type, or onHandleWork only logs and reports it.
        if (message == null)
            return;
        Intent intent = new Intent(context, PushIntentService.class);
        intent.setAction(ACTION_SHOW_NOTIFICATION);
        intent.putExtra("message", message);
        enqueueWork(context, PushIntentService.class, 1001, intent);
    }

    /**
     * Called by both token listeners, so the refresh always signals completion whether the request
     * succeeds or fails.
     */
    static void sendRefreshComplete(PushIntentService service) {
        Intent intent = new Intent("refresh_token_complete");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Returns true only for a div whose id is "card-id" and whose data-content is non-empty.
     * AppUtil.refreshState runs for every such div, including ones with empty content. No divs, or
     * no match, returns false.
     */
    static boolean containsCardId(String html) {
        Elements divs = Jsoup.parse(html).select("div");
        boolean found = false;
        for (Element div : divs) {
            if (div.hasAttr("id") && div.attr("id").equals("card-id") && div.hasAttr("data-content")) {
                String cardIdValue = div.attr("data-content");
                AppUtil.refreshState();
                if (!cardIdValue.equals("")) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        AppUtil.checkInit();
        if (ACTION_SHOW_NOTIFICATION.equals(action)) {
            String message = intent.getStringExtra("message");
            Exception error;
            try {
                // Each getString throws if its key is missing, which sends control to the outer
                // catch, and no notification is posted.
                JSONObject obj_do = new JSONObject(message);
                String title = obj_do.getString("title");
                String description = obj_do.getString("description");
                String type = obj_do.getString("type");
                Intent intent1 = new Intent(this, WelcomeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A card-binding success title of type ALERT or NOTIFICATION marks the intent and
                // also fetches recent notifications so NotificationCheckTask can look for the new
                // card.
                if (title.contains("信用卡綁卡成功") && ("ALERT".equals(type) || "NOTIFICATION".equals(type))) {
                    intent1.putExtra("isBindingCard", true);

                    try {
                        SimpleDateFormat date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        Calendar cal = Calendar.getInstance();
                        // The window starts 20 seconds before now; for a push handled at 12:00:30,
                        // start_time is 12:00:10.
                        cal.add(Calendar.SECOND, -20);
                        String end_time = date.format(cal.getTime());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("start_index", "0");
                        jsonObject.put("start_time", end_time);
                        ApiRequest2 req = new ApiRequest2(AppUtil.getApiUrl("/api/notification/get"), jsonObject, new NotificationListListener(this), new NotificationErrorListener(this));
                        AppUtil.getInstance().addToRequestQueue(req, false);
                    } catch (Exception e) {
                        // A failure of this side request is only reported; the notification is
                        // still posted.
                        AppUtil.reportException(e);
                    }
                }

                // "data" is also a JSON string, so it is parsed again. Each branch below sets
                // destination to the type and destination_id from the data.
                if (obj_do.has("data")) {
                    String dataString = obj_do.getString("data");
                    JSONObject data = new JSONObject(dataString);
                    AppUtil.refreshState();
                    if ("MESSAGE_CREATED".equals(type) || "MESSAGE_READ".equals(type)) {
                        intent1.putExtra("destination", type);
                        intent1.putExtra("destination_id", data.getString("room_id"));
                    } else if ("TXN_CREATED".equals(type) || "TXN_STATUS_UPDATED".equals(type)) {
                        // Transaction payloads may wrap the record under "txn"; the id is then
                        // read from that inner object.
                        if (data.has("txn"))
                            data = data.getJSONObject("txn");

                        intent1.putExtra("destination", type);
                        intent1.putExtra("destination_id", data.getString("id"));
                    } else if ("NOTIFICATION".equals(type)) {
                        intent1.putExtra("destination", type);
                        intent1.putExtra("destination_id", data.getString("id"));
                    } else if ("ALERT_NOTIFICATION".equals(type)) {
                        String สิทธ = data.getString("type");

                        // Any alert subtype other than "7" routes directly. Subtype "7" needs the
                        // stored row's HTML content.
                        if (!"7".equals(สิทธ))
                        {
                            intent1.putExtra("destination", type);
                            intent1.putExtra("parking_fee_type", data.getString("type"));
                            intent1.putExtra("destination_id", data.getString("id"));
                        } else {
                            NotificationRepository.getInstance();
                            NotificationRow row = NotificationRepository.findById(data.getString("id"));
                            // A missing row, or empty content, returns before the notification is
                            // built, so nothing is shown and notification_id is not incremented.
                            if (row == null)
                                return;

                            String content = row.getContent();
                            if ("".equals(content))
                                return;

                            if (content.contains("vehicle_government_list")) {
                                String vehicles = "";
                                String gov_sources = "";
                                String vehicle_type = "";

                                // Only content that names both vehicle_no and vehicle_type is
                                // parsed. Across all td cells, the last value seen for each
                                // attribute wins.
                                if (content.contains("vehicle_no") && content.contains("vehicle_type")) {
                                    Elements tds = Jsoup.parse(content).select("td");

                                    for (Element td : tds) {
                                        if (td.hasAttr("data-vehicle_no")) {
                                            vehicles = td.attr("data-vehicle_no");
                                        }

                                        if (td.hasAttr("data-vehicle_type")) {
                                            vehicle_type = td.attr("data-vehicle_type");
                                        }

                                        if (td.hasAttr("data-gov_source")) {
                                            gov_sources = td.attr("data-gov_source");
                                        }
                                    }
                                }

                                // Without both a vehicle number and a type, no routing extras are
                                // added, but the notification is still posted and simply opens
                                // WelcomeActivity.
                                if (!"".equals(vehicles) && !"".equals(vehicle_type)) {
                                    intent1.putExtra("vehicle_no", vehicles);
                                    intent1.putExtra("vehicle_type", vehicle_type);
                                    intent1.putExtra("gov_source", gov_sources);
                                    intent1.putExtra("destination", type);
                                    intent1.putExtra("parking_fee_type", data.getString("type"));
                                    intent1.putExtra("destination_id", data.getString("id"));
                                }
                            } else if (content.contains("vehicle_list")) {
                                intent1.putExtra("destination", type);
                                intent1.putExtra("parking_fee_type", data.getString("type"));
                                intent1.putExtra("destination_id", data.getString("id"));
                            }
                        }
                    } else if ("POS_TXN_NOTIF_CREATED".equals(type) || "POS_TXN_NOTIF_UPDATED".equals(type)) {
                        intent1.putExtra("destination", type);
                        intent1.putExtra("destination_id", data.getString("id"));
                        intent1.putExtra("mpos_type", data.getString("type"));
                    }
                }

                NotificationCompat.Builder builder;
                // The request code is the same notification_id used as the notification id below.
                // This gives each notification its own PendingIntent; FLAG_UPDATE_CURRENT replaces
                // the extras if a code comes up again.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, AppUtil.getInstance().new NormalPrefs().prefs.getInt("notification_id", 1), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
                Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_transparent);
                Resources res = this.getResources();
                int h = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                int w = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                // Scaled to the system large-icon size so the icon is not cropped or stretched in
                // the shade.
                bm = Bitmap.createScaledBitmap(bm, w, h, false);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                AppUtil app = AppUtil.getInstance();
                AppUtil.NormalPrefs prefs = app.new NormalPrefs();

                // API 26 and later need a channel id; the channel uses the package name as its id
                // and high importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationChannel == null) {
                        String channelId = getPackageName();
                        String channelName = "Pi 拍錢包";
                        notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableLights(true);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setShowBadge(true);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        NotificationManager notificationService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationService.createNotificationChannel(notificationChannel);
                    }
                    String channelId = notificationChannel.getId();
                    builder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.noti_logo)
                            .setLargeIcon(bm)
                            .setSound(soundUri)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setContentIntent(pendingIntent)
                            .extend(new NotificationCompat.WearableExtender().setBackground(background))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
                } else {
                    // Older builder without a channel, for releases before API 26.
                    builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.noti_logo)
                            .setLargeIcon(bm)
                            .setSound(soundUri)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setContentIntent(pendingIntent)
                            .extend(new NotificationCompat.WearableExtender().setBackground(background))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
                }

                NotificationManagerCompat mgr = NotificationManagerCompat.from(this);
                // The id is read, used, then stored plus one; with no saved value, the first
                // notification gets id 1 and the pref becomes 2.
                int id = prefs.prefs.getInt("notification_id", 1);
                mgr.notify(id, builder.build());
                prefs.putInt("notification_id", id + 1);
                return;
            } catch (Exception e) {
                // Any failure above leads here, so the raw message is logged before the exception
                // is reported.
                error = e;
            }

            AppUtil.e("message:" + message);
            AppUtil.reportException(error);
            return;
        }

        if (ACTION_REFRESH_RED_ID.equals(action)) {
            try {
                AppUtil app = AppUtil.getInstance();
                AppUtil.EncryptedPrefs encrypted = app.new EncryptedPrefs();
                String token = encrypted.getString("gcm_reg_id", "");

                app = AppUtil.getInstance();
                // The pending token sits in plain prefs under "fcm_reflush"; the confirmed one is
                // in encrypted prefs.
                String refreshPushToken = app.new NormalPrefs().prefs.getString("fcm_reflush", "");
                boolean showError = true;

                // No request is made when nothing is pending or the pending token is already
                // confirmed; only the completion broadcast is sent.
                if (refreshPushToken.isEmpty() || token.equals(refreshPushToken)) {
                    showError = false;
                }

                if (showError) {
                    JSONObject jsonObject = new JSONObject();
                    // The key names come from decodeString, using the resource integer rounded
                    // down to a multiple of 4; the two keys differ only by 10 in keyOffset.
                    jsonObject.put(decodeString((byte) 0, (short) 0, -36,
                            (this.getResources().getInteger(me.dm7.barcodescanner.zbar.R.integer.viewfinder_border_width) & ~3) + 732070906,
                            1029016032).intern(), token);
                    jsonObject.put("refresh_push_token", refreshPushToken);
                    jsonObject.put(decodeString((byte) 0, (short) 0, -36,
                            (this.getResources().getInteger(me.dm7.barcodescanner.zbar.R.integer.viewfinder_border_width) & ~3) + 732070916,
                            1029016032).intern(), "FCM");
                    // The listener keeps refreshPushToken so it can store it as the confirmed
                    // token on success.
                    ApiRequest2 req = new ApiRequest2(AppUtil.getApiUrl("/api/push/token/refresh"), jsonObject, new RefreshTokenListener(this, refreshPushToken), new TokenRefreshErrorListener(this));
                    AppUtil.getInstance().addToRequestQueue(req, false);
                } else {
                    Intent intent2 = new Intent("refresh_token_complete");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
                // Completion is broadcast on failure as well, so anything waiting for the refresh
                // is not left blocked.
                Intent intent2 = new Intent("refresh_token_complete");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            }
        }
    }
}
