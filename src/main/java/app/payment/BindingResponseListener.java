/*
 * Handles the JSON reply of a POST request in one of two modes, picked by which constructor built
 * it: a set card-list activity selects the card-binding path, otherwise the vehicle link-list path
 * runs. In the vehicle path a success reply first replaces the vehicle row and then saves its link
 * statuses, each in its own transaction. The detail screen opens only after the statuses are
 * saved. A failure reply shows the mapped error in a dialog. Parse or database exceptions are only
 * reported.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import app.ErrorCodeHelper;

/**
 * Handles the link-list reply for one tapped vehicle. It stores the vehicle and its link statuses,
 * then opens the vehicle detail.
 *
 * Built for CreditCardListActivity, it handles the binding request instead. The "response" field
 * holds JSON as a string and is parsed a second time.
 */
final class BindingResponseListener implements Response.Listener {
    /**
     * Set only by the vehicle constructor; in card mode these three fields stay null.
     */
    private ParkingFeeInfoActivity activity;
    private String vehicleNo;
    private String vehicleType;
    /**
     * Non-null only for the card constructor, and onResponse uses that to pick the card-binding
     * path.
     */
    private CreditCardListActivity cardListActivity;
    BindingResponseListener(ParkingFeeInfoActivity parkingFeeActivity, String vehicleNo, String vehicleType) {
        this.activity = parkingFeeActivity;
        this.vehicleNo = vehicleNo;
        this.vehicleType = vehicleType;
    }

    BindingResponseListener(CreditCardListActivity cardListActivity) {
        this.cardListActivity = cardListActivity;
    }

    @Override
    public final void onResponse(Object responseObject) {
        // Card mode returns here, so none of the vehicle logic below runs for it.
        if (cardListActivity != null) {
            onCardBindingResponse(responseObject);
            return;
        }
        JSONObject responseWrap = (JSONObject)responseObject;
        try {
            // The wrapper's "response" value is a JSON string, so it is parsed into its own object
            // before "result" can be read.
            JSONObject response = new JSONObject(responseWrap.getString("response"));
            if ("success".equals(response.getString("result"))) {
                // 成功取得車輛資訊
                if (response.has("vehicle")) {
                    // 新增車輛
                    VehicleBindingRepository repository = VehicleBindingRepository.getInstance();
                    PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                    // The transaction manager is created lazily on the shared helper and kept
                    // there, so later calls reuse the same instance.
                    if (databaseHelper.transactionManager == null) {
                        databaseHelper.transactionManager = new TransactionManager(databaseHelper.getConnectionSource());
                    }
                    // The vehicle row is written before its statuses, so it already exists when
                    // the second transaction saves the bindings.
                    databaseHelper.transactionManager.callInTransaction(repository.new ReplaceVehicleCallable(this.vehicleNo, this.vehicleType));

                    // 判斷是否有綁定資訊
                    JSONObject vehicle = new JSONObject(response.getString("vehicle"));
                    if (vehicle.has("link")) {
                        // 取得綁定狀態
                        JSONArray linkList = vehicle.getJSONArray("link");
                        // 綁定狀態清單
                        ArrayList<VehicleBindingStatusRow> list = new ArrayList<VehicleBindingStatusRow>();
                        // 載入資料
                        for (int i = 0; i < linkList.length(); i++) {
                            // 綁定狀態
                            VehicleBindingStatusRow status = new VehicleBindingStatusRow(this.activity, linkList.getJSONObject(i));
                            // Order is the 1-based position in the link array: the first entry
                            // gets 1, the third gets 3.
                            status.setOrder(i + 1);
                            list.add(status);
                        }
                        // 更新清單
                        VehicleBindingRepository listRepository = VehicleBindingRepository.getInstance();
                        PiDatabaseHelper listDatabaseHelper = PiDatabaseHelper.getInstance();
                        if (listDatabaseHelper.transactionManager == null) {
                            listDatabaseHelper.transactionManager = new TransactionManager(listDatabaseHelper.getConnectionSource());
                        }
                        // All statuses built from the array are saved together in one transaction.
                        listDatabaseHelper.transactionManager.callInTransaction(listRepository.new SaveBindingsTask(list));
                        // 開啟車輛設定
                        this.activity.openVehicleDetail(this.vehicleNo, this.vehicleType);
                    }
                }
            } else {
                // 錯誤訊息
                String errorMessage = ErrorCodeHelper.getInstance().withErrorMessage(response).getErrorMessage(response.getString("err_code"));
                // The error text comes from err_code, looked up by ErrorCodeHelper after it has
                // been given the whole reply.
                new ConfirmDialog(this.activity, errorMessage).show();
            }
        } catch (Exception exception) {
            // Any JSON, cast or transaction failure ends here and is only reported. No dialog or
            // screen opens.
            AppUtil.reportException(exception);
        }
    }

    /**
     * Card-binding path: it opens the web view that completes binding, or shows the dialog that
     * matches the error code.
     */
    private void onCardBindingResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            String validateErrorMesg = json.getString("response");
            JSONObject jObj = new JSONObject(validateErrorMesg);
            // Progress is hidden before branching, so every reply that parses clears it. The catch
            // below clears it for replies that fail to parse.
            cardListActivity.hideProgress();
            if ("success".equals(jObj.getString("result"))) {
                String url = jObj.getString("redirect_url");
                String expectedNeedle = jObj.getString("expected_needle");
                // An empty redirect_url on success opens nothing, and the user stays on the card
                // list.
                if (!url.equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(cardListActivity, WebViewActivity.class);
                    intent.putExtra("connect_url", url);
                    intent.putExtra("expected_needle", expectedNeedle);
                    // Request code 113 tags the web view's result when it comes back to the card
                    // list activity.
                    cardListActivity.startActivityForResult(intent, 113);
                }
            } else {
                String errCode = jObj.getString("err_code");
                // Codes 607 and 609 each get their own dialog. Any other code goes to the generic
                // error dialog together with the parsed reply.
                if (ErrorCodeHelper.isCode607(errCode)) {
                    cardListActivity.showCardLimitDialog(true);
                } else if (ErrorCodeHelper.isCode609(errCode)) {
                    cardListActivity.showEditLimitDialog();
                } else {
                    cardListActivity.showErrorDialog(errCode, jObj);
                }
            }
        } catch (Exception e) {
            // Reported the same way as in the vehicle path, and progress is still hidden so the
            // screen is not left waiting.
            AppUtil.reportException(e);
            cardListActivity.hideProgress();
        }
    }
}
