/*
 * When an avatar download finishes, this sends the new-friend action as a local in-app broadcast,
 * with the service as the context, so receivers can refresh once the image exists.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class AvatarDownloadListener implements AvatarDownloader.OnFinishListener {

    private FriendSyncService service;

    AvatarDownloadListener(FriendSyncService service) {
        this.service = service;
    }

    @Override
    public final void onFinish() {
        Intent intent = new Intent();
        intent.setAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.service);
        lbm.sendBroadcast(intent);
    }
}
