/*
 * Runs on the thread that BasicInfoListener starts for each basic-info reply. It parses the nested
 * "response" JSON string. Only when its result is "success" does it store the profile's avatar
 * value in ProfileRow and send ACTION_AVATAR_SYNC as a broadcast through the application context.
 * A missing key or bad JSON is reported, and then nothing is stored or sent.
 */
package app.payment;

import android.content.Intent;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class AvatarSyncRunnable implements Runnable {
    private BasicInfoListener listener;
    private JSONObject response;

    AvatarSyncRunnable(final BasicInfoListener listener, final JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            final JSONObject jsonObjectResponse = new JSONObject(this.response.getString("response"));
            if ("success".equals(jsonObjectResponse.getString("result"))) {
                final String newAvatar = jsonObjectResponse.getJSONObject("profile").getString("avatar");
                ProfileRow.getInstance().setAvatar(newAvatar);
                final Intent avatarIntent = new Intent();
                avatarIntent.setAction("tw.com.quavazo.android.pi.newui.fragments.ACTION_AVATAR_SYNC");
                this.listener.capturedActivity.getApplicationContext().sendBroadcast(avatarIntent);
            }
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
