package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Handles the reply to the avatar reset (set-avatar with "reset_default" "1"). On "success" the
 * stored avatar and its local file are dropped, so the screens show the default picture, and the
 * avatar broadcast tells them to reload; any other result changes nothing.
 */
final class ResetAvatarListener implements Response.Listener<JSONObject> {
    private View.OnClickListener controller;

    ResetAvatarListener(View.OnClickListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            JSONObject data = new JSONObject(response.getString("response"));
            if ("success".equals(data.getString("result"))) {
                ProfileRow profile = ProfileRow.getInstance();
                File avatarFile = profile.getAvatarFile();
                if (avatarFile.exists()) {
                    avatarFile.delete();
                }
                profile.setAvatar("");
                profile.save();
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_AVATAR_UPDATE");
                LocalBroadcastManager.getInstance(AppUtil.getInstance()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
