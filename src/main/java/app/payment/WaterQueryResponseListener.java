/*
 * Handles the Taipei platform query reply, in which both the outer response and the inner
 * PlatformQueryInfo must report success. It then caches the number in encrypted preferences and
 * opens BillSelectionActivity with the query info, using request code 200. An inner failure maps
 * err_code to a dialog, and an outer failure shows the generic processing message.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import app.ErrorCodeHelper;

final class WaterQueryResponseListener implements Response.Listener<PlatformQueryResponse> {

    private WaterBillActivity activity;
    private String waterNo;

    WaterQueryResponseListener(WaterBillActivity activity, String waterNo) {
        this.activity = activity;
        this.waterNo = waterNo;
    }

    @Override
    public final void onResponse(PlatformQueryResponse response) {
        // Hidden first, so every branch below, success or failure, clears the loading view.
        activity.hideLoading();
        if (response.isSuccess()) {
            PlatformQueryInfo platformQueryInfo = response.response;
            if (platformQueryInfo.isSuccess()) {
                AppUtil application = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefEditor = application.new EncryptedPrefs((byte) 0);
                // Stores the number under water_num_cache; the edit is applied only when the prefs
                // object produced an editor, otherwise nothing is saved.
                prefEditor.putString("water_num_cache", waterNo);
                if (prefEditor.editor != null) {
                    prefEditor.editor.apply();
                }
                Intent intent = new Intent(activity, BillSelectionActivity.class);
                intent.putExtra("is_platform", true);
                intent.putExtra("platform_query_info", platformQueryInfo);
                intent.putExtra("water_fee_number", waterNo);
                activity.startActivityForResult(intent, 200);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                int errorCode = platformQueryInfo.err_code;
                switch (errorCode) {
                    // no payable bill found
                    case -4030:
                    case -3030:
                        activity.showMessageDialog("目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。");
                        break;
                    default:
                        // Known codes use the server's err_message, set on the shared
                        // ErrorCodeHelper instance before the lookup; unknown codes get a fixed
                        // message. For example, -3030 never reaches here, because the case above
                        // handles it.
                        if (ErrorCodeHelper.isKnownErrorCode(String.valueOf(errorCode))) {
                            ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
                            errorMessages.errorMessage = platformQueryInfo.err_message;
                            activity.showMessageDialog(errorMessages.getErrorMessage(String.valueOf(errorCode)));
                        } else {
                            activity.showMessageDialog("發生錯誤，請重新操作或與客服聯繫");
                        }
                        break;
                }
            }
        } else {
            activity.showMessageDialog("資料處理失敗\n請重新操作或聯絡客服");
        }
    }
}
