package app.payment;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley delivers the response as Object, and it is cast to JSONObject below.
 */
final class UnbindResponseListener implements Response.Listener {
    final  StreetVehicleAdapter adapter;

    UnbindResponseListener(final StreetVehicleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResponse(final Object response) {
        JSONObject result = (JSONObject) response;
        try {
            // The "response" field is itself a JSON string and is parsed a second time, e.g.
            // {"response":"{\"result\":\"success\"}"}.
            JSONObject json = new JSONObject(result.getString("response"));
            if ("success".equals(json.getString("result"))) {
                StreetVehicleStore.getInstance();
                StreetVehicleStore.deleteRow(adapter.selectedRow);

                MessageDialog msg = new MessageDialog(adapter.context, "北市公有停\u2f9e場\u2f83動扣繳約定解除。", "解除約定成功");
                msg.confirmButton.setText("確定");
                msg.cancelButton.setVisibility(View.GONE);      // View.GONE => 0x00000008
                msg.contentLayout.setVisibility(View.GONE);     // View.GONE => 0x00000008
                // callback.onUnbindSucceeded runs only when the user confirms this dialog, not
                // when the server answers.
                msg.listener = new UnbindSuccessListener(this);
                msg.show();
            } else {
                // Failure is reported before err_message is read. If that field is missing, the
                // exception is reported after the callback has already run.
                adapter.callback.onUnbindFailed();
                ConfirmDialog builder = new ConfirmDialog(adapter.context, json.getString("err_message"));
                builder.show();
            }
        }
        catch (Exception e) {
            // A body that cannot be parsed ends here without calling the callback.
            AppUtil.reportException(e);
        }
    }
}
