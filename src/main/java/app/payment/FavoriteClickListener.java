/*
 * Toggles a store's favorite status on the server when the star is tapped. onClick reads the
 * activity's favorite flag to choose the delete or the add endpoint and posts the store_id in a
 * queued ApiRequest2. It leaves the icon and flag to RemoveFavoriteListener or
 * AddFavoriteListener, which change them only after the server reports success.
 */
package app.payment;

import android.view.View;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

final class FavoriteClickListener implements View.OnClickListener {

	/**
	 * Package-visible so the response listeners can reach the activity's star icon and favorite
	 * flag.
	 */
	final StoreDetailActivity activity;

	FavoriteClickListener(StoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (this.activity.favorite) {
			try {
				JSONObject params = new JSONObject();
				params.put("store_id", this.activity.store.getId());

				ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/mpos/user/mobile/deleteFavoriteStore"), params,
						new RemoveFavoriteListener(this), activity.errorListener);
				request.contextRef = new WeakReference<>(this.activity);
				AppUtil.getInstance().addToRequestQueue(request, false);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("store_id", this.activity.store.getId());

				ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/addFavoriteStore"), params,
						new AddFavoriteListener(this), activity.errorListener);
				request.contextRef = new WeakReference<>(this.activity);
				AppUtil.getInstance().addToRequestQueue(request, false);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	}

}
