package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * The answer to putting the default avatar back (set-avatar with reset_default "1", from the
 * profile screen's avatar menu): on success the stored avatar file and address are dropped, and
 * avatar_updated tells the screens that show the avatar to show the default one.
 */
final class ResetAvatarListener implements Response.Listener<JSONObject> {
    private View.OnClickListener controller;

    ResetAvatarListener(View.OnClickListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            JSONObject result = new JSONObject(response.getString("response"));
            if (!"success".equals(result.getString("result"))) {
                return;
            }
            ProfileRow profile = ProfileRow.getInstance();
            File avatarFile = profile.getAvatarFile();
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            profile.setAvatar("");
            profile.save();
            Intent intent = new Intent("tw.com.quavazo.android.pi.setting.ProfileSettingActivity.avatar_updated");
            LocalBroadcastManager.getInstance(AppUtil.getInstance()).sendBroadcast(intent);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
