/*
 * Handles the confirm button of the unbind dialog. It sends the upper-cased utility number to the
 * unbind endpoint, then parses the reply, whose "response" field holds a second JSON string. On
 * "success" it deletes the local row and rebuilds the activity's list. On "failure" it shows the
 * message mapped from the error code. Any other result, or a parse error, shows a generic failure
 * dialog, and network errors go to the activity's errorListener.
 */
package app.payment;

import android.content.DialogInterface;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import app.ErrorCodeHelper;

final class WaterUnbindClickListener implements DialogInterface.OnClickListener {
    final WaterBindActivity activity;
    final String utilityNo;

    WaterUnbindClickListener(WaterBindActivity activity, String utility_no) {
        this.activity = activity;
        this.utilityNo = utility_no;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            activity.showLoading();
            JSONObject params;
            String url = AppUtil.getApiUrl("/api/enterprise/taiwater/unbind");
            params = new JSONObject();
            // Only the request value is upper-cased; the local delete below uses utilityNo as
            // given.
            params.put("utility_no", this.utilityNo.toUpperCase());
            ApiRequest2 request2 = new ApiRequest2(url, params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    JSONObject jsonResponse = (JSONObject) response;
                    // Loading is stopped before parsing, so every reply dismisses it whatever the
                    // outcome.
                    activity.onFinish();
                    AppUtil.trace();
                    try {
                        // The "response" field is itself a JSON string and is parsed a second time
                        // here.
                        JSONObject data = new JSONObject(jsonResponse.getString("response"));
                        if ("success".equals(data.getString("result"))) {
                            TaiwanWaterRepository repo = TaiwanWaterRepository.getInstance();
                            // Deleting locally before refreshing means the rebuilt list omits the
                            // row. When the count drops below five, the add card also returns.
                            repo.deleteByUtilityNo(utilityNo);
                            activity.refreshWaterList();
                        } else if ("failure".equals(data.getString("result"))) {
                            AppUtil.trace();
                            // err_code is read from inside response.
                            String errCode = data.getString("err_code");

                            String errMsg = ErrorCodeHelper.getInstance()
                                    .withErrorMessage(data)
                                    .getErrorMessage(errCode);
                            new ConfirmDialog(activity, errMsg).show();
                        }else{
                            new ConfirmDialog(activity, R.string.fail).show();
                        }
                    } catch (Exception e) {
                        // This also covers a reply without a "result" or "err_code" key.
                        new ConfirmDialog(activity, R.string.fail).show();
                        AppUtil.reportException(e);
                    }
                }
            }, activity.errorListener, null, null);

            AppUtil.getInstance().addToRequestQueue(request2, false);
        } catch (Exception e) {
            // If the request cannot be built or queued, loading is stopped and nothing is sent.
            activity.onFinish();
            e.printStackTrace();
        }
    }
}
