/*
 * Handles the server reply to the add-favorite request that FavoriteClickListener sends. On
 * success it fills the star and sets the activity's favorite flag to true; on failure it shows an
 * error dialog.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

final class AddFavoriteListener implements Response.Listener {

	private FavoriteClickListener clickListener;

	AddFavoriteListener(FavoriteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public final void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		try {
			// The response field holds JSON text rather than an object, so it is parsed a second
			// time. A missing key or bad JSON ends in the catch, and any result other than success
			// or failure changes nothing.
			JSONObject body = new JSONObject(json.getString("response"));
			String result = body.getString("result");
			if ("success".equals(result)) {
				this.clickListener.activity.favoriteIcon.setImageResource(R.drawable.icon_star_full);
				this.clickListener.activity.favorite = true;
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
