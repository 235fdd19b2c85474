package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The response body is ignored; a completed bind only refreshes user data.
 */
final class BindResponseListener implements Response.Listener<JSONObject> {
    private WaterBillActivity activity;

    BindResponseListener(WaterBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        AppUtil.syncUserData();
    }
}
