/*
 * Lists the user's favorite stores. onCreate builds the user location from the stored LAT and LNG
 * preferences, attaches an empty StoreListAdapter and requests the first 50 favorites. The inline
 * response listener fills stores, switches between the list and the empty view, and hands the list
 * and location to the adapter. Tapping a store opens StoreDetailActivity, and an OK result from it
 * is passed back to this activity's caller together with its data. The location listener callbacks
 * do nothing, so the location used is the one read at creation.
 */
package app.payment;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.StoreRow;

public class FavoriteStoreActivity extends BaseActivity implements LocationListener, StoreListAdapter.StoreViewHolder.OnItemClickListener {

    private RecyclerView		storeList;
    private StoreListAdapter	storeAdapter;
    private TextView	emptyView;
    private ArrayList<StoreRow>	stores;
    private Location			userLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        themeResId = R.string.activity_name_favorite_stores;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_layout);
        storeList = (RecyclerView) findViewById(R.id.storelist);
        emptyView = (TextView) findViewById(R.id.empty);
        setActionBarTitle("我的最愛");
        initToolbar();

        // Read stored lat and lng
        AppUtil app = AppUtil.getInstance();
        // The coordinates come from encrypted preferences; missing values fall back to 0.0, which
        // gives a location at latitude 0, longitude 0.
        AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs();
        // User location
        String latStr = prefs.getString("LAT", "0.0");
        String lngStr = prefs.getString("LNG", "0.0");
        if (latStr != null && lngStr != null) {
            Location loc = new Location("LOCATION");
            loc.setLatitude(Double.valueOf(latStr));
            loc.setLongitude(Double.valueOf(lngStr));
            userLocation = loc;
        }

        // Set data set
        stores = new ArrayList<StoreRow>();

        // The adapter starts with the empty list; the response handler later replaces its items
        // and location and notifies it.
        storeAdapter = new StoreListAdapter(this, stores, userLocation, this);
        storeList.setItemAnimator(new DefaultItemAnimator());
        storeList.setAdapter(storeAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        storeList.setLayoutManager(manager);

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("start_time", "");
            jsonRequest.put("end_time", "");
            // Only the first page of up to 50 favorites is requested; no later page is loaded.
            jsonRequest.put("page","1");
            jsonRequest.put("count","50");
            
            ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getFavoriteStore"),
                    jsonRequest,
                    new Response.Listener() {
        				public final void onResponse(Object response) {
        		    		JSONObject jsonObject = (JSONObject) response;
        		    		try {
        		    			// The payload's response field holds a JSON string that is parsed
        		    			// again to reach result and data.
        		    			JSONObject responseObj = new JSONObject(jsonObject.getString("response"));
        		    			if ("success".equals(responseObj.getString("result"))) {
        		    				JSONObject data = responseObj.getJSONObject("data");
        		    				if (data.has("store")) {
        		    					// The store array is also delivered as a string and
        		    					// parsed; each entry becomes a StoreRow appended to the
        		    					// activity's list, not to the local array of the same
        		    					// name.
        		    					JSONArray stores = new JSONArray(data.getString("store"));
        		    					for (int i = 0; i < stores.length(); i++) {
        		    						JSONObject store = stores.getJSONObject(i);
        		    						StoreRow s = new StoreRow(store, false);
        		    						FavoriteStoreActivity.this.stores.add(s);
        		    					}
        		    				}
        		    			} else if ("failure".equals(responseObj.getString("result"))) {
        		    			    // On failure a generic error dialog is shown and the list
        		    			    // stays empty, so the empty view appears below.
        		    			    new ConfirmDialog(FavoriteStoreActivity.this, R.string.error_common).show();
        		    			}
        		    		} catch (Exception e) {
        		    			AppUtil.reportException(e);
        		    		}

                            // Runs after success, failure or a parse error: with no stores the
                            // list is hidden and the empty text is shown.
                            if (FavoriteStoreActivity.this.stores.size() == 0) {
                                storeList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }
                            storeList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            
        		    		StoreListAdapter adapter = FavoriteStoreActivity.this.storeAdapter;
        		    		Location location = FavoriteStoreActivity.this.userLocation;
        		            // The adapter is pointed at the same list object the handler filled,
        		            // then redrawn.
        		            adapter.mItems = FavoriteStoreActivity.this.stores;
        		            adapter.location = location;
        		    		FavoriteStoreActivity.this.storeAdapter.notifyDataSetChanged();							
        				}

        			},
                    errorListener);

            // Weak reference to the activity, so the queued request does not by itself keep the
            // screen reachable.
            request.contextRef = new WeakReference<>(FavoriteStoreActivity.this);
        	AppUtil.getInstance().addToRequestQueue(request, false);
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Location updates are ignored; the adapter keeps the location read in onCreate.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onItemClick(int position) {
        StoreRow store = storeAdapter.getItem(position);
        Intent intent = new Intent(this, StoreDetailActivity.class);        
        intent.putExtra("store", store);
        // Request code 41 is handled in onActivityResult.
        startActivityForResult(intent, 41);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (41) :
		      switch (resultCode) {
		      case (RESULT_OK) :
		          // Forwards the detail screen's data Intent unchanged to this activity's caller.
		          setResult(RESULT_OK, data);
		          finish();
		    	  break;
		      default :
		    	  break;
		      }
		default:
		}
	}

}
