/*
 * Handles the server reply to the delete-favorite request that FavoriteClickListener sends. On
 * success it shows the empty star and clears the activity's favorite flag; on failure it shows an
 * error dialog.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

final class RemoveFavoriteListener implements Response.Listener {

	private FavoriteClickListener clickListener;

	RemoveFavoriteListener(FavoriteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public final void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		try {
			// The response field is JSON text and is parsed again. A missing key or bad JSON is
			// reported, and any result other than success or failure changes nothing.
			JSONObject body = new JSONObject(json.getString("response"));
			String result = body.getString("result");
			if ("success".equals(result)) {
				this.clickListener.activity.favoriteIcon.setImageResource(R.drawable.icon_star);
				this.clickListener.activity.favorite = false;
				return;
			}
			if ("failure".equals(body.getString("result"))) {
				ConfirmDialog dialog = new ConfirmDialog(this.clickListener.activity, R.string.msg_request_failed);
				dialog.show();
			}
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}

}
