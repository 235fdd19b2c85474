/*
 * Shows the electricity account numbers linked to the enterprise and lets the user add or unlink
 * them. Each resume posts a request for the linked list, copies a successful answer into
 * TaiPowerStore, and rebuilds the rows from that store through refreshPowerRows. Unlinking asks
 * for confirmation, posts a second request and, on success, drops the number from the store before
 * rebuilding. The screen draws only what the store holds, so both requests must update the store
 * before calling refreshPowerRows.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TaiPowerRow;
import app.ErrorCodeHelper;

public class ElectricitySettingsActivity extends BaseActivity {
    /**
     * Holds one PowerDialog per number, then an optional add entry; it is emptied and refilled on
     * every refresh.
     */
    LinearLayout            powerContainer;
    /**
     * Last list read from TaiPowerStore by refreshPowerRows; the list built in onResume is a
     * separate local variable with the same name.
     */
    ArrayList<TaiPowerRow>  taiPowerRows;
    /**
     * Used only to show numbers with dashes; the raw number is what gets stored and sent in
     * requests.
     */
    private DashFormatter   dataHelper;

    public ElectricitySettingsActivity() {
        dataHelper = new DashFormatter();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electricity_settings);
        setToolbarTitle("電號設定");
        initToolbar();

        // Only finds the container; loading happens in onResume, so the list is fetched again each
        // time the screen comes back to the front, including after BindElectricityActivity closes.
        powerContainer = (LinearLayout)findViewById(R.id.power_container);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            showLoading();
            String url = AppUtil.getApiUrl("/api/enterprise/taipower/electricity/linked");
            final JSONObject js = new JSONObject();
            js.put("", "");
            // The request is queued and runs asynchronously; the listener runs later, and network
            // failures go to the inherited errorListener instead.
            ApiRequest2 request = new ApiRequest2(url,
                    js,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Loading is hidden before parsing, so the spinner goes away even when
                            // parsing throws.
                            hideLoading();
                            try {
                                // The payload is a JSON string nested under "response", so it is
                                // parsed a second time; its result field picks one of three
                                // branches.
                                JSONObject jsonObject2 = new JSONObject(response.getString("response"));
                                String result = jsonObject2.getString("result");
                                if("success".equals(result)) {
                                    JSONArray linkedJSONArray = jsonObject2.getJSONArray("linked");
                                    // An empty linked array leaves both the store and the rows on
                                    // screen unchanged; a missing key makes getJSONArray throw,
                                    // and the catch only reports it.
                                    if(linkedJSONArray != null && linkedJSONArray.length() > 0) {
                                        ArrayList<TaiPowerRow> taiPowerRows = new ArrayList<TaiPowerRow>();
                                        for(int i = 0; i < linkedJSONArray.length(); i++) {
                                            JSONObject o = linkedJSONArray.getJSONObject(i);
                                            TaiPowerRow t = new TaiPowerRow();
                                            t.setElectric_no(o.getString("electric_no"));
                                            t.setElectric_name(o.getString("electric_name"));
                                            taiPowerRows.add(t);
                                        }
                                        // The whole list goes into the store before redrawing,
                                        // because refreshPowerRows reads from nothing else.
                                        TaiPowerStore.getInstance().saveTaiPowerRows(taiPowerRows);
                                        refreshPowerRows();
                                    }
                                } else if ("failure".equals(result)) {
                                    String errCode = jsonObject2.getString("err_code");
                                    if(ErrorCodeHelper.isNoBoundPhone(errCode)) {
                                        // nothing linked on the server: clear the local list as well
                                        TaiPowerStore.getInstance().deleteAllTaiPowerRows();
                                        refreshPowerRows();
                                    } else {
                                        // Any other failure code is turned into a message by
                                        // ErrorCodeHelper from the same response and shown, and
                                        // the store is left as it is.
                                        ConfirmDialog dialog = new ConfirmDialog(ElectricitySettingsActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(jsonObject2).getErrorMessage(errCode));
                                        dialog.show();
                                    }
                                } else {
                                    // Results other than success or failure are still read for
                                    // err_code; if it is absent, getString throws and the catch
                                    // only reports it.
                                    String errCode = jsonObject2.getString("err_code");
                                    ConfirmDialog dialog = new ConfirmDialog(ElectricitySettingsActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(jsonObject2).getErrorMessage(errCode));
                                    dialog.show();
                                }
                            }catch (Exception e) {
                                AppUtil.reportException(e);
                            }
                        }
                    },
                    errorListener,
                    null,
                    null);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch(Exception e) {
            // Reached when building or queuing the request throws, for example a JSONException;
            // the spinner started above is hidden so it does not stay on screen.
            try {
                hideLoading();
                e.printStackTrace();
            }catch (Exception e2) {
                hideLoading();
                e2.printStackTrace();
            }
        }
    }

    private void refreshPowerRows() {
        // Rebuilds from scratch: for example, three stored numbers give three number rows plus one
        // add entry, four views in all.
        powerContainer.removeAllViews();
        taiPowerRows = TaiPowerStore.getInstance().getAllTaiPowerRows();
        for(TaiPowerRow taiPowerRow : taiPowerRows) {
            String electricNo = taiPowerRow.getElectric_no();
            String powerName  = taiPowerRow.getElectric_name();
            PowerDialog powerDialog = new PowerDialog(this);
            powerDialog.setPowerNum(dataHelper.formatWithDashes(electricNo));
            powerDialog.setPowerName(powerName);
            // false keeps the data menu of a number row visible; the add entry below hides it.
            powerDialog.setHideDataMenu(false);

            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the undashed number from the store, which is the form the unlink
                    // request sends.
                    showUnlinkDialog(taiPowerRow.getElectric_no());
                    return true;
                }
            };
            powerDialog.setOnLongClickListener(longClickListener);
            powerContainer.addView(powerDialog);
        }
        // up to five numbers; while below that, offer an entry for adding one
        if(taiPowerRows.size() < 5) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ElectricitySettingsActivity.this, BindElectricityActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            };
            // A PowerDialog with no number or name serves as the add button; once five numbers are
            // stored it is left out.
            PowerDialog powerDialog = new PowerDialog(this);
            powerDialog.setOnClickListener(onClickListener);
            powerDialog.setHideDataMenu(true);
            powerContainer.addView(powerDialog);
        }
    }

    private void showUnlinkDialog(final String electricNo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("解除約定");
        dialogBuilder.setMessage("解除約定後，即刻起將不會收到此電號之繳費通知，請問是否確定要解除？");
        // Confirm is wired to the negative button slot and cancel to the positive one; only the
        // negative button's listener starts the request.
        dialogBuilder.setNegativeButton(
                "確認",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            showLoading();
                            String url = AppUtil.getApiUrl("/api/enterprise/taipower/electricity/unlink");
                            final JSONObject js = new JSONObject();
                            // Only the selected number is sent, in its raw form.
                            js.put("electric_no", electricNo);
                            ApiRequest2 request = new ApiRequest2(url,
                                    js,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            hideLoading();
                                            try {
                                                JSONObject jsonObject2 = new JSONObject(response.getString("response"));
                                                String result = jsonObject2.getString("result");
                                                if("success".equals(result)) {
                                                    // The number leaves the store only after the server
                                                    // reports success, so a failed unlink keeps its row.
                                                    TaiPowerStore.getInstance().deleteByElectricNo(electricNo);
                                                    refreshPowerRows();
                                                } else if ("failure".equals(result)) {
                                                    String errCode = jsonObject2.getString("err_code");
                                                    ConfirmDialog dialog = new ConfirmDialog(ElectricitySettingsActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(jsonObject2).getErrorMessage(errCode));
                                                    dialog.show();
                                                } else {
                                                    // Unlike onResume, an unrecognised result or a parse
                                                    // error here shows the generic no-response message
                                                    // instead of only reporting it.
                                                    ConfirmDialog dialog = new ConfirmDialog(ElectricitySettingsActivity.this, R.string.api_no_response);
                                                    dialog.show();
                                                }
                                            }catch (Exception e) {
                                                ConfirmDialog dialog = new ConfirmDialog(ElectricitySettingsActivity.this, R.string.api_no_response);
                                                dialog.show();
                                                AppUtil.reportException(e);
                                            }
                                        }
                                    },
                                    errorListener,
                                    null,
                                    null);
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch(Exception e) {
                            try {
                                hideLoading();
                                e.printStackTrace();
                            }catch (Exception e2) {
                                hideLoading();
                                e2.printStackTrace();
                            }
                        }
                    }
                });
        // With a null listener this button only dismisses the dialog.
        dialogBuilder.setPositiveButton(
                "取消",
                null);
        dialogBuilder.show();
    }
}
