package app.payment;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * On success with both auth_id and user_name, it returns them with gov_source as RESULT_OK and
 * finishes. A success missing either key leaves the screen open with no message.
 */
final class AuthResponseListener implements Response.Listener<JSONObject> {
    final LibraryAuthActivity activity;

    AuthResponseListener(final LibraryAuthActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void onResponse(final JSONObject response) {
      try {
        JSONObject body = new JSONObject(response.getString("response"));
        if ("success".equals(body.getString("result"))) {
          if (body.has("auth_id") && body.has("user_name")) {
            Intent intent = new Intent();
            intent.putExtra("gov_source", activity.govSource);
            intent.putExtra("auth_id", body.getString("auth_id"));
            intent.putExtra("name", body.getString("user_name"));
            activity.setResult(Activity.RESULT_OK, intent);

            activity.finish();
          }
        } else {
          // A failure reply must carry err_code. Without it getString throws, the exception is
          // reported, and no dialog appears.
          String errCode = body.getString("err_code");
          if (ErrorCodeHelper.isKnownErrorCode(errCode)) {
            ConfirmDialog dialog = new ConfirmDialog(activity, ErrorCodeHelper.getInstance().withErrorMessage(body).getErrorMessage(errCode));
            // Only known error codes clear the password on confirm. The generic error dialog
            // leaves the entry in place.
            dialog.confirmListener = new ClearPasswordCallback(this);
            dialog.show();
          } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。");
            dialog.show();
          }
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
  }
