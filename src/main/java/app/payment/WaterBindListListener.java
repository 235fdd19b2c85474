/*
 * Handles the list reply for WaterBindActivity. On an inner "success" each entry's utility_no and
 * utility_name become a TaiwanWaterRow, and the rows are saved through TaiwanWaterRepository
 * before the activity refreshes its list. On "failure" the repository is emptied, the list
 * refreshed and an error dialog shown. Any other result shows a dialog built from the outer
 * object.
 */
package app.payment;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TaiwanWaterRow;
import app.ErrorCodeHelper;

final class WaterBindListListener implements Response.Listener {
    private WaterBindActivity activity;

    WaterBindListListener(WaterBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        // Loading is dismissed before parsing, so it ends on every path, including exceptions.
        JSONObject jsonResponse = (JSONObject) response;
        this.activity.onFinish();
        AppUtil.trace();
        try {
            JSONObject data = jsonResponse.getJSONObject("response");
            if ("success".equals(data.getString("result"))) {
                // A missing "data" key throws here, so neither the save nor the refresh runs for
                // that reply.
                JSONArray table = data.getJSONArray("data");
                // An empty list leaves the cached rows untouched, and the refresh then shows them.
                if (table != null && table.length() > 0) {
                    ArrayList<TaiwanWaterRow> dataList = new ArrayList<>();
                    for (int i = 0; i < table.length(); i++) {
                        // An entry lacking either field throws, and then none of the rows built so
                        // far are saved.
                        JSONObject info = table.getJSONObject(i);
                        TaiwanWaterRow item = new TaiwanWaterRow();
                        item.setUtility_no(info.getString("utility_no"));
                        item.setUtility_name(info.getString("utility_name"));
                        dataList.add(item);
                    }
                    TaiwanWaterRepository repo = TaiwanWaterRepository.getInstance();
                    repo.saveAll(dataList);
                }

                this.activity.refreshWaterList();

            } else if ("failure".equals(data.getString("result"))) {
                AppUtil.trace();
                String errCode = data.getString("err_code");

                TaiwanWaterRepository repo = TaiwanWaterRepository.getInstance();
                // The stored rows are deleted before the refresh, so the list shows empty behind
                // the error dialog.
                repo.deleteAll();

                this.activity.refreshWaterList();

                String errMsg = ErrorCodeHelper.getInstance()
                        .withErrorMessage(data)
                        .getErrorMessage(errCode);
                new ConfirmDialog(this.activity, errMsg).show();
            } else {
                AppUtil.trace();
                // Other Failures.
                String errCode = jsonResponse.getString("err_code");
                String errMsg = ErrorCodeHelper.getInstance()
                        .withErrorMessage(jsonResponse)
                        .getErrorMessage(errCode);
                new ConfirmDialog(this.activity, errMsg).show();
            }
        } catch (Exception e) {
            // Missing keys or a wrong shape are only reported. No dialog is shown.
            AppUtil.reportException(e);
        }
    }
}
