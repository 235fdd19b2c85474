/*
 * Handles the server reply to the electricity link request sent by SubmitClickListener. It first
 * ends the progress state the submit started, then chooses a dialog by the result value.
 */
package app.payment;

import android.support.v7.app.AlertDialog;

import com.android.volley.Response;

import org.json.JSONObject;
import app.ErrorCodeHelper;

final class LinkResponseListener implements Response.Listener<JSONObject> {
    private BindElectricityActivity owner;

    LinkResponseListener(final BindElectricityActivity bindElectricityActivity) {
        this.owner = bindElectricityActivity;
    }

    @Override
    public final void onResponse(final JSONObject response) {
        owner.onFinish();
        try {
            final JSONObject rJson = new JSONObject(response.getString("response"));
            if ("success".equals(rJson.getString("result"))) {
                // A success reply without a link entry shows nothing. With one, each of the three
                // getString calls throws if its key is missing, which sends control to the catch
                // and its general error dialog instead of the success dialog.
                if(rJson.has("link")){
                    final JSONObject linkJson = new JSONObject(rJson.getString("link"));
                    linkJson.getString("next_billing_date");
                    linkJson.getString("utility_no");
                    linkJson.getString("utility_name");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this.owner);
                    dialog.setTitle("約定成功");
                    AppUtil.getInstance();
                    dialog.setPositiveButton("確定", new FinishClickListener(this.owner));
                    dialog.show();
                }
            }else if ("failure".equals(rJson.getString("result"))) {
                final String errCode = rJson.getString("err_code");
                // The message is looked up by err_code after the whole reply has been handed to
                // ErrorCodeHelper.
                new ConfirmDialog(this.owner, ErrorCodeHelper.getInstance()
                        .withErrorMessage(rJson).getErrorMessage(errCode)).show();
            } else {
                new ConfirmDialog(this.owner, R.string.general_error).show();
            }
        } catch (Exception e) {
            new ConfirmDialog(this.owner, R.string.general_error).show();
            AppUtil.reportException(e);
        }
    }
}
