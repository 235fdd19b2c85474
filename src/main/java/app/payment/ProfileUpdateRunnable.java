/*
 * Applies a successful profile response off the callback thread. It copies fields into the profile
 * singleton and saves it, starts an avatar download when the URL changed, writes email, payment
 * code and invoice settings into encrypted preferences, and then broadcasts that the profile was
 * updated.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class ProfileUpdateRunnable implements Runnable {
	private ProfileUpdateListener listener;
	private JSONObject response;

	ProfileUpdateRunnable(ProfileUpdateListener listener, JSONObject response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public final void run() {
		try {
			JSONObject json = new JSONObject(response.getString("response"));
			// A result other than "success" leaves everything unchanged and sends no broadcast.
			if("success".equals(json.getString("result"))) {
				JSONObject profileJson = json.getJSONObject("profile");
				ProfileRow profile = ProfileRow.getInstance();
				// getString throws if a key is missing, so one absent required field aborts the
				// whole update before save().
				profile.setRealname(profileJson.getString("real_name"));
				profile.setNickname(profileJson.getString("nickname"));
				profile.setIdno(profileJson.getString("idno"));
				profile.setMobilePhone(profileJson.getString("mobile_phone"));
				profile.setEmail(profileJson.getString("email"));
				// parseBoolean is true only for "true", ignoring case; any other text is false.
				profile.setPasswdSet(Boolean.parseBoolean(profileJson.getString("is_passwd_set")));
				profile.setAuthCertStatus(profileJson.getString("auth_cert_status"));
				profile.setOtherDeviceLogin(profileJson.getString("other_device_login"));
				// 如果最新的大頭貼 URL 和原本的不同,就重新下載
				if(!profileJson.getString("avatar").equals(profile.getAvatar())) {
					// 把 URL 的 http 換成 https
					String avatarUrl = profileJson.getString("avatar").replace("http:", "https:");
					// The download runs asynchronously, and the profile's avatar URL changes only
					// when AvatarUpdateListener runs. Until then, each new response still differs
					// and starts the download again.
					ProfileUpdateService.downloadAvatar(listener.service, avatarUrl);
				}
				// 原本沒有 ID, 現在 API 回來有，則立刻儲存他
				if(profileJson.has("id") && profile.getId().isEmpty()) {
					// An id already stored locally is kept, even if the server sends a different
					// one.
					profile.setId(profileJson.getString("id"));
				}
				// 付款密碼
				if(profileJson.has("is_payment_code_set")) profile.setHavePayPassward(Boolean.parseBoolean(profileJson.getString("is_payment_code_set")));

				// 直接存
				profile.save();

				// The profile is saved before these preferences are written. A failure from here
				// on keeps the saved profile but sends no broadcast.
				AppUtil app = AppUtil.getInstance();
				AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs();
				// P14: Email 驗證狀態
				if (json.has("email_verification_status"))
					prefs.putString2("P14", json.getString("email_verification_status"));
				// P1: 付款密碼有沒有設
				if (profileJson.has("paymentcode_chk"))
					prefs.putString2("P1", profileJson.getString("paymentcode_chk").toLowerCase());
				// I*: Invoice Settings
				if (json.has("invoice_setting")) {
					JSONObject invoiceJson = json.getJSONObject("invoice_setting");
					prefs.putString2("I1", invoiceJson.getString("invoice_method"));
					prefs.putString2("I2", invoiceJson.getString("address_city"));
					prefs.putString2("I3", invoiceJson.getString("address_area"));
					prefs.putString2("I4", invoiceJson.getString("address_zipcode"));
					prefs.putString2("I5", invoiceJson.getString("address_detail"));
					prefs.putString2("I6", invoiceJson.getString("invoice_love_code"));
					prefs.putString2("I7", invoiceJson.getString("invoice_ban"));
					prefs.putString2("I8", invoiceJson.getString("invoice_carrier_id_1"));
					prefs.putString2("I9", invoiceJson.getString("invoice_carrier_id_2"));
					if (invoiceJson.has("carriers"))
						prefs.putString2("SC", invoiceJson.getJSONObject("carriers").getString("store_carrier_barcode"));
				}
				// 標記已取得使用者資料
				prefs.putString2("P18", "TRUE");

				// 套用設定
				if (prefs.editor != null) prefs.editor.apply();

				// 廣播資料有更新了
				Intent intent = new Intent();
				intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_PROFILE_UPDATE");
				// The broadcast is sent after the preferences are applied, so receivers read the
				// new values.
				LocalBroadcastManager.getInstance(listener.service).sendBroadcast(intent);
			}
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}
}
