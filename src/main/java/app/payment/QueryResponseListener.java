/*
 * Handles the payment query reply for the scan screen. Loading is ended first, then the doubly
 * encoded payload is opened. Success, and failure codes other than 50001 and 50007, build a titled
 * dialog: its confirm closes the activity, and its cancel opens the points screen and then closes
 * the activity. Codes 50001 and 50007 get a plain message dialog that only closes the activity. A
 * result that is neither success nor failure shows nothing. Any parse error is reported and
 * onFinish is called again.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

final class QueryResponseListener implements Response.Listener<JSONObject> {

    final PaymentScanActivity activity;
    QueryResponseListener(PaymentScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            this.activity.onFinish();

            JSONObject data = new JSONObject(response.getString("response"));
            if("success".equals(data.getString("result"))) {
                // The inner "response" field is itself a JSON string, so a third parse yields the
                // dialog fields.
                JSONObject group = new JSONObject(data.getString("response"));

                String btnType = group.getString("button_type");
                String text = group.getString("message");
                String title = group.getString("title");
                // getInt throws if amount is not numeric, which lands in the catch and no dialog
                // appears.
                int price = group.getInt("amount");

                // The amount is passed as its decimal text, e.g. 150 becomes "150".
                ConfirmDialog dialog = new ConfirmDialog(this.activity, title, text, btnType, String.valueOf(price));
                dialog.listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        Intent intent = new Intent(activity, PointsActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                        activity.finish();

                    }
                };
                activity.showConfirmDialog(dialog);
                // The dialog is shown through the activity's confirmDialog field, not through the
                // local reference.
                activity.confirmDialog.show();

            } else {
                // This is parsed before the failure check, so a non-success reply without a JSON
                // string under "response" throws into the catch.
                JSONObject group = new JSONObject(data.getString("response"));
                if("failure".equals(data.getString("result"))) {
                    // err_code comes from the outer data object, while the message comes from the
                    // nested group.
                    String localeCode = data.getString("err_code");
                    String localeMsg = group.getString("message");

                    if(localeCode.equals("50001") || localeCode.equals("50007")) {

                        ConfirmDialog dialog = new ConfirmDialog(this.activity, localeMsg);
                        // This dialog uses the confirmListener field, a different field from the
                        // listener set on the titled dialog above.
                        dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                activity.finish();
                            }
                        };
                        dialog.show();


                    } else {

                        final String btnType = group.getString("button_type");
                        final String text = localeMsg;
                        final String title = group.getString("title");

                        AppUtil.dismissLoading();
                        AppUtil.dismissLoading();
                        AppUtil.dismissLoading();

                        // Here the listener is passed through the constructor instead of being
                        // assigned to a field.
                        activity.showConfirmDialog(new ConfirmDialog(this.activity, title, text, btnType, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                Intent intent = new Intent(activity, PointsActivity.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                                activity.finish();
                            }
                        }));
                        activity.confirmDialog.show();

                    }

                }

            }

        } catch (Exception e) {
            AppUtil.reportException(e);
            this.activity.onFinish();
        }
    }
}
