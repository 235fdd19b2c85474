/*
 * Handles the confirm choice of the dialog that AddressEditActivity shows when its store check
 * flags the geocoded point. On confirm it reads the activity's current form fields, adds the
 * coordinates captured at construction, and posts everything to setOrder. The reply goes to the
 * activity's onAddressSaved and errorListener. Cancel sends nothing.
 */
package app.payment;

import org.json.JSONObject;

final class AddressConfirmListener implements
		BaseDialog.BaseDialogCallback {
	private AddressEditActivity activity;
	private String latitude;
	private String longitude;
	
	AddressConfirmListener(AddressEditActivity activity, String latitude, String longitude) {
		this.activity = activity;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void onConfirm() {
		try {
	    	JSONObject data = new JSONObject();
	    	// The fields are read when the user confirms, not when the dialog was built, so they
	    	// match what the form shows now.
	    	data.put("zip_code", activity.zipView.getText().toString());
	    	data.put("city", activity.cityView.getText().toString());
	    	data.put("area", activity.areaView.getText().toString());
	    	data.put("address", activity.addressEdit.getText().toString());
    		data.put("latitude", latitude);
    		data.put("longitude", longitude);
    		data.put("memo", activity.memoEdit.getText().toString());

	    	ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/setOrder"), 
	    			data, activity.onAddressSaved, activity.errorListener);
	    	
			// JSON building and queueing errors are only reported, and the dialog stays closed
			// without any retry.
			AppUtil.getInstance().addToRequestQueue(request, false);
	    } catch (Exception e) {
	    	AppUtil.reportException(e);
	    }
	}

	@Override
	public void onCancel2() { }
}
