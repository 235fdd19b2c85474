/*
 * Lets the user view one vehicle's binding records, request that all of them be bound, or remove
 * the vehicle, with a second mode for a street-parking vehicle whose records come from a separate
 * store. onCreate reads the intent extras, picks the mode and wires one list adapter and the two
 * buttons. onResume registers a local broadcast receiver and reloads the rows; each broadcast it
 * receives reruns onResume. The bind button marks rows locally, asks for consent and sends one
 * request, and linkResponseListener stores the server's rows and reports the result. The bind
 * click must run before that response arrives, because the response reads rowsNeedUpdate, which
 * the click fills.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ParkingFeeBindingStatus;
import tw.com.quavazo.android.pi.rows.StreetVehicleRow;
import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;
import app.ErrorCodeHelper;

/**
 * Implements the adapters' callbacks so a row action can reload the list (refresh, onUnbindFailed)
 * or close the page (onUnbindSucceeded).
 */
public class VehicleSettingActivity extends BaseActivity implements VehicleBindingAdapter.RefreshCallback, StreetVehicleAdapter.UnbindCallback {

    private ScrollView scrollView;
    private ListView bindListView;
    private LinearLayout bindLayout,linkListLayout;
    private BottomButtonBar bindButton;
    BottomButtonBar unbindButton;
    VehicleBindingAdapter rowAdapter;
    private StreetVehicleAdapter streetAdapter;
    private StatusReceiver statusReceiver;
    VehicleRow vehicleRow;
    String vehicleType;
    String vehicleNo;
    private TextView feeLabel;
    /**
     * Holds the "parking_fee_item" extra; only the value "STREET_PARKING_TAIPEI" selects street
     * mode, and null or any other value selects the binding mode.
     */
    private String parkingFeeItem;
    /**
     * Compared as a string with "true", so any other value, or no extra at all, shows no
     * completion dialog.
     */
    private String showBindOkMsg;

    private TextView vehicleTypeText;
    TextView vehicleNoText;
    private TextView streetVehicleNoText;

    /**
     * Binding-mode rows; loadRows replaces this reference with the repository's list, and
     * updateButtons reads it.
     */
    private CopyOnWriteArrayList<VehicleBindingStatusRow> bindingRows;
    private CopyOnWriteArrayList<StreetVehicleRow> streetRows;
    /**
     * Rebuilt on each bind click from every stored binding, with the rows that need updating
     * already marked as "AL".
     */
    CopyOnWriteArrayList<VehicleBindingStatusRow> rowsToBind;
    /**
     * Filled by the bind click and read later by linkResponseListener to choose which returned
     * links to report.
     */
    CopyOnWriteArrayList<VehicleBindingStatusRow> rowsNeedUpdate;



    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        this.themeResId = R.style.AppBaseTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_setting);

        setPageTitle("車號設定");

        initViews();

        this.bindingRows = new CopyOnWriteArrayList<>();
        this.streetRows = new CopyOnWriteArrayList<>();
        this.parkingFeeItem  = getIntent().getStringExtra("parking_fee_item");
        this.showBindOkMsg = getIntent().getStringExtra("is_show_bind_okmsg");
        this.vehicleTypeText = (TextView) findViewById(R.id.vehicle_type_text);
        this.vehicleNoText = (TextView) findViewById(R.id.vehicle_no_text);
        this.streetVehicleNoText = (TextView) findViewById(R.id.bind_center_car_no);

        // Street mode takes the plate and type from "car_no" and "car_type" and hides the fee
        // label. A "C" type shows one label, and any other value shows the other.
        if ( parkingFeeItem != null ) {
            if ( parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
                setPageTitle("北市公有停車費");
                this.vehicleNo =  getIntent().getStringExtra("car_no");
                this.vehicleType = getIntent().getStringExtra("car_type");
                this.vehicleNoText.setText(this.vehicleNo);
                if ( this.vehicleType.equals("C")) {
                    this.vehicleTypeText.setText("汽車");
                }
                else {
                    this.vehicleTypeText.setText("機車");
                }
                this.streetVehicleNoText.setText(this.vehicleNo);
                this.feeLabel = (TextView) findViewById(R.id.label_fee) ;
                this.feeLabel.setVisibility(View.GONE);
            }
        }

        // This condition is the complement of the street check above, so exactly one way of
        // filling vehicleNo and vehicleType runs.
        if ( parkingFeeItem == null || !parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {

            this.vehicleNo = getIntent().getStringExtra("vehicle_no");
            this.vehicleType = getIntent().getStringExtra("vehicle_type");
            // May return null; every later use of vehicleRow is guarded, and the text views then
            // keep their layout text.
            this.vehicleRow =  VehicleRowStore.getInstance().getVehicle(vehicleType, vehicleNo);
            if ( vehicleRow != null ) {
                vehicleTypeText.setText(vehicleRow.getVehicleTypeText());
            }
            if ( vehicleRow != null ) {
                vehicleNoText.setText(vehicleRow.getVehicleNo());
            }
            if ( vehicleRow != null ) {
                this.streetVehicleNoText.setText(vehicleRow.getVehicleNo());
            }


        }

        this.scrollView = (ScrollView) findViewById(R.id.scrollview);
        this.linkListLayout = (LinearLayout) findViewById(R.id.fee_list_layout) ;
        this.bindListView = (ListView) findViewById(R.id.vehicle_list);

        // Street mode gets a StreetVehicleAdapter; every other case, null included, gets a
        // VehicleBindingAdapter. Both start on empty lists that loadRows replaces.
        if (parkingFeeItem != null) {
            if (parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {

                this.streetAdapter = new StreetVehicleAdapter(this, VehicleSettingActivity.this, this.streetRows);
                this.streetAdapter.callback = this;
                this.bindListView.setAdapter(this.streetAdapter);
            }
            else {

                this.rowAdapter = new VehicleBindingAdapter(this, VehicleSettingActivity.this, this.bindingRows);
                this.rowAdapter.callback = this;
                this.bindListView.setAdapter(this.rowAdapter);
            }
        }
        else {

            this.rowAdapter = new VehicleBindingAdapter(this, VehicleSettingActivity.this, this.bindingRows);
            this.rowAdapter.callback = this;
            this.bindListView.setAdapter(this.rowAdapter);
        }



        this.bindButton = (BottomButtonBar) findViewById(R.id.bind_button);
        this.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the network before anything else, so without a connection no row is
                // marked and no dialog beyond the notice appears.
                if ( !AppUtil.getInstance().isNetworkAvailable() ) {
                    ConfirmDialog noNetworkDialog = new ConfirmDialog(VehicleSettingActivity.this, R.string.network_not_ready);
                    noNetworkDialog.show();
                    return;
                }

                // New lists on each click, so marks and picks from an earlier click do not carry
                // over.
                rowsToBind = new CopyOnWriteArrayList<>();
                rowsNeedUpdate = new CopyOnWriteArrayList<>();
                if ( vehicleRow != null) {
                    // needUpdate() picks the rows to send. The second loop then sets both the
                    // status text and the status to "AL" on those rows. Rows whose govSource is
                    // "taichung" get their own text setter.
                    CopyOnWriteArrayList<VehicleBindingStatusRow> bindingRows = VehicleBindingRepository.getInstance().queryBindings(vehicleRow.getVehicleNo(), vehicleRow.getVehicleType());
                    for (VehicleBindingStatusRow row : bindingRows) {
                        if (row.needUpdate()) {
                            rowsNeedUpdate.add(row);
                        }
                    }

                    for (VehicleBindingStatusRow row : bindingRows) {
                        if (rowsNeedUpdate.contains(row)) {
                            if (!row.getGovSource().equals("taichung")) {
                                row.setStatusText(VehicleSettingActivity.this, "AL");
                            } else {
                                row.setStatusTextForTaichung(VehicleSettingActivity.this, "AL");
                            }
                            row.setStatus("AL");
                        }
                        rowsToBind.add(row);
                    }
                    // Shows the marked rows at once, before the user has agreed; cancelling the
                    // dialog replaces them again.
                    rowAdapter.rows = rowsToBind;
                    rowAdapter.notifyDataSetChanged();
                }
                // With nothing to update, no dialog or request follows. When vehicleRow is null
                // this list stays empty, so the click does nothing further.
                if ( rowsNeedUpdate.size() == 0 ) {
                    return;
                }

                // Joins the authority names with commas, e.g. two rows give "A,B" and one row
                // gives "A".
                String govNames = "";
                for (VehicleBindingStatusRow row : rowsNeedUpdate) {
                    if ( govNames.length() > 0 ) {
                        govNames += ",";
                    }
                    govNames += row.getGovSourceChineseName();
                }

                String vehicleTypeText = "";
                if ( vehicleRow != null ) {
                    vehicleTypeText =  vehicleRow.getVehicleTypeText();
                }

                final MessageDialog dialog = new MessageDialog(VehicleSettingActivity.this, getResources().getString(R.string.binding_all_tip_message, vehicleTypeText, vehicleNoText.getText().toString(), govNames));
                AppUtil.getInstance();
                dialog.confirmButton.setText("同意");
                AppUtil.getInstance();
                dialog.cancelButton.setText("不同意");
                dialog.listener = new BaseDialog.BaseDialogCallback() {
                    @Override
                    public void onCancel2() {
                        // On refusal, re-queries the repository and shows that list in place of
                        // the marked one. With no vehicleRow the adapter gets null.
                        CopyOnWriteArrayList<VehicleBindingStatusRow> bindingRows = null;
                        if ( vehicleRow != null) {
                             bindingRows = VehicleBindingRepository.getInstance().queryBindings(vehicleRow.getVehicleNo(), vehicleRow.getVehicleType());
                        }
                        rowAdapter.rows = bindingRows;
                        rowAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        try {
                            // The body carries only vehicle_no and vehicle_type, and only when
                            // vehicleRow exists; otherwise an empty object is sent.
                            JSONObject jsonObject = new JSONObject();
                            if ( vehicleRow != null ) {
                                jsonObject.put("vehicle_no", vehicleRow.getVehicleNo());
                                jsonObject.put("vehicle_type", vehicleRow.getVehicleType());
                            }
                            String url = AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/link/bindall");
                            ApiRequest2 req = new ApiRequest2(url, jsonObject, linkResponseListener, errorListener);
                            // The request holds the activity through a WeakReference, so a queued
                            // request does not keep the page reachable after it closes.
                            req.contextRef = new WeakReference<Context>(VehicleSettingActivity.this);
                            AppUtil.getInstance().addToRequestQueue(req, false);

                        }
                        catch (Exception ex) {
                            AppUtil.reportException(ex);
                        }
                    }
                };

                dialog.show();
            }
        });

        this.bindLayout = (LinearLayout) findViewById(R.id.unbind_layout);

        this.unbindButton = (BottomButtonBar) findViewById(R.id.unbind_button);
        this.unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( !AppUtil.getInstance().isNetworkAvailable() ) {
                    ConfirmDialog noNetworkDialog = new ConfirmDialog(VehicleSettingActivity.this, R.string.network_not_ready);
                    noNetworkDialog.show();
                    return;
                }

                // Removal needs two confirmations. This dialog is first, and its confirm opens a
                // second dialog whose confirm runs VehicleDeleter.
                MessageDialog confirmDialog = new MessageDialog(VehicleSettingActivity.this, "移除車號後將無法自動復原\n是否確定刪除此車號");
                confirmDialog.cancelButton.setText("取消");
                confirmDialog.confirmButton.setText("確認移除");
                confirmDialog.listener = new BaseDialog.BaseDialogCallback() {
                    @Override
                    public void onConfirm() {
                        String msg = "";
                        if ( vehicleRow != null ) {
                            msg = getResources().getString(R.string.delete_vehicle_tip, vehicleRow.getVehicleTypeText(), vehicleRow.getVehicleNo());
                        }
                        ConfirmDialog deleteConfirm = new ConfirmDialog(VehicleSettingActivity.this, msg);
                        deleteConfirm.confirmButton.setText("確定");
                        deleteConfirm.confirmListener = new VehicleDeleter(VehicleSettingActivity.this);
                        deleteConfirm.show();
                    }

                    @Override
                    public void onCancel2() {
                        // Cancelling the first removal dialog closes the whole page, not just the
                        // dialog.
                        VehicleSettingActivity.this.finish();
                    }
                };

                confirmDialog.show();
            }
        });

        // Keep the page scrolled to the top once it has been laid out.
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                VehicleSettingActivity.this.scrollView.scrollTo(0, 0);
            }
        });

        // Shown once on creation when the caller asked for it. Only the confirm button stays,
        // because the cancel button and content layout are hidden.
        if ( this.showBindOkMsg != null && this.showBindOkMsg.equals("true")) {
            MessageDialog confirmDialog = new MessageDialog(this, "北市公有停車場車號約定完成！將於隔日04:00生效，約定扣款生效後才可開始車牌辨識進出公有停車場，並以 Pi 拍錢包預設信用卡自動扣款繳費。","約定完成");
            AppUtil.getInstance();
            confirmDialog.confirmButton.setText("確定");
            confirmDialog.cancelButton.setVisibility(View.GONE);
            confirmDialog.contentLayout.setVisibility(View.GONE);
            confirmDialog.show();
        }


    }

    /**
     * Sizes the ListView to the sum of all its rows so it shows every row inside the ScrollView
     * instead of scrolling on its own. measure(0,0) measures each row unconstrained.
     */
    private static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null)
            return;

        int listViewHeight = 0;
        for(int listPosition = 0; listPosition < listAdapter.getCount(); listPosition++) {
            View listItem = listAdapter.getView(listPosition, null, listView);
            listItem.measure(0,0);
            listViewHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; e.g. three rows of 100px with 2px dividers
        // give 300 + 2*2 = 304. The callers in loadRows only call this when the list is non-empty.
        params.height = listViewHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers only when no receiver is held; onPause unregisters it and clears the field so
        // the next onResume registers a fresh one. A broadcast that reruns onResume therefore does
        // not register twice.
        if ( this.statusReceiver == null ) {
            this.statusReceiver = new StatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_STATUS_UPDATE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_STREET_VEHICLE_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.statusReceiver, intentFilter);
        }

        // Street mode hides both buttons and the button layout and only reloads rows. The other
        // modes reload and then set the buttons from the freshly loaded bindingRows.
        if ( parkingFeeItem != null ) {
            if (parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
                this.bindButton.setVisibility(View.GONE);
                this.unbindButton.setVisibility(View.GONE);
                this.bindLayout.setVisibility(View.GONE);
                loadRows();


            }
            else {
                loadRows();
                updateButtons(this.bindingRows);
            }
        }
        else {
            loadRows();
            updateButtons(this.bindingRows);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if ( this.statusReceiver != null ) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.statusReceiver);
            this.statusReceiver = null;
        }
    }

    private void loadRows() {

        // Street mode swaps in a new list from StreetVehicleStore by plate and type, then sets the
        // adapter again and resizes the list.
        if ( parkingFeeItem != null && parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
            this.streetRows = StreetVehicleStore.getInstance().findByCarNoAndType(vehicleNo, vehicleType);
            // An empty result leaves the list layout at whatever visibility it already has and
            // keeps the adapter's old rows.
            if ( this.streetRows.size() > 0 ) {
                this.linkListLayout.setVisibility(View.VISIBLE);
                this.streetAdapter.rows = this.streetRows;
                this.bindListView.setAdapter(streetAdapter);
                this.streetAdapter.notifyDataSetChanged();
                VehicleSettingActivity.setListViewHeight(this.bindListView);
            }

        }
        else {
            // Without a vehicleRow, bindingRows keeps its earlier list (empty from onCreate), so
            // nothing is shown.
            if (vehicleRow != null) {
                this.bindingRows = VehicleBindingRepository.getInstance().queryBindings(vehicleRow.getVehicleNo(), vehicleRow.getVehicleType());
            }
            if (this.bindingRows.size() > 0) {
                this.linkListLayout.setVisibility(View.VISIBLE);
                this.rowAdapter.rows = this.bindingRows;
                this.bindListView.setAdapter(rowAdapter);
                this.rowAdapter.notifyDataSetChanged();
                VehicleSettingActivity.setListViewHeight(this.bindListView);
            }
        }
    }

    /**
     * Sets the three button views from the row statuses. All rows "AL"/"AU", all rows "LS"/"UF",
     * or an empty list (each count equals a size of 0) hide everything. All rows "NA"/"US"/"LF"
     * show both buttons and the layout.
     */
    final void updateButtons(CopyOnWriteArrayList<VehicleBindingStatusRow> rows) {


        int notLinkedCount = 0;
        int linkedCount = 0;
        int needUnbindCount = 0;
        // A status outside these seven codes, or null, adds to no count, so it can only keep the
        // all-alike checks below from matching.
        for ( VehicleBindingStatusRow row : rows ) {
            if ( "NA".equals(row.getStatus()) || "US".equals(row.getStatus()) || "LF".equals(row.getStatus())) {
                notLinkedCount++;
            }
            if ( "AL".equals(row.getStatus()) || "AU".equals(row.getStatus())) {
                linkedCount++;
            }
            if ( "LS".equals(row.getStatus()) || "UF".equals(row.getStatus()) ) {
                needUnbindCount++;
            }
        }


        boolean needUnbind = (needUnbindCount == rows.size());
        boolean needBind = (notLinkedCount == rows.size());
        boolean needReset = (linkedCount == rows.size());


        if ( needReset || needUnbind) {
            this.bindButton.setVisibility(View.GONE);
            this.unbindButton.setVisibility(View.GONE);
            this.bindLayout.setVisibility(View.GONE);
            return;
        }

        if ( needBind ) {
            this.unbindButton.setVisibility(View.VISIBLE);
            this.bindLayout.setVisibility(View.VISIBLE);
            this.bindButton.setVisibility(View.VISIBLE);
            return;
        }

        // Mixed case. Linked plus removal-state rows with no unlinked row, e.g. 2 "AL" and 1 "LS",
        // hide everything. Any unlinked row among others, e.g. 1 "NA" and 1 "AL", shows only the
        // bind button.
        boolean isTransition = (notLinkedCount != rows.size() && linkedCount != rows.size() && linkedCount > 0 && notLinkedCount <= 0);

        if ( isTransition ) {
            this.bindButton.setVisibility(View.GONE);
            this.unbindButton.setVisibility(View.GONE);
            this.bindLayout.setVisibility(View.GONE);
        } else {
            this.bindButton.setVisibility(View.VISIBLE);
            this.unbindButton.setVisibility(View.GONE);
            this.bindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by VehicleBindingAdapter; does the same reload as onResume's binding mode, without
     * touching the receiver.
     */
    @Override
    public final void refresh() {

        loadRows();
        updateButtons(this.bindingRows);
    }

    /**
     * Street adapter callbacks. A failed unbind reloads the street rows, and a successful one
     * closes the page.
     */
    @Override
    public final void onUnbindFailed() {

        loadRows();
    }

    @Override
    public final void onUnbindSucceeded() {

        this.finish();
    }

    /**
     * The body's "response" field is a JSON string and is parsed a second time. Any exception
     * while parsing or handling goes to AppUtil.reportException.
     */
    Response.Listener<JSONObject> onLinkResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject jsonObject) {

            try {

                JSONObject wrapper = new JSONObject(jsonObject.getString("response"));

                String result = wrapper.getString("result");
                // These three results all count as done: the vehicle and its bindings are deleted
                // locally and the page closes with the scale animations. Any other result shows
                // the message looked up from err_code.
                if ( "success".equals(result) || "delete_duplicate".equals(result) || "vehicle_no_not_found".equals(result) ) {

                    if ( vehicleRow != null ) {
                        VehicleRowStore.getInstance().delete(vehicleRow);

                        VehicleBindingRepository.getInstance().deleteBindings(vehicleRow.getVehicleNo(), vehicleRow.getVehicleType());
                    }

                    VehicleSettingActivity.this.overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
                    VehicleSettingActivity.this.finish();

                }
                else {

                    ErrorCodeHelper helper = ErrorCodeHelper.getInstance().withErrorMessage(wrapper);

                    ConfirmDialog dialog = new ConfirmDialog(VehicleSettingActivity.this, helper.getErrorMessage(wrapper.getString("err_code")));
                    dialog.show();

                }

            }
            catch (Exception ex) {

                AppUtil.reportException(ex);
            }
        }
    };

    /**
     * Handles the bind-all reply. Like onLinkResponse, it parses "response" as a nested JSON
     * string and reports any exception.
     */
    Response.Listener<JSONObject> linkResponseListener  = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject jsonObject) {

            try {

                JSONObject wrapper = new JSONObject(jsonObject.getString("response"));
                String result = wrapper.getString("result");
                if ( "success".equals(result) ) {
                    // A success without "vehicle", or with a "vehicle" that has no "link", returns
                    // without changing the list or the stored data.
                    if ( !wrapper.has("vehicle") ) {
                        return;
                    }
                    JSONObject obj = new JSONObject(wrapper.getString("vehicle"));
                    if ( obj.has("link") ) {
                        // Deletes by the vehicleNo and vehicleType fields taken from the intent,
                        // not by vehicleRow, before the returned links are saved.
                        VehicleBindingRepository.getInstance().deleteBindings(vehicleNo, vehicleType);
                        JSONArray array = obj.getJSONArray("link");
                        List<String> govNames = new ArrayList<>();
                        ArrayList<VehicleBindingStatusRow> rowsToBeUpdate = new ArrayList<>();
                        CopyOnWriteArrayList<VehicleBindingStatusRow> rowsToBeDisplay = new CopyOnWriteArrayList<>();
                        for ( int i = 0 ; i < array.length() ; i++ ) {
                            JSONObject item = array.getJSONObject(i);
                            VehicleBindingStatusRow row = new VehicleBindingStatusRow(VehicleSettingActivity.this, item);
                            // Order is the 1-based position in the returned array, e.g. the third
                            // link gets 3.
                            row.setOrder(i + 1);
                            rowsToBeDisplay.add(row);
                            // Only links whose id matches a row sent for binding are reported.
                            for ( int j = 0; j < rowsNeedUpdate.size() ; j++ ) {
                                    if ( row.getId().equals(rowsNeedUpdate.get(j).getId())) {
                                    rowsToBeUpdate.add(row);
                                    break;
                                }
                            }
                        }

                        // Every returned link is stored again, as the vehicle's bindings were
                        // all deleted above.
                        VehicleBindingRepository.getInstance().saveBindings(rowsToBeDisplay);

                        // Sorted by the row type's own Comparable ordering, so the report lines
                        // follow that order, not the array order.
                        Collections.sort(rowsToBeUpdate);
                        for (int i = 0 ; i < rowsToBeUpdate.size() ; i++ ) {
                            // Numbers the lines only when more than one row is reported. E.g. two
                            // rows give "1. A: s1" and "2. B: s2", joined below by newlines, while
                            // a single row gives "A: s1".
                            boolean only =  rowsToBeUpdate.size() == 1;
                            govNames.add((!only ? (i+1) + ". " : "") + rowsToBeUpdate.get(i).getGovSourceChineseName() + ": " + ParkingFeeBindingStatus.getString(rowsToBeUpdate.get(i), VehicleSettingActivity.this));
                        }
                        String govNamesStatusStrings = "";
                        for ( String govName : govNames ) {
                            if ( govNamesStatusStrings.length() > 0 ) {
                                govNamesStatusStrings += "\n";
                            }
                            govNamesStatusStrings += govName;
                        }
                        final MessageDialog3 linkFinishDialog = new MessageDialog3(VehicleSettingActivity.this, govNamesStatusStrings,  "各縣市約定結果");
                        linkFinishDialog.confirmButton.setText("確定");
                        final CopyOnWriteArrayList<VehicleBindingStatusRow> finalRowsToBeDisplay = rowsToBeDisplay;
                        linkFinishDialog.listener = new MessageDialog3.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                // The list and buttons switch to the server's rows only when the
                                // user confirms the result dialog; until then the marked rows stay
                                // on screen.
                                rowAdapter.rows = finalRowsToBeDisplay;
                                rowAdapter.notifyDataSetChanged();
                                updateButtons(finalRowsToBeDisplay);

                            }
                        };
                        linkFinishDialog.show();
                    }
                }
                else {

                    // On a non-success result, re-queries the stored bindings to replace the
                    // marked rows, resets the buttons and shows the error for err_code. With no
                    // vehicleRow, null is passed on.
                    CopyOnWriteArrayList<VehicleBindingStatusRow> da = null;

                    if ( vehicleRow != null ) {
                        da = VehicleBindingRepository.getInstance().queryBindings(vehicleRow.getVehicleNo(), vehicleRow.getVehicleType());
                    }

                    rowAdapter.rows = da;
                    rowAdapter.notifyDataSetChanged();
                    updateButtons(da);

                    ErrorCodeHelper helper = ErrorCodeHelper.getInstance().withErrorMessage(wrapper);
                    ConfirmDialog dialog = new ConfirmDialog(VehicleSettingActivity.this, helper.getErrorMessage(wrapper.getString("err_code")));
                    dialog.show();
                    return;
                }
            }
            catch (Exception ex) {

                AppUtil.reportException(ex);

            }

        }
    };

    /**
     * Holds the outer activity and reruns its onResume for either action, which reloads the rows
     * and, outside street mode, the buttons.
     */
    public final class StatusReceiver extends BroadcastReceiver {

        private VehicleSettingActivity activity;

        public StatusReceiver () {
            this.activity = VehicleSettingActivity.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if ( "tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_STATUS_UPDATE".equals(intent.getAction())) {
                this.activity.onResume();
            } else if ( "tw.com.quavazo.android.pi.services.action.BCAST_STREET_VEHICLE_UPDATE".equals(intent.getAction())) {
                this.activity.onResume();
            }

        }

    }
}
