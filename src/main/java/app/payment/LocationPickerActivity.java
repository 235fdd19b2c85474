/*
 * Lets the user choose a point on a Google map and returns its address text and coordinates to the
 * caller. onCreate wires the search box, confirm button and overlay views, then connects a
 * GoogleApiClient if Play services are available. onConnected asks for the map, and onMapReady
 * centres it on the intent's coordinates and installs camera listeners. Each time the camera comes
 * to rest, a ReverseGeocodeTask resolves the centre in the background into the shared addresses,
 * latitude and longitude fields, and a second later copies the address into the search box unless
 * the camera is moving again. Pressing Enter geocodes the typed text forward and moves the camera
 * there.
 */
package app.payment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

public class LocationPickerActivity extends BaseActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback {
    private List<StoreRow> storeRows = new ArrayList<>();
    GoogleMap map;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LatLng cameraCenter;
    private boolean clientStarted;
    EditText searchField;
    private BottomButtonBar confirmButton;
    TextView hintView;
    ImageView centerPin;
    /**
     * Coordinates returned on confirm. They are written by the forward search, by onMapReady from
     * the intent, and by reverse lookups, and stay 0 until one of these runs.
     */
    double latitude, longitude;

    private Geocoder geocoder;
    private List<Address> addresses;
    private ReverseGeocodeTask geocodeTask;
    /**
     * True from starting a reverse lookup until its onPostExecute. While set, camera-idle events
     * start no new lookup, so a centre reached in the meantime is skipped rather than queued.
     */
    private boolean geocoding = false;
    private LatLng initialLatLng;
    private LinearLayout addressBar;
    private int count = 50;
    private int page = 1;
    private int distance = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.style.AppTheme_Provider_Default;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_map_picker);

        setupToolbar();
        setToolbarTitle("選擇定位點");

        storeRows.clear();

        this.hintView = (TextView)this.findViewById(R.id.map_pin_hint_textview);
        this.searchField = (EditText)this.findViewById(R.id.earch_locations_input);
        this.addressBar = (LinearLayout)this.findViewById(R.id.location_label_layout);
        this.confirmButton = (BottomButtonBar)this.findViewById(R.id.map_select_confirm_button);
        this.centerPin = (ImageView)this.findViewById(R.id.map_center_pin);

        final Activity activity = this;

        this.searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter key-down is consumed even when the keyword is empty or the map is not
                // ready, so nothing else handles it; every other key returns false and reaches the
                // field normally.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    String keyword = searchField.getText().toString();
                    if(keyword != null && !keyword.equals("")) {
                        // Until onMapReady has run, map is null and Enter does nothing.
                        if(map != null) {
                            // The lookup runs off the UI thread and its result is applied when it
                            // arrives. An IOException is only printed.
                            new AsyncTask<String, Void, List<Address>>() {
                                private boolean failed;

                                @Override
                                protected List<Address> doInBackground(String... keywords) {
                                    try {
                                        Geocoder geocoder = new Geocoder(activity);
                                        // Asks for at most one match, and only that first result
                                        // is used below.
                                        return geocoder.getFromLocationName(keywords[0], 1);
                                    } catch (IOException ioException) {

                                        ioException.printStackTrace();

                                        // failed makes onPostExecute return at once, leaving the
                                        // hint and pin as they are.
                                        failed = true;
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(List<Address> searchResult) {
                                    if(failed) {
                                        return;
                                    }
                                    // An empty result leaves the camera and latitude/longitude
                                    // unchanged but still swaps the hint for the pin.
                                    if(searchResult != null && searchResult.size() > 0) {
                                        Address nearestAddress = searchResult.get(0);
                                        LatLng latLng = new LatLng(nearestAddress.getLatitude(), nearestAddress.getLongitude());
                                        // Zoom 17 matches the initial view. When the animation
                                        // settles, the idle listener, if installed,
                                        // reverse-geocodes the new centre and may replace the
                                        // typed text with the looked-up address.
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                                        latitude = latLng.latitude;
                                        longitude = latLng.longitude;
                                    }

                                    hintView.setVisibility(View.GONE);
                                    centerPin.setVisibility(View.VISIBLE);
                                }
                            }.execute(keyword);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires when run() sets a looked-up address, so a found address enables
                // confirm as well.
                if(searchField.getText().length() > 0) {
                    confirmButton.enable();
                } else {
                    confirmButton.disable();
                }
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // The box text may be typed or looked up. Coordinates go out as String.valueOf of
                // a double, so 1.5 becomes "1.5", and the caller receives RESULT_OK.
                result.putExtra("address", searchField.getText().toString());
                result.putExtra("lat", String.valueOf(latitude));
                result.putExtra("lng", String.valueOf(longitude));
                result.putExtra("update_location", true);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });

        final int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext());

        if(availability != ConnectionResult.SUCCESS) {
            // Request code 10 is passed to the error dialog. In this branch no client connects and
            // map stays null, so Enter does nothing and confirm returns "0.0" for both
            // coordinates.
            Dialog availabilityDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, availability, 10);
            availabilityDialog.show();
        } else {
            this.locationRequest = LocationRequest.create();
            this.locationRequest.setInterval(1000);
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            this.locationRequest.setFastestInterval(1000);

            this.apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Connection is asynchronous, and map setup continues in onConnected. A failed
            // connection reaches the empty onConnectionFailed and leaves the map unset.
            this.apiClient.connect();
            clientStarted = true;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        FragmentManager fragmentManager = this.getFragmentManager();
        // Uses the framework FragmentManager, so the layout's map must be a framework MapFragment.
        // If it is not found, no onMapReady call follows.
        MapFragment mapFragment = (MapFragment)fragmentManager.findFragmentById(R.id.edit_provider_map_fragment);
        if(mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        // apiClient is null when Play services were unavailable, hence the check.
        if(apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Either fine or coarse permission suffices. With neither, the method returns after
        // storing map: forward search still moves the camera, but there is no initial centring,
        // idle listener or reverse lookup, and latitude/longitude stay 0 until a search sets them.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.getUiSettings().setRotateGesturesEnabled(true);
        this.map.getUiSettings().setZoomGesturesEnabled(true);
        // Missing extras default to 0, which centres the map on 0,0.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        this.initialLatLng = new LatLng(latitude, longitude);
        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, 17));

        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Read by run() to drop a finished lookup's address while the user is dragging the
                // map again.
                cameraMoving = true;
            }
        });

        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // While a lookup runs, the hint shows and the pin hides. run() reverses this once
                // an address arrives.
                hintView.setVisibility(View.VISIBLE);
                centerPin.setVisibility(View.GONE);
                cameraCenter = map.getCameraPosition().target;
                cameraMoving = false;

                addressBar.setVisibility(View.VISIBLE);

                try {
                    if(!geocoding) {
                        geocoding = true;

                        if(geocodeTask != null) {
                            geocodeTask.cancel(true);
                            geocodeTask=  null;
                        }

                        geocodeTask = new ReverseGeocodeTask(cameraCenter.latitude, cameraCenter.longitude, false);
                        // The params are unused; the coordinates come from the constructor.
                        geocodeTask.execute(new String[0]);
                    }
                } catch (Exception e) {
                    // Any exception while starting the task clears geocoding so later idle events
                    // can try again.
                    e.printStackTrace();
                    geocoding = false;
                }

            }
        });
        // Clears any map click listener, so taps do not change the chosen point.
        this.map.setOnMapClickListener(null);
    }

    private boolean cameraMoving = false;

    /**
     * Runs one reverse lookup. doInBackground fills the outer addresses, latitude and longitude
     * fields. onPostExecute runs on the UI thread, clears geocoding and posts this task as a
     * Runnable one second later on a Handler bound to that thread, where run() shows the address.
     * x holds latitude and y longitude. If keepPin were true, the hint would stay visible after
     * the address arrives; the one construction shown passes false.
     */
    final class ReverseGeocodeTask extends AsyncTask implements Runnable {
        private double x, y;
        private boolean keepPin;

        public ReverseGeocodeTask(double latitude, double longitude, boolean keepPin) {
            this.x = latitude;
            this.y = longitude;
            this.keepPin = keepPin;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return lookupAddress();
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                geocoding = false;
                (new Handler()).postDelayed(this, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Results go into the shared `addresses` field, not the task's return value; run() reads
         * them from there. Any failure is reported and clears `addresses`.
         */
        private String lookupAddress() {
            try {
                // Locale.TAIWAN sets the language of the returned address lines, and at most one
                // result is requested.
                geocoder = new Geocoder(LocationPickerActivity.this, Locale.TAIWAN);

                addresses = geocoder.getFromLocation(x, y, 1);
                String addressString = null;
                if (addresses != null && addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).getAddressLine(0) != null) {
                    addressString = addresses.get(0).getAddressLine(0);
                    // The found address line is geocoded forward by
                    // ImageRequestManager.resolveAddress. If that yields a place, its coordinates
                    // are kept, so the returned point is the address's own location rather than
                    // the camera centre; otherwise the centre is used. When no address line is
                    // found, latitude and longitude keep their earlier values.
                    Address resolved = ImageRequestManager.resolveAddress(LocationPickerActivity.this, addressString);
                    if (resolved != null) {
                        latitude = resolved.getLatitude();
                        longitude = resolved.getLongitude();
                    } else {
                        latitude = x;
                        longitude = y;
                    }
                }
            } catch (Exception e) {
                // Clearing addresses makes run() show nothing for this lookup. latitude and
                // longitude are not reset.
                addresses = null;
                AppUtil.reportException(e);
            }

            return null;
        }

        @Override
        public final void run() {
            // If the user started moving the camera during the one-second delay, this result is
            // dropped, and the next idle event starts a fresh lookup.
            if(!cameraMoving) {
                if(addresses != null && addresses.size() > 0) {
                    // Setting the text fires the search field's watcher, which enables confirm.
                    searchField.setText(addresses.get(0).getAddressLine(0));
                    if(!keepPin) {
                        hintView.setVisibility(View.GONE);
                        centerPin.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }
}
