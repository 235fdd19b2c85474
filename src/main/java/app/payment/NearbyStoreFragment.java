/*
 * Shows a paged list of stores near a saved coordinate, with open stores before closed ones, and
 * lets the user change that coordinate, search, or open a store's detail screen. The coordinate is
 * kept in encrypted preferences under LAT and LNG. onConnected fills it from the device's last
 * fix, from earlier saved values or from DEFAULT_LOCATION, and the location picker result
 * overwrites it; a reload of page 1 follows in those cases. loadStores posts the coordinate, page
 * and page size to the nearby-store API, appends the returned rows to allStores and rebuilds
 * openStores, closedStores and displayStores, which the adapter shows. The adapter's loading
 * listener asks for the next page, and a swipe refresh starts again from page 1. While a store
 * code passed to newInstance is pending, each resume first looks that store up and opens its
 * detail screen.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

public final class NearbyStoreFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, SwipeRefreshLayout.OnRefreshListener, StoreListAdapter.StoreViewHolder.OnItemClickListener, AddressView
{
    /**
     * Fallback coordinate used by onConnected when there is no device fix and no saved LAT/LNG; it
     * is then saved so later loads send the same point.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(25.08238, 121.56661);
    /**
     * Page size sent as "count" with every nearby-store request.
     */
    private final int count = 50;
    /**
     * Lets the anonymous listeners below reach this fragment's members explicitly.
     */
    private final NearbyStoreFragment fragment = this;
    /**
     * Action held by locationPermission: opens LocationPickerActivity centred on the saved LAT/LNG
     * with request code 1, whose answer onActivityResult handles.
     */
    private Task2 mapAction = new Task2()
    {
        public final void run() {
            Intent intent = new Intent(fragment.getActivity(), LocationPickerActivity.class);
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            String lat = encryptor.getString("LAT", "");
            String lng = encryptor.getString("LNG", "");

            // Missing saved values become "0.0" because Double.valueOf throws
            // NumberFormatException on an empty string.
            if (TextUtils.isEmpty(lat)) {
                lat = "0.0";
            }
            if (TextUtils.isEmpty(lng)) {
                lng = "0.0";
            }
            intent.putExtra("latitude", Double.valueOf(lat));
            intent.putExtra("longitude", Double.valueOf(lng));
            fragment.startActivityForResult(intent, 1);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout mapContainer;
    /**
     * Every row loaded since the last clearing request, in load order; the three split lists below
     * are rebuilt from it after each successful reply.
     */
    private ArrayList<StoreRow> allStores = new ArrayList<>();
    private LinearLayout addressLayout;
    private LinearLayout storeSearchLayout;
    private LinearLayout filterLayout;
    private TextView addressText;
    private LinearLayout locationButton;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private StoreListAdapter adapter;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    /**
     * True until the first loadStores call after view creation or resume; that call's request is
     * queued without the host-activity settings that later calls add.
     */
    private boolean firstLoad = true;
    private PermissionProcess locationPermission;
    /**
     * Set from loadStores' errShow argument; errorListener shows its failure dialog only while
     * this is true.
     */
    private boolean showErrors = false;
    private ArrayList<StoreRow> openStores = new ArrayList<>();
    private ArrayList<StoreRow> closedStores = new ArrayList<>();
    /**
     * Open stores followed by closed stores; this is the list the adapter shows.
     */
    private ArrayList<StoreRow> displayStores = new ArrayList<>();
    /**
     * Value taken from the picker result; onResume and onConnected save "update_location" as its
     * opposite.
     */
    private boolean updateLocation = false;
    /**
     * Last page loaded successfully, 0 meaning none yet; it grows only on a "success" reply.
     */
    private int page = 0;
    /**
     * Page count from the last successful reply; the load-more footer is shown while it exceeds
     * page.
     */
    private int totalPages = 0;
    /**
     * Static, so it is shared by every instance; onResume uses it for the store lookup and clears
     * it only after a successful one.
     */
    private static String storeId;
    /**
     * All screens opened from this fragment except the location picker use request code 41, so a
     * RESULT_OK from any of them is forwarded to the host activity in onActivityResult.
     */
    private View.OnClickListener storeSearchListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Intent intent = new Intent(fragment.getActivity(), FavoriteStoreActivity.class);
            fragment.startActivityForResult(intent, 41);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };
    private View.OnClickListener filterListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Intent intent = new Intent(fragment.getActivity(), OrderHistoryActivity.class);
            fragment.startActivityForResult(intent, 41);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    /**
     * Shared by the store lookup in onResume and by loadStores. Nothing runs once the fragment is
     * detached, since the views and dialog need an attached activity; the dialog appears only for
     * loads started with errShow true.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        public final void onErrorResponse(VolleyError volleyError) {
            if (null != fragment.getActivity())
            {
                refreshLayout.setRefreshing(false);
                if(adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }

                if (showErrors) {
                    new ConfirmDialog(getActivity(), R.string.msg_store_list_load_failed).show();
                }
            }
        }
    };

    public NearbyStoreFragment() { }

    /**
     * Keeps the code in the static storeId rather than in fragment arguments, so it applies to
     * whichever instance resumes next.
     */
    public static NearbyStoreFragment newInstance(String otp)
    {
        NearbyStoreFragment fragment = new NearbyStoreFragment();
        storeId = otp;
        return fragment;
    }

    /**
     * Binds views and click handlers, builds the location permission process around mapAction and
     * attaches the adapter to displayStores. No stores are requested here; the first load comes
     * from onConnected once the location client connects.
     */
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        rootView = layoutInflater.inflate(R.layout.fragment_nearby_stores, viewGroup, false);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);
        mapContainer = (FrameLayout)rootView.findViewById(R.id.mapContainer);
        addressLayout = (LinearLayout)rootView.findViewById(R.id.addressLayout);
        storeSearchLayout = (LinearLayout)rootView.findViewById(R.id.storeSearchLayout);
        filterLayout = (LinearLayout)rootView.findViewById(R.id.filterLayout);
        addressText = (TextView)rootView.findViewById(R.id.addressText);
        locationButton = (LinearLayout)rootView.findViewById(R.id.locationButton);
        emptyText = (TextView)rootView.findViewById(R.id.emptyText);
        storeSearchLayout.setOnClickListener(storeSearchListener);
        filterLayout.setOnClickListener(filterListener);

        final NearbyStoreFragment fragment = this;

        addressLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
            Intent intent = new Intent(fragment.getActivity(), StoreSearchActivity.class);
            // getText() returns a CharSequence, so the extra is stored as a CharSequence rather
            // than a String.
            if (null != fragment.addressText.getText()) {
                intent.putExtra("address", fragment.addressText.getText());
            }
            fragment.startActivityForResult(intent, 41);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
            // Delegates to locationPermission, which holds mapAction as its action.
            fragment.locationPermission.runIfGranted();
            }
        });
        // Fine-location request with mapAction as its action and request code 335, which
        // onRequestPermissionsResult compares against; mapContainer is the anchor view.
        PermissionProcess.Builder permissionProcessBuilder = new PermissionProcess.Builder();
        String[] permissions = new String[1];
        permissions[0] = "android.permission.ACCESS_FINE_LOCATION";
        permissionProcessBuilder.process.setPermissions(permissions);
        permissionProcessBuilder.process.setAction(mapAction);
        permissionProcessBuilder.process.setActivity(getActivity());
        String[] mapTag = new String[1];
        mapTag[0] = "per_location";
        permissionProcessBuilder.process.setMessageKeys(mapTag);
        permissionProcessBuilder.process.setRequestCode(335);
        permissionProcessBuilder.process.setAnchorView(mapContainer);
        permissionProcessBuilder.process.rationaleMessageRes = R.string.permission_rationale_location_store;
        permissionProcessBuilder.process.settingsMessageRes = R.string.permission_settings_location;
        permissionProcessBuilder.process.requestMessageRes = R.string.permission_request_location;
        permissionProcessBuilder.process.deniedMessageRes = R.string.permission_denied_location;
        permissionProcessBuilder.process.grantedMessageRes = R.string.permission_granted_location;
        locationPermission = permissionProcessBuilder.build();
        recyclerView = (RecyclerView)rootView.findViewById(R.id.storeList);
        adapter = new StoreListAdapter(getActivity(), displayStores, null, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // load more
        adapter.loadingListener = new StoreListAdapter.LoadingListener() {
            @Override
            public void setLoading(boolean isLoadingInited) {
                // Requests the page after the last loaded one without clearing, so new rows are
                // appended; the adapter's flag decides whether a failure shows a dialog.
                fragment.loadStores(fragment.page + 1, false, isLoadingInited);
            }
        };
        firstLoad = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    /**
     * Forwards only answers for locationPermission's own request code; any other code is ignored.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationPermission.getRequestCode()) {
            locationPermission.onRequestPermissionsResult(grantResults);
        }
    }

    /**
     * Every resume starts with fresh copies of the lists. "update_location" is saved as "false" when the picker
     * last asked for it, which keeps the picked coordinate. Otherwise it is saved as "true", so
     * onConnected may replace LAT/LNG with the device fix. updateLocation keeps its picker value
     * across resumes.
     */
    public final void onResume()
    {
        super.onResume();
        refreshLayout.setRefreshing(false);
        firstLoad = true;
        allStores = new ArrayList<>(allStores);
        openStores = new ArrayList<>(openStores);
        closedStores = new ArrayList<>(closedStores);
        displayStores = new ArrayList<>(displayStores);
        if (updateLocation) {
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            encryptor.putString2("update_location", "false");
            if (encryptor.editor != null) {
                encryptor.editor.apply();
            }
        } else {
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            encryptor.putString2("update_location", "true");
            if (encryptor.editor != null) {
                encryptor.editor.apply();
            }
        }

        // The client is built once per fragment and reconnected on each resume because onPause
        // disconnects it; buildApiClient already connects, and the call below is what reconnects
        // on later resumes.
        if (googleApiClient == null)
        {
            buildApiClient();
        }
        googleApiClient.connect();

        //if qrcode
        if(storeId != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("store_otp",storeId);

                ApiRequest2 loyaltyRequest = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getStoreInfoByQrcode"), jsonObject, new Response.Listener()
                {
                    public final void onResponse(Object object)
                    {
                        JSONObject jsonObject = (JSONObject) object;
                        try
                        {
                            // The payload is a JSON string nested under "response", so it is
                            // parsed a second time before "result" is read; loadStores reads its
                            // replies the same way.
                            jsonObject = new JSONObject(jsonObject.getString("response"));
                            // On "success" the detail screen opens and storeId is cleared so later
                            // resumes skip the lookup; on "failure" a dialog shows and storeId
                            // stays set, so the lookup runs again at the next resume. Any other
                            // result does nothing.
                            if("success".equals(jsonObject.getString("result")))
                            {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                StoreRow row = new StoreRow(dataObj, true);

                                Intent intent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
                                intent.putExtra("store", row);
                                fragment.startActivityForResult(intent, 41);
                                fragment.getActivity().overridePendingTransition(R.anim.fragment_pull_up, R.anim.fragment_wait);
                                storeId = null;
                            }
                            else if("failure".equals(jsonObject.getString("result")))
                            {
                                new ConfirmDialog(fragment.getActivity(), R.string.dialog_search_store_no_result).show();
                            }
                        }
                        catch (Exception exception)
                        {
                            // Parse errors are reported and swallowed, which also leaves storeId
                            // set.
                            AppUtil.reportException(exception);
                        }
                    }

                }, errorListener);

                // Only a BaseActivity2 host gets the weak reference and the no-connection
                // notice.
                if (getContext() != null && getContext() instanceof BaseActivity2)
                {
                    loyaltyRequest.notifyOnNoConnection = true;
                    BaseActivity2 hostActivity = (BaseActivity2) getContext();
                    loyaltyRequest.contextRef = new WeakReference<>(hostActivity);
                }
                AppUtil.getInstance().addToRequestQueue(loyaltyRequest, false);
            }
            catch (Exception exception)
            {
                AppUtil.reportException(exception);
            }
        }

    }

    /**
     * An empty addressStr means no text is known, so a ReverseGeocodeTask resolves the coordinate
     * and is given this fragment as its AddressView, whose setAddress writes addressText. A null
     * addressStr is not equal to "" and goes straight to setText.
     */
    private void updateAddress(Location location, String addressStr) {
        if(!"".equals(addressStr)) {
            addressText.setText(addressStr);
        } else {
            new ReverseGeocodeTask(getContext(), location.getLatitude(), location.getLongitude(),this).execute();
        }
    }

    public final void setAddress(String address) {
        addressText.setText(address);
    }

    /**
     * Stops the refresh spinner and disconnects the location client; onResume reconnects it.
     */
    public final void onPause()
    {
        super.onPause();
        if(refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    public final void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Resets paging and reloads page 1, replacing the list; failures from a pull-to-refresh show
     * no error dialog.
     */
    public final void onRefresh() {
        page = 0;
        loadStores(page + 1, true, false);
    }

    /**
     * Only stores the fix; nothing reloads here. onConnected overwrites it with the client's last
     * location whenever permission is held.
     */
    public final void onLocationChanged(Location location)
    {
        lastLocation = location;
    }


    /**
     * Overridden with an empty body, so the superclass handling of the hint does not run.
     */
    public final void setUserVisibleHint(boolean isVisibleToUser)
    {

    }

    /**
     * Registers this fragment for connection callbacks and connection failures on the location
     * services API; onConnected then drives the first store load.
     */
    private synchronized void buildApiClient() {
        googleApiClient = (new GoogleApiClient.Builder(getActivity())).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * inited is the 1-based page to request, clearList empties allStores before appending, and
     * errShow controls the failure dialog. LAT/LNG are read once here, sent as strings (missing
     * values as "0.0"), and reused in the reply to build the coordinate given to the adapter.
     */
    private void loadStores(final int inited, final boolean clearList, final boolean errShow)
    {
        showErrors = errShow;

        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
        final String latitude = encryptor.getString("LAT", "0.0");
        final String longitude = encryptor.getString("LNG", "0.0");

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("count", Integer.valueOf(this.count));
            jsonObject.put("page", inited);
            jsonObject.put("start_time","");
            jsonObject.put("end_time","");

            ApiRequest2 loyaltyRequest = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getNearbyStore"), jsonObject, new Response.Listener()
            {
                public final void onResponse(Object object)
                {
                    boolean requestDone = false;
                    JSONObject jsonObject = (JSONObject) object;

                    try {
                        JSONObject result = new JSONObject(jsonObject.getString("response"));
                        if ("success".equals(result.getString("result"))) {
                            // Clearing waits for a success reply, so a failed refresh keeps the
                            // old rows on screen.
                            if(clearList) {
                                allStores.clear();
                            }
                            JSONObject data = result.getJSONObject("data");
                            // total_page arrives as a string; a non-numeric value throws, is
                            // reported below and leaves page unchanged.
                            totalPages = Integer.valueOf(data.getString("total_page"));
                            // Without a "store" key the split lists keep their previous contents,
                            // yet the page still counts as loaded.
                            if(data.has("store")) {
                                JSONArray storeList = new JSONArray(data.getString("store"));

                                for(int i = 0; i < storeList.length(); i++)
                                {
                                    JSONObject storeItem = storeList.getJSONObject(i);
                                    StoreRow store = new StoreRow(storeItem, false);
                                    allStores.add(store);
                                }
                                // The split lists are rebuilt from the whole of allStores, so open
                                // stores stay ahead of every closed one across pages. Example:
                                // page 1 gives A (open) and B (closed), page 2 gives C (open), and
                                // displayStores becomes A, C, B.
                                openStores.clear();
                                closedStores.clear();
                                displayStores.clear();
                                for(StoreRow item : allStores) {
                                    if(item.isOpen()) {
                                        openStores.add(item);
                                    } else {
                                        closedStores.add(item);
                                    }
                                }
                                if(openStores.size() > 0) {
                                    for(StoreRow item : openStores) {
                                        displayStores.add(item);
                                    }
                                }
                                if(closedStores.size() > 0) {
                                    for(StoreRow item : closedStores) {
                                        displayStores.add(item);
                                    }
                                }
                            }
                            requestDone = true;
                            // page advances only here, so after a failed reply load-more asks for
                            // the same page again.
                            page++;
                        } else {
                            // A "failure" reply shows a dialog whatever errShow is; other result
                            // values are ignored.
                            if ("failure".equals(result.getString("result"))) {
                                new ConfirmDialog(fragment.getActivity(), R.string.dialog_search_store_no_result).show();
                           }
                        }
                    } catch(Exception e) {
                        AppUtil.reportException(e);
                    }
                    // Runs after every reply, even when parsing failed, so the empty state and
                    // footer always follow the current displayStores.
                    Location location = new Location("Update Location");
                    location.setLatitude(Double.valueOf(latitude));
                    location.setLongitude(Double.valueOf(longitude));
                    // An empty displayStores hides the list and shows emptyText; the adapter is
                    // not notified in this branch.
                    if(displayStores.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        adapter.hasFooter = false;
                        adapter.isLoading = false;
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        // Needed because onResume replaces displayStores with a new list object,
                        // which the adapter would otherwise not see.
                        adapter.mItems = displayStores;
                        adapter.location = location;
                        // The footer that triggers the next page shows only after a successful
                        // reply with pages left. Example: total_page "3" after page 1 gives 3 > 1,
                        // so it shows; after page 3 it is hidden.
                        if(requestDone) {
                            if (totalPages > page) {
                                adapter.hasFooter = true;
                                adapter.isLoading = false;
                            } else {
                                adapter.hasFooter = false;
                                adapter.isLoading = false;
                            }
                        } else {
                            adapter.hasFooter = false;
                            adapter.isLoading = false;
                        }

                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }, errorListener);

            // The first request after view creation or resume goes out plain; later ones on a
            // BaseActivity2 host get the no-connection notice, showMessage off and a weak
            // reference to the activity.
            if (firstLoad)
            {
                firstLoad = false;
            }
            else if (getContext() != null && getContext() instanceof BaseActivity2)
            {
                loyaltyRequest.notifyOnNoConnection = true;
                loyaltyRequest.showMessage = false;
                BaseActivity2 hostActivity = (BaseActivity2) getContext();
                loyaltyRequest.contextRef = new WeakReference<>(hostActivity);
            }
            AppUtil.getInstance().addToRequestQueue(loyaltyRequest, false);

        }
        catch (Exception exception)
        {
            AppUtil.reportException(exception);
        }
    }

    /**
     * Chooses the coordinate for the first load. With a fix it is saved and page 1 loaded only
     * when "update_location" reads "true"; without one, saved LAT/LNG or DEFAULT_LOCATION is used
     * and page 1 is always loaded.
     */
    public final void onConnected(Bundle bundle)
    {
        //是否有GPS權限
        if(PermissionHelper.hasLocationPermissions(getActivity()))
        {
            // getLastLocation may return null, which leads to the fallback branch below; updates
            // are requested at high accuracy with zero intervals.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setFastestInterval(0);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }

        if (updateLocation) {
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            encryptor.putString2("update_location", "false");
            if (encryptor.editor != null) {
                encryptor.editor.apply();
            }
        } else {
            AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            encryptor.putString2("update_location", "true");
            if (encryptor.editor != null) {
                encryptor.editor.apply();
            }
        }

        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
        // Reached whenever no fix is known: getLastLocation gave null, or permission is missing
        // and no earlier value was stored.
        if(null == lastLocation) {
            String lat = encryptor.getString("LAT", "");
            String lng = encryptor.getString("LNG", "");
            // If either value is missing both are replaced with DEFAULT_LOCATION and saved.
            if("".equals(lat) || "".equals(lng)) {
                Location defaultLocation = new Location("DEFAULT");
                defaultLocation.setLatitude(DEFAULT_LOCATION.latitude);
                defaultLocation.setLongitude(DEFAULT_LOCATION.longitude);
                lastLocation = defaultLocation;
                encryptor.putString2("LAT", String.valueOf(lastLocation.getLatitude()));
                encryptor.putString2("LNG", String.valueOf(lastLocation.getLongitude()));
                if (encryptor.editor != null) {
                    encryptor.editor.apply();
                }

            } else {
                Location defaultLocation = new Location("DEFAULT");
                defaultLocation.setLatitude(Double.valueOf(lat));
                defaultLocation.setLongitude(Double.valueOf(lng));
                lastLocation = defaultLocation;
            }
            // The empty string makes updateAddress reverse-geocode the coordinate.
            updateAddress(lastLocation, "");
            page = 0;
            loadStores(1, true, false);
            return;
        }

        // Example: updateLocation false means "true" was written above, so the fix becomes
        // LAT/LNG, "false" is saved and page 1 loads. updateLocation true means "false" was
        // written, so nothing more happens and the list keeps its rows.
        if("true".equals(encryptor.getString("update_location", ""))) {
            encryptor.putString2("update_location", "false");
            encryptor.putString2("LAT", String.valueOf(lastLocation.getLatitude()));
            encryptor.putString2("LNG", String.valueOf(lastLocation.getLongitude()));
            if (encryptor.editor != null) {
                encryptor.editor.apply();
            }
            updateAddress(lastLocation, "");
            page = 0;
            loadStores(1, true, false);
        }
    }

    /**
     * Reconnects immediately whenever the connection is suspended.
     */
    public final void onConnectionSuspended(int i)
    {
        googleApiClient.connect();
    }

    /**
     * Without a resolution a general connection error is shown; otherwise the resolution screen
     * starts with request code 9000.
     */
    public final void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (!connectionResult.hasResolution())
        {
            connectionResult.getErrorCode();
            AppUtil.showConnectionError();
        }
        else
        {
            try
            {
                connectionResult.startResolutionForResult(getActivity(), 9000);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 1 is the location picker: on RESULT_OK it shows the picked address, saves the
     * "lat"/"lng" strings as LAT/LNG and reloads page 1. Code 41 passes a RESULT_OK and its data
     * on to the host activity, which finishes. Other codes and result codes do nothing.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String address = data.getStringExtra("address");
                        // lat and lng come back as strings; they are parsed for the Location here
                        // and saved unparsed below.
                        double lat = Double.valueOf(data.getStringExtra("lat"));
                        double lng = Double.valueOf(data.getStringExtra("lng"));
                        // Defaults to false when the picker omits the extra, in which case the
                        // next connection can replace the picked coordinate with the device fix.
                        updateLocation = data.getBooleanExtra("update_location", false);
                        Location newLoc = new Location("newLocation");
                        newLoc.setLatitude(lat);
                        newLoc.setLongitude(lng);
                        updateAddress(newLoc, address);
                        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                        encryptor.putString2("LAT", data.getStringExtra("lat"));
                        encryptor.putString2("LNG", data.getStringExtra("lng"));
                        if (encryptor.editor != null) {
                            encryptor.editor.apply();
                        }
                        page = 0;
                        loadStores(page + 1, true, false);
                        break;
                }
                break;
            case 2:
                break;
            case 41:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        this.getActivity().setResult(Activity.RESULT_OK, data);
                        this.getActivity().finish();
                        break;
                }
                break;
        }
    }

    /**
     * viewId is used as the adapter position; a null row opens nothing.
     */
    public final void onItemClick(int viewId)
    {
        StoreRow store = adapter.getItem(viewId);
        if(null != store) {
            Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
            intent.putExtra("store", store);
            startActivityForResult(intent, 41);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
