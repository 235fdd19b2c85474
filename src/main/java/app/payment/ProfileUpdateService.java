/*
 * Requests the user's basic profile as queued work. The request body carries the current time, OS
 * version and app version. The response goes to ProfileUpdateListener or
 * ProfileUpdateErrorListener, and downloadAvatar lets the response handler fetch a changed avatar
 * into the profile's avatar file.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * 拿使用者的個人資料
 */
public class ProfileUpdateService extends JobIntentService {
	public static void enqueueProfileUpdate(Context context) {
		Intent intent = new Intent(context, ProfileUpdateService.class);
		intent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_PROFILE");
		// Job id 1007 is used only here; the notification sync uses 1005.
		enqueueWork(context, ProfileUpdateService.class, 1007, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final String action = intent.getAction();
		if("tw.com.quavazo.android.pi.services.action.ACTION_UPDATE_PROFILE".equals(action)) {
			try {
				String versionName = "";
				// If the package lookup fails, the version is sent as an empty string.
				try { versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }
				catch (PackageManager.NameNotFoundException e) { /* never mind this */ }
				JSONObject body = new JSONObject();
				// "now" is sent as milliseconds since the epoch.
				body.put("now", Calendar.getInstance().getTime().getTime());
				body.put("os_version", Build.VERSION.RELEASE);
				body.put("app_version", versionName);
				ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-basic-info"), body,
						new ProfileUpdateListener(this), new ProfileUpdateErrorListener(this));
				// The job only queues the request; the response is handled later, on the
				// listener's thread.
				AppUtil.getInstance().addToRequestQueue(request, false);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	}

	// 下載使用者的大頭照
	static void downloadAvatar(ProfileUpdateService service, String url) {
		File avatarFile = ProfileRow.getInstance().getAvatarFile();
		AvatarDownloader imageDownloader = new AvatarDownloader(service);
		// The listener is attached before execute, so onFinish can set the new URL once the file
		// is written to the avatar path.
		imageDownloader.listener = new AvatarUpdateListener(service, url);
		imageDownloader.execute(url, avatarFile.getAbsolutePath());
	}
}
