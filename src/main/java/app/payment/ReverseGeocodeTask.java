/*
 * Looks up an address for a latitude and longitude on a background thread. It uses the platform
 * Geocoder when one is present, otherwise Google's geocoding HTTP API through a blocking Volley
 * future. The result goes to an AddressView held weakly, on both normal completion and
 * cancellation.
 */
package app.payment;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import tw.com.quavazo.android.pi.geocode.GeoResult;

public final class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {
	@Override
	protected final String doInBackground(Void... nothing) { return lookupAddress(); }

	@Override
	protected final void onCancelled(String address) {
		super.onCancelled(address);
		// When the task is cancelled, the view still receives whatever doInBackground returned,
		// which may be null if the work never finished.
		if(callback.get() != null) callback.get().setAddress(address);
	}

	@Override
	protected final void onPostExecute(String address) {
		super.onPostExecute(address);
		if(callback.get() != null) callback.get().setAddress(address);
	}

	private Geocoder geocoder;
	/**
	 * The view is held weakly, so the task does not keep it alive; callbacks are skipped once it
	 * has been collected.
	 */
	private WeakReference<AddressView> callback;
	private double lat, lng;

	public ReverseGeocodeTask(Context context, double lat, double lng, AddressView callback) {
		// Results are requested in Traditional Chinese; the HTTP path asks for zh-TW to match.
		geocoder = new Geocoder(context, Locale.TRADITIONAL_CHINESE);
		this.callback = new WeakReference<>(callback);
		this.lat = lat;
		this.lng = lng;
	}

	private String lookupAddress() {
		String address = "";
		if(Geocoder.isPresent()) address = ImageRequestManager.reverseGeocode(geocoder, lat, lng);
		else address = lookupAddressWithHttpApi();
		return address;
	}

	private String lookupAddressWithHttpApi() {
		// ex, https://maps.googleapis.com/maps/api/geocode/json?latlng=40.714224,-73.961452&sensor=false
		StringBuilder sb = new StringBuilder("http://maps.googleapis.com/maps/api/geocode/json?");
		sb.append("latlng=").append(lat).append(",").append(lng);
		sb.append("&sensor=false&language=zh-TW");

		String address = "";
		RequestFuture<String> future = RequestFuture.newFuture();
		// The future acts as both success and error listener, so get() returns the body or throws
		// ExecutionException.
		StringRequest request = new StringRequest(sb.toString(), future, future);
		AppUtil.getInstance().addToRequestQueue(request, false);
		try {
			// get() blocks with no timeout. This is acceptable only because it runs inside
			// doInBackground.
			String response = future.get();
			GeoResult result = new Gson().fromJson(response, GeoResult.class);
			// Only the first result's formatted address is used. No results, or any error, gives
			// an empty string.
			if(result != null && result.results != null && result.results.size() > 0) {
				address = result.results.get(0).formatted_address;
			}
		} catch (InterruptedException e) {
			AppUtil.reportException(e);
		} catch (ExecutionException e) {
			AppUtil.reportException(e);
		}

		return address;
	}
}
