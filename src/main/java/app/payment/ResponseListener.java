/*
 * Handles the set-payment-code reply. The reply's "response" field holds a JSON string that is
 * parsed again. A "success" result marks the profile as having a pay password, saves it, and shows
 * a dialog whose confirmation closes the activity through FinishCallback. Any other result shows a
 * failure dialog, and parsing errors are reported.
 */
package app.payment;

import android.text.TextUtils;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class ResponseListener implements Response.Listener<JSONObject> {
    final PaymentCodeActivity5 activity;

    ResponseListener(final PaymentCodeActivity5 activity) {
      this.activity = activity;
    }

    @Override
    public final void onResponse(final JSONObject response) {
      try {
        JSONObject body = new JSONObject(response.getString("response"));
        if ("success".equals(body.getString("result"))) {
          // An empty or null old code gets a plain success message; otherwise a second line tells
          // the user to use the new payment password from now on.
          String message = TextUtils.isEmpty(activity.oldPaymentCode) ? "密碼變更已成功" :
              "密碼變更已成功\n未來請改用新的支付密碼";
          ConfirmDialog dialog = new ConfirmDialog(activity, message);
          ProfileRow profile = ProfileRow.getInstance();
          profile.setHavePayPassward(true);
          // The profile is saved before the dialog appears, so the flag persists even if the user
          // never confirms.
          profile.save();
          dialog.confirmListener = new FinishCallback(this);
          dialog.show();
        } else {
          ConfirmDialog dialog = new ConfirmDialog(activity, R.string.msg_setting_failed);
          dialog.show();
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
  }
