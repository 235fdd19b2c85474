/*
 * Handles the change-mobile reply, whose "response" field holds a JSON string carrying a "result"
 * value. On "success" it stores the new number in encrypted preferences and asks a yes/no question
 * whose answer ResultDialogCallback handles; on "failure" it shows a request-failed dialog, and
 * any other result does nothing. Parse errors are reported.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class ChangeMobileResponseListener implements Response.Listener<JSONObject> {

	final ChangeMobileActivity activity;

	ChangeMobileResponseListener(ChangeMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try {
			final JSONObject data = new JSONObject(response.getString("response"));
			if ("success".equals(data.getString("result"))) {

				final AppUtil appUtil = AppUtil.getInstance();
				final AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
				prefs.putString("S0", "SA");
				prefs.putString("P13", activity.numberField.editText.getText().toString());
				// The preference edits are applied only when an editor exists.
				if (prefs.editor != null) {
					prefs.editor.apply();
				}
				final MessageDialog dialog = new MessageDialog(activity, AppUtil.getInstance().getString(R.string.msg_mobile_changed_verify, activity.numberField.editText.getText().toString()));

				dialog.cancelButton.setText("否");
				dialog.confirmButton.setText("是");
				dialog.listener = new ResultDialogCallback(this);
				dialog.show();

			} else if ("failure".equals(data.getString("result"))) {
				new ConfirmDialog(activity, R.string.msg_request_failed).show();
			}
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}
};
