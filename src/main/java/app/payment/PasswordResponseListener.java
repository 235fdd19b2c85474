/*
 * Handles the set-password reply. The "response" field holds a JSON string that is parsed a second
 * time, and only a result of "success" shows a confirmation dialog. Confirming it marks the
 * profile's password as set and closes the activity.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class PasswordResponseListener implements Response.Listener {
  final PasswordChangeActivity activity;

  PasswordResponseListener(PasswordChangeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResponse(Object response) {
    JSONObject data = (JSONObject) response;
    try {
      // Missing keys or a non-JSON string throw and are reported; any result other than "success"
      // leaves the screen unchanged with no message.
      String resultMessage = new JSONObject(data.getString("response")).getString("result");
      if ("success".equals(resultMessage)) {
        AppUtil.getInstance();
        ConfirmDialog dialog = new ConfirmDialog(activity, "密碼變更已成功\n請您利用新密碼登入");
        dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
          @Override
          public final void onConfirm() {
            ProfileRow.getInstance().setPasswdSet(true);
            activity.finish();
            activity.overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
          }
        };
        dialog.show();
      }
    } catch (Exception e) {
      AppUtil.reportException(e);
    }
  }
}
