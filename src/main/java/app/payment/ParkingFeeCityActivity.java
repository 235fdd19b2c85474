/*
 * Lets the user pick a parking-fee city from a vertical list of logo rows and sends each choice to
 * one of three flows: a barcode scanner gated by camera permission, an info screen, or a server
 * lookup of the government list. Taps arrive in onResult. Codes that need the scanner first store
 * a target in cityCode and then ask permissionHelper to run permissionCallback, which reads
 * cityCode, so the field must be set before that call. loadGovList fetches the list, parses it on
 * a worker thread, and either stores rows and opens ParkingFeeActivity or, for code 9, chooses
 * between the scanner and an info page. Results from the scanner and from ParkingFeeActivity come
 * back through onActivityResult, which passes a dashboard direction upward and closes this screen.
 */
package app.payment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ParkingFeeGovRow;

/**
 * Implements ResultListener so that row taps can be delivered to onResult with the tapped entry
 * and its code.
 */
public class ParkingFeeCityActivity extends BaseActivity implements ResultListener {

    private GridAdapter govAdapter;
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * Guards the one-time global layout handler so its body runs only on the first layout pass,
     * even if another pass is already queued.
     */
    private boolean layoutDone = false;
    /**
     * Built once in onCreate with request code 336, the code that onRequestPermissionsResult
     * compares against before forwarding grant results.
     */
    PermissionProcess permissionHelper;
    /**
     * Each entry pairs a logo drawable with the code that onResult switches on; list order sets
     * display order, not the code.
     */
    private ArrayList<IconEntryWithCode> items = new ArrayList<IconEntryWithCode>();
    // Selects the city the barcode scanner is opened for once camera permission is granted
    int cityCode;

    /**
     * Sets up the toolbar, then the list and adapter, then the camera permission helper; the
     * helper is built after rootLayout is looked up because it receives that view as its anchor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_fee_select_city);
        setToolbarTitle("停車費");
        initToolbar();

        rootLayout = (LinearLayout) findViewById(R.id.rootView);
        recyclerView = (RecyclerView) findViewById(R.id.parkingFeeCityRecyclerView);

        // A vertical LinearLayoutManager lays the logos out as a single column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Codes run from 1 to 15 with no gaps, but code 15 is added third, so the third row on
        // screen triggers case 15 in onResult.
        items.add(new IconEntryWithCode(R.drawable.ic_carpark_search_logo, 1));
        items.add(new IconEntryWithCode(R.drawable.ic_taipei_logo, 2));
        items.add(new IconEntryWithCode(R.drawable.ic_taipei_parking_logo, 15));
        items.add(new IconEntryWithCode(R.drawable.ic_newtaipei_logo, 3));
        items.add(new IconEntryWithCode(R.drawable.ic_keelung_logo, 4));
        items.add(new IconEntryWithCode(R.drawable.ic_taoyuan_logo, 5));
        items.add(new IconEntryWithCode(R.drawable.ic_hsinchu_city_logo, 6));
        items.add(new IconEntryWithCode(R.drawable.ic_hsinchu_county_logo, 7));
        items.add(new IconEntryWithCode(R.drawable.ic_miaoli_logo, 8));
        items.add(new IconEntryWithCode(R.drawable.ic_taichung_logo, 9));
        items.add(new IconEntryWithCode(R.drawable.ic_chiayi_logo, 10));
        items.add(new IconEntryWithCode(R.drawable.ic_tainan_logo, 11));
        items.add(new IconEntryWithCode(R.drawable.ic_kaohsiung_logo, 12));
        items.add(new IconEntryWithCode(R.drawable.ic_yilan_logo, 13));
        items.add(new IconEntryWithCode(R.drawable.ic_hualien_logo, 14));

        govAdapter = new GridAdapter(this, this, items);
        recyclerView.setAdapter(govAdapter);

        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener can fire on every layout pass; the flag together with the removal
                // below makes the body run only once.
                if (!layoutDone) {
                    layoutDone = true;
                    // removeOnGlobalLayoutListener exists only from API 16; older devices need the
                    // deprecated removeGlobalOnLayoutListener, which does the same job.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    Rect mPointerOffset = new Rect();
                    recyclerView.getGlobalVisibleRect(mPointerOffset);
                }
            }
        });

        // A new activity instance starts with this field null, so the helper is built on each
        // onCreate; the check only prevents a second build on the same instance.
        if (permissionHelper == null) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};

            PermissionProcess.Builder builder = new PermissionProcess.Builder();
            builder.process.setPermissions(permissions);
            // permissionCallback is set by a field initializer, so it already holds its value when
            // onCreate runs, even though it is declared further down the class.
            builder.process.setAction(permissionCallback);
            builder.process.setActivity(this);
            String[] permissionKeys = new String[]{"per_camera"};
            builder.process.setMessageKeys(permissionKeys);
            // Request code for the camera permission prompt; onRequestPermissionsResult checks
            // incoming codes against the helper's getRequestCode before forwarding.
            builder.process.setRequestCode(336);
            builder.process.setAnchorView(rootLayout);

            // The five string resources cover the rationale, go-to-settings, request, denied and
            // granted cases of the camera permission flow.
            builder.process.rationaleMessageRes = R.string.permission_rationale_camera;
            builder.process.settingsMessageRes = R.string.permission_denied_will_always_camera;
            builder.process.requestMessageRes = R.string.permission_request_camera;
            builder.process.deniedMessageRes = R.string.permission_denied_camera;
            builder.process.grantedMessageRes = R.string.permission_granted_camera;

            permissionHelper = builder.build();
        }

        PaymentVerifier.trackScreen(this, R.string.gaScreenParkingFeeSelectGov);
    }

    /**
     * Maps a tapped row's code to an action. Codes 1 and 9 go through loadGovList; 10, 13 and 15
     * open ParkingFeeInfoActivity; every other code from 2 to 14 stores a scanner target in
     * cityCode and hands off to the helper, whose action is permissionCallback. The stored value
     * differs from the row code: row code 2 sets cityCode 5, which permissionCallback turns into
     * city taipei under switch key C24. Codes outside 1 to 15 match no case and do nothing.
     */
    @Override
    public void onResult(IconEntryWithCode code) {
        Intent intent;
        switch (code.code) {
            case 1:
                loadGovList(1);
                break;
            // cityCode must be assigned before runIfGrantedSilently because permissionCallback
            // reads it when it runs.
            case 2:
                cityCode = 5;
                permissionHelper.runIfGrantedSilently();
                break;
            case 3:
                cityCode = 8;
                permissionHelper.runIfGrantedSilently();
                break;
            case 4:
                cityCode = 7;
                permissionHelper.runIfGrantedSilently();
                break;
            case 5:
                cityCode = 19;
                permissionHelper.runIfGrantedSilently();
                break;
            case 6:
                cityCode = 32;
                permissionHelper.runIfGrantedSilently();
                break;
            case 7:
                cityCode = 33;
                permissionHelper.runIfGrantedSilently();
                break;
            case 8:
                cityCode = 29;
                permissionHelper.runIfGrantedSilently();
                break;
            case 9:
                loadGovList(9);
                break;
            // Codes 10 and 13 open the info screen with no extra, unlike code 15 below.
            case 10:
                intent = new Intent(this, ParkingFeeInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case 11:
                cityCode = 31;
                permissionHelper.runIfGrantedSilently();
                break;
            case 12:
                cityCode = 11;
                permissionHelper.runIfGrantedSilently();
                break;
            case 13:
                intent = new Intent(this, ParkingFeeInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case 14:
                cityCode = 16;
                permissionHelper.runIfGrantedSilently();
                break;
            // Only this branch adds parking_fee_item, set to STREET_PARKING_TAIPEI, to the info
            // screen intent.
            case 15:
                intent = new Intent(this, ParkingFeeInfoActivity.class);
                intent.putExtra("parking_fee_item", "STREET_PARKING_TAIPEI");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
        }
    }

    /**
     * Requests the government list and handles it according to the city. For any city other than 9
     * (onResult passes 1), it replaces the stored rows and opens ParkingFeeActivity with request
     * code 224. For city 9 it only checks whether a row has gov_source taichung, which sends the
     * user to the scanner, and otherwise opens the info page. When the request or listener fails,
     * city 9 falls back to openPiInfoPage and other cities get an error dialog; inside the worker
     * thread only city 9 gets a fallback screen.
     */
    private void loadGovList(int city) {
        try {
            showLoading();
            JSONObject postData = new JSONObject();
            // The body carries only a placeholder field with an empty value; no city is sent, so
            // the city only changes how the response is handled.
            postData.put("fake_input", "");

            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/data/get-gov-list"), postData, response -> {
                // Parsing and repository writes run on a newly started thread instead of the
                // thread that delivered the response; city and response are captured as
                // effectively final values.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The payload is nested: the response field holds a JSON string that
                            // is parsed a second time to reach result and gov_list.
                            JSONObject wrapper = new JSONObject(response.getString("response"));
                            // A non-success result is turned into a JSONException carrying the
                            // wrapper printed with four-space indentation, so it lands in the
                            // catch below, which reports it and, for city 9, opens the info page.
                            if (!"success".equals(wrapper.getString("result"))) {
                                throw new JSONException(wrapper.toString(4));
                            } else if ("success".equals(wrapper.getString("result"))) {
                                // If gov_list is absent, nothing is opened and the worker goes
                                // straight to onFinish.
                                if (wrapper.has("gov_list")) {
                                    JSONArray rows = wrapper.getJSONArray("gov_list");
                                    ArrayList<ParkingFeeGovRow> govList = new ArrayList<ParkingFeeGovRow>();

                                    // For city 9 nothing is stored; the list only decides whether
                                    // the scanner flow is offered.
                                    if (city == 9) {

                                        boolean transferable = false;
                                        // Rows without gov_source are skipped, and the scan stops
                                        // at the first taichung match; sources of taipei, missing
                                        // and taichung set transferable on the third row.
                                        for (int i = 0; i < rows.length(); i++) {
                                            JSONObject row = rows.getJSONObject(i);
                                            ParkingFeeGovRow govRow = new ParkingFeeGovRow();
                                            if(!row.has("gov_source")) continue;
                                            if(row.getString("gov_source").equals("taichung")) {
                                                transferable = true;
                                                break;
                                            }
                                        }

                                        // cityCode 6 maps to city taichung under switch key C31 in
                                        // permissionCallback.
                                        if (transferable) {
                                            cityCode = 6;
                                            permissionHelper.runIfGrantedSilently();
                                        } else {
                                            openPiInfoPage();
                                        }
                                    } else {
                                        // Each row that has gov_source must also carry the other
                                        // five string fields, because getString throws
                                        // JSONException on a missing key; the whole response then
                                        // goes to the catch path before anything is deleted or
                                        // saved.
                                        for (int i = 0; i < rows.length(); i++) {
                                            JSONObject row = rows.getJSONObject(i);
                                            ParkingFeeGovRow govRow = new ParkingFeeGovRow();
                                            if(!row.has("gov_source")) continue;
                                            govRow.setSource(row.getString("gov_source"));
                                            govRow.setType(row.getString("gov_exchange_way"));
                                            govRow.setBillName(row.getString("gov_bill_name"));
                                            govRow.setChineseName(row.getString("gov_name"));
                                            govRow.setUserId(row.getString("user_id"));
                                            govRow.setVehicleQueryFunction(row.getString("vehicle_query_function"));
                                            govList.add(govRow);
                                        }
            
                                        // deleteAll runs first so that rows from an earlier
                                        // response are cleared before the new list is saved; both
                                        // calls come after the loop, so a parse failure leaves the
                                        // previous rows in place.
                                        ParkingFeeGovRepository.getInstance().deleteAll();
            
                                        ParkingFeeGovRepository.getInstance().saveRows(govList);
                                        // Request code 224 routes ParkingFeeActivity's result into
                                        // onActivityResult.
                                        Intent intent = new Intent(ParkingFeeCityActivity.this, ParkingFeeActivity.class);
                                        startActivityForResult(intent, 224);
                                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                                    }
                                }
                            } else if (city == 1) {
                                Intent intent = new Intent(ParkingFeeCityActivity.this, ParkingFeeActivity.class);
                                startActivityForResult(intent, 224);
                                ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            } else if (city == 9) {
                                openPiInfoPage();
                            }
                            // Reached after any navigation on the success path; the catch below
                            // also calls onFinish, so every response that reaches the worker ends
                            // with onFinish after the showLoading call at the start.
                            ParkingFeeCityActivity.this.onFinish();
                        }
                        catch (Exception e) {
                            // Inside the worker only city 9 gets a fallback screen; other cities
                            // get just onFinish and the exception report, with no dialog.
                            if (city == 9) {
                                openPiInfoPage();
                            }
                            ParkingFeeCityActivity.this.onFinish();
                            AppUtil.reportException(e);
                        }
                    }
                }).start();

            }, error -> {
                // The error listener calls onFinish first; then city 9 falls back to the info page
                // and other cities get a dialog asking the user to try again.
                ParkingFeeCityActivity.this.onFinish();
                if (city == 9) {
                    openPiInfoPage();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(ParkingFeeCityActivity.this, "資料處理發生錯誤，請重新操作。");
                    confirmDialog.show();
                }
                AppUtil.reportException(error);
            });

            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            // Catches failures while building or queueing the request, such as JSONObject.put,
            // with the same split as the error listener: the info page for city 9, a dialog for
            // the rest.
            if (city == 9) {
                openPiInfoPage();
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(ParkingFeeCityActivity.this, "資料處理發生錯誤，請重新操作。");
                confirmDialog.show();
            }
            AppUtil.reportException(e);
        }
    }

    /**
     * Opens TermsActivity with show_pi set and a fixed document address in connect_url; city 9
     * lands here whenever the list can't be used or has no taichung entry.
     */
    void openPiInfoPage() {
        Intent intent = new Intent(this, TermsActivity.class);
        intent.putExtra("show_pi", true);
        String url = "https://docs.payment.example/app_service_doc/taichung-parking-fee-jan-2019.html";

        intent.putExtra("connect_url", url);
        startActivity(intent);
    }

    /**
     * Handles results from the scanner (220) and from ParkingFeeActivity (224); case 220 has no
     * break, so both codes share one path, and resultCode is not checked. When the returned extras
     * carry a non-empty dashboard_direction, this activity returns RESULT_OK with
     * dashboard_direction set to payment_setting, whatever value arrived, copies the binding-car,
     * vehicle number and vehicle type extras, and finishes. A null intent or a missing or empty
     * direction leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 220:

            case 224:
                if (data == null) {
                    break;
                }
                String dashboardDirection = data.getExtras().getString("dashboard_direction");

                if (dashboardDirection == null || "".equals(dashboardDirection)) {
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("dashboard_direction", "payment_setting");
                    intent.putExtra("direction_to_binding_car", data.getExtras().getString("direction_to_binding_car"));
                    intent.putExtra("vehicle_no", data.getExtras().getString("vehicle_no"));
                    intent.putExtra("vehicle_type", data.getExtras().getString("vehicle_type"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    // Opens the barcode scanner for the selected city once camera permission is granted
    private Task2 permissionCallback = new Task2() {
        // This is the action handed to the permission helper. It opens PaymentScanActivity in
        // barcode format for the city held in cityCode, each city behind its own switch key. When
        // ImageTransformer.isSwitchEnabled returns true, the scanner starts with request code 220;
        // otherwise openServiceDoc is called with the same key. A cityCode with no case, such as
        // the initial 0, does nothing.
        @Override
        public void run() {
            Intent intent = new Intent(ParkingFeeCityActivity.this, PaymentScanActivity.class);
            intent.putExtra("format", "barcode");
            // The keys run from C24 to C34, one per city; for example, cityCode 19 uses C27 and
            // sends city taoyuan.
            switch (cityCode) {
                case 8:
                    if (ImageTransformer.isSwitchEnabled("C25")) {
                        intent.putExtra("city", "new_taipei");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C25");
                    }
                    break;
                case 19:
                    if (ImageTransformer.isSwitchEnabled("C27")) {
                        intent.putExtra("city", "taoyuan");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C27");
                    }
                    break;
                case 32:
                    if (ImageTransformer.isSwitchEnabled("C28")) {
                        intent.putExtra("city", "hsinchu_city");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C28");
                    }
                    break;
                case 33:
                    if (ImageTransformer.isSwitchEnabled("C29")) {
                        intent.putExtra("city", "hsinchu_county");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C29");
                    }
                    break;
                case 29:
                    if (ImageTransformer.isSwitchEnabled("C30")) {
                        intent.putExtra("city", "miaoli");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C30");
                    }
                    break;
                case 31:
                    if (ImageTransformer.isSwitchEnabled("C32")) {
                        intent.putExtra("city", "tainan");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C32");
                    }
                    break;
                case 6:
                    if (ImageTransformer.isSwitchEnabled("C31")) {
                        intent.putExtra("city", "taichung");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C31");
                    }
                    break;
                case 5:
                    if (ImageTransformer.isSwitchEnabled("C24")) {
                        intent.putExtra("city", "taipei");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C24");
                    }
                    break;
                case 7:
                    if (ImageTransformer.isSwitchEnabled("C26")) {
                        intent.putExtra("city", "keelung");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C26");
                    }
                    break;
                case 11:
                    if (ImageTransformer.isSwitchEnabled("C33")) {
                        intent.putExtra("city", "kaohsiung");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C33");
                    }
                    break;
                case 16:
                    if (ImageTransformer.isSwitchEnabled("C34")) {
                        intent.putExtra("city", "hualien");
                        startActivityForResult(intent, 220);
                        ParkingFeeCityActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        ImageTransformer.openServiceDoc(ParkingFeeCityActivity.this, "C34");
                    }
                    break;
            }
        }
    };

    /**
     * Forwards grant results to the helper only when the request code matches its own, so other
     * permission requests on this activity are ignored here; the null check returns early if the
     * helper has not been built yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper == null)
            return;
        if (permissionHelper.getRequestCode() == requestCode) {
            permissionHelper.onRequestPermissionsResult(grantResults);
        }
    }
}
