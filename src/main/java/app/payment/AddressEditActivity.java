/*
 * Edits the delivery address used for ordering. On open it either fetches the address whose id is
 * stored under SA in encrypted preferences, caches it in DeliveryAddressDao and fills the form, or
 * leaves the fields empty and prompts for a new address. City and area come from bottom-sheet
 * pickers backed by RegionData, and submitting is possible only while city, area and street
 * address are all non-empty. Submit geocodes the text, checks the point against the store and
 * posts it to setOrder, either directly or after a dialog. A successful save updates the cache and
 * the SA id, then closes the screen.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.DeliveryAddressRow;
import tw.com.quavazo.android.pi.rows.StoreRow;

public class AddressEditActivity extends BaseActivity {

	/**
	 * These five fields are package-visible because AddressConfirmListener reads them to build its
	 * request.
	 */
	TextView zipView;
	TextView cityView;
	TextView areaView;
	EditText addressEdit;
	EditText memoEdit;
	private RelativeLayout cityPickerLayout;
	private RelativeLayout areaPickerLayout;
	private RelativeLayout addressFocusLayout;
	private BottomButtonBar submitButton;
	
	private StoreRow store;
	private String latitude;
	private String longitude;
	private boolean fromCart;
	
	/**
	 * Stays true unless no SA id is stored; populateFields uses it to choose between reading the
	 * cache and showing an empty form.
	 */
	private boolean hasSavedAddress = true;
	private List<DeliveryAddressRow> addressRows = new ArrayList<DeliveryAddressRow>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Set before super.onCreate so the value is already in place when BaseActivity's setup
	    // runs.
	    themeResId = R.string.screen_address_edit;
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_address_edit);
	    
	    initViews();
	    
	    fromCart = getIntent().getBooleanExtra("is_from_cart", false);
	    store = (StoreRow) getIntent().getSerializableExtra("store");
	    
	    cityView = (TextView) findViewById(R.id.city);
	    cityPickerLayout = (RelativeLayout) findViewById(R.id.city_picker);
	    cityPickerLayout.setOnClickListener(new CityPickClick(AddressEditActivity.this));
	    
	    areaView = (TextView) findViewById(R.id.area);
	    zipView = (TextView) findViewById(R.id.zip_code);
	    areaPickerLayout = (RelativeLayout) findViewById(R.id.area_picker);
	    areaPickerLayout.setOnClickListener(new AreaPickClick(AddressEditActivity.this));
	    
	    addressEdit = (EditText) findViewById(R.id.address);
	    // The listeners set up here and below refer to submitButton, which is assigned further
	    // down; this works because they only run after onCreate has finished.
	    addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(addressEdit, InputMethodManager.SHOW_IMPLICIT);
                }

				// Enable rule repeated in all four edit paths: city, area and street address must
				// all be non-empty, while zip code and memo are optional. For example, a chosen
				// city and area with a blank address keeps the button disabled.
				String city = cityView.getText().toString();
				String area = areaView.getText().toString();
				String address = addressEdit.getText().toString();

				submitButton.disable();
				if (!city.isEmpty() && !area.isEmpty() && !address.isEmpty()) {
					submitButton.enable();
				}
            }
        });
	    addressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				String city = cityView.getText().toString();
				String area = areaView.getText().toString();
				String address = addressEdit.getText().toString();

				submitButton.disable();
				if (!city.isEmpty() && !area.isEmpty() && !address.isEmpty()) {
					submitButton.enable();
				}
			}
	    	
	    });
	    
	    memoEdit = (EditText) findViewById(R.id.memo);
	    
	    addressFocusLayout = (RelativeLayout) findViewById(R.id.address_focus);
	    addressFocusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEdit.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(addressEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
	    
	    submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
	    submitButton.disable();
	    submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// City, area and street are joined with no separator to make one geocoding query,
				// for example a city, then an area, then a street, run together. If no result
				// comes back, the click does nothing and gives no message.
				Address address = ImageRequestManager.geocode(AddressEditActivity.this, cityView.getText().toString()
	    				+ areaView.getText().toString()
	    				+ addressEdit.getText().toString());

				if (address == null) { return; }

				// Coordinates are kept as decimal strings because both the request body and
				// isInDeliveryRange take them in that form.
				latitude = String.valueOf(address.getLatitude());
				longitude = String.valueOf(address.getLongitude());
	    		// When the store check returns true, the user must confirm in a dialog, and
	    		// AddressConfirmListener then sends the same request. Otherwise the request is
	    		// sent at once.
	    		if (isInDeliveryRange(latitude, longitude)) {
	    			MessageDialog dialog = new MessageDialog(AddressEditActivity.this, R.string.msg_address_out_of_range);
					dialog.confirmButton.setText("繼續訂購");
					dialog.cancelButton.setText("取消");
	    			dialog.listener = new AddressConfirmListener(AddressEditActivity.this, latitude, longitude);
	    			dialog.show();
	    		} else {
	    			try {
	    		    	JSONObject data = new JSONObject();
	    		    	data.put("zip_code", zipView.getText().toString());
	    		    	data.put("city", cityView.getText().toString());
	    		    	data.put("area", areaView.getText().toString());
	    		    	data.put("address", addressEdit.getText().toString());
			    		data.put("latitude", latitude);
			    		data.put("longitude", longitude);
			    		data.put("memo", memoEdit.getText().toString());

	    		    	ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/setOrder"), 
	    		    			data, onAddressSaved, errorListener);
	    		    	
	    				AppUtil.getInstance().addToRequestQueue(request, false);
	    		    } catch (Exception e) {
	    		    	AppUtil.reportException(e);
	    		    }
	    		}
	    	}
	    });
	    
	    AppUtil appUtil = AppUtil.getInstance();
        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
        // An empty default means no address id is stored, so the else branch shows a blank form
        // without a network call.
        final String saId = encryptor.getString("SA", "");
        
        if (!"".equals(saId)) {
		    try {
		    	JSONObject data = new JSONObject();
		    	data.put("id", saId);

		    	ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getAddress"), 
		    			data, onAddressLoaded, errorListener);
		    	
				AppUtil.getInstance().addToRequestQueue(request, false);
		    } catch (Exception e) {
		    	AppUtil.reportException(e);
		    }
        } else {
        	hasSavedAddress = false;
	    	populateFields();
        }
	}
	
	/**
	 * Package-visible so AddressConfirmListener can use it as its success callback. The body is a
	 * JSON string inside the outer "response" field, so it is parsed twice.
	 */
	Response.Listener<JSONObject> onAddressSaved = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONObject JSON = new JSONObject(response.getString("response"));
				if ("success".equals(JSON.getString("result"))) {
					// A success reply without "data" neither caches anything nor closes the
					// screen.
					if (JSON.has("data")) {
						JSONObject object = JSON.getJSONObject("data");
						DeliveryAddressRow row = new DeliveryAddressRow(object);
		        		DeliveryAddressDao.getInstance().createOrUpdate(row);
						
		        		AppUtil appUtil = AppUtil.getInstance();
				        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
				        // The new id replaces the one under SA, so the next visit loads this
				        // address.
				        encryptor.putString("SA", object.getString("id"));
				        encryptor.save();
						
				        // Both branches close the screen. Only when not opened from the cart is
				        // RESULT_OK returned to the caller.
				        if (!fromCart) {
							setResult(RESULT_OK, new Intent());
							finish();
				        } else {
				        	finish();
				        }
					}
				} else if ("failure".equals(JSON.getString("result"))) {
					ConfirmDialog dialog = new ConfirmDialog(AddressEditActivity.this, R.string.msg_request_failed);
					dialog.show();
				}
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
		
	};
	
	/**
	 * On success the cache is rebuilt from the first element of the data array: every stored row
	 * is deleted and SA is cleared before the new row and its id are saved. When the array is
	 * empty, no cache or preference changes are made, but populateFields still runs.
	 */
	private Response.Listener<JSONObject> onAddressLoaded = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONObject JSON = new JSONObject(response.getString("response"));
				if ("success".equals(JSON.getString("result"))) {
					if (JSON.getJSONArray("data").length() > 0) {
						JSONObject object = JSON.getJSONArray("data").getJSONObject(0);
						
						AppUtil appUtil = AppUtil.getInstance();
				        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
				        
		        		DeliveryAddressDao.getInstance().deleteAll();
		        		encryptor.putString("SA", "");
		        		
		        		DeliveryAddressRow row = new DeliveryAddressRow(object);
		        		DeliveryAddressDao.getInstance().createOrUpdate(row);
		        		
		        		encryptor.putString("SA", object.getString("id"));
		        		encryptor.save();
					}
					
					populateFields();
				} else if ("failure".equals(JSON.getString("result"))) {
					ConfirmDialog dialog = new ConfirmDialog(AddressEditActivity.this, R.string.msg_request_failed);
					dialog.show();
				}
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
		
	};

	/**
	 * Used both to open the city sheet on a click and to receive the chosen index from that sheet.
	 */
	private final class CityPickClick implements View.OnClickListener, DialogInterface.OnClickListener {
		private AddressEditActivity activity;

		CityPickClick(AddressEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			BottomSheet.Builder builder = new BottomSheet.Builder(activity)
					.title("縣市");

			String[] region = RegionData.getRegionNames();
			for (int i=0; i<region.length; i++) {
				// Each sheet item's id is its index in getRegionNames, which is why the selection
				// handler can pass that index straight to getRegionName.
				builder.sheet(i, region[i]);
			}

			builder.listener(this);
			builder.limit(R.integer.bottom_sheet_region_limit);
			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			cityView.setText(RegionData.getRegionName(which));
			// Choosing a city clears area and zip code, because they belong to the old city. The
			// button then stays disabled until a new area is picked.
			areaView.setText("");
			zipView.setText("");

			String city = cityView.getText().toString();
			String area = areaView.getText().toString();
			String address = addressEdit.getText().toString();

			submitButton.disable();
			if (!city.isEmpty() && !area.isEmpty() && !address.isEmpty()) {
				submitButton.enable();
			}
		}
	}

	private final class AreaPickClick implements View.OnClickListener, DialogInterface.OnClickListener {
		private AddressEditActivity activity;

		AreaPickClick(AddressEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// With no city chosen there is no area list to offer, so the click is ignored.
			if (cityView.getText().toString().isEmpty()) { return; }

			BottomSheet.Builder builder = new BottomSheet.Builder(activity)
					.title("鄉鎮市區");

			String[][] area = RegionData.getAreas(cityView.getText().toString());
			for (int i=0; i<area.length; i++) {
				// Only the first column of each area entry is shown. Item ids are row indexes,
				// which getAreaName then resolves for the same city.
				builder.sheet(i, area[i][0]);
			}

			builder.listener(this);
			builder.limit(R.integer.bottom_sheet_region_limit);
			builder.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			areaView.setText(RegionData.getAreaName(cityView.getText().toString(), which));
			// The zip code is looked up from the city and the area name just set, so it always
			// follows the area choice.
			zipView.setText(RegionData.getAreaCode(cityView.getText().toString(), areaView.getText().toString()));

			String city = cityView.getText().toString();
			String area = areaView.getText().toString();
			String address = addressEdit.getText().toString();

			submitButton.disable();
			if (!city.isEmpty() && !area.isEmpty() && !address.isEmpty()) {
				submitButton.enable();
			}
		}
	}
	
    private boolean isInDeliveryRange(String latitude, String longitude) {
    	try {
    		// The strings are parsed to Float before the store check. A parse error or any other
    		// exception is reported and the method returns false, which makes the submit path send
    		// the request without a dialog.
    		return store.isOverDeliveryRange(Float.valueOf(latitude), Float.valueOf(longitude));
    	} catch (Exception e) {
    		AppUtil.reportException(e);
    	}
    	
		return false;
	}
    
    /**
     * Fills the form either from the first row that DeliveryAddressDao returns or with empty
     * strings, and shows a message that matches the case.
     */
    private void populateFields() {
    	String city = "";
    	String area = "";
    	String zipCode = "";
    	String address = "";
    	String memo = "";
    	
    	if (!hasSavedAddress) {
    		showMessage(R.string.msg_address_enter_new);
    	} else {
    		addressRows.clear();
    		addressRows = DeliveryAddressDao.getInstance().getAll();
    		city = addressRows.get(0).getCity();
    		area = addressRows.get(0).getArea();
    		zipCode = addressRows.get(0).getZipCode();
    		address = addressRows.get(0).getAddress();
    		memo = addressRows.get(0).getMemo();
    		
    		showMessage(R.string.msg_address_last_used);
    	}
    	
    	cityView.setText(city);
    	areaView.setText(area);
    	zipView.setText(zipCode);
    	// Setting this text also fires the TextWatcher, so the submit button state is refreshed
    	// once the form is filled.
    	addressEdit.setText(address);
    	memoEdit.setText(memo);
    }
	
}
