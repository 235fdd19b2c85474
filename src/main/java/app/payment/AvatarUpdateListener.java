/*
 * Runs when an avatar download completes: it stores the downloaded avatar's URL on the shared
 * profile singleton and then sends a local broadcast, using the service only as the context for
 * the broadcast.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class AvatarUpdateListener implements AvatarDownloader.OnFinishListener {
	private ProfileUpdateService service;
	private String avatarUrl;

	AvatarUpdateListener(ProfileUpdateService service, String avatarUrl) {
		this.service = service;
		this.avatarUrl = avatarUrl;
	}

	@Override
	public final void onFinish() {
		// set new avatar url
		ProfileRow profile = ProfileRow.getInstance();
		// The URL is recorded here, after the download, and not when the download is requested;
		// the profile is not saved in this method.
		profile.setAvatar(avatarUrl);
		// broadcast
		Intent intent = new Intent();
		intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_AVATAR_UPDATE");
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}
}
