/*
 * Turns the server's reply to the QR code order request into the activity's pending transaction
 * and fills in the bill, store and product views. The reply's "response" field holds JSON text
 * that is parsed again. A successful result builds a TransactionRow and writes it, along with the
 * role name, into fields the activity later reads when paying or going back. Any other result, or
 * a parse failure, ends in an error dialog that closes the screen.
 */
package app.payment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

final class CartResponseListener implements Response.Listener<JSONObject> {
    private QrcodePaymentActivity activity;
    /**
     * Copied into the transaction, because the reply is not read for it.
     */
    private String qrcodeOtp;

    CartResponseListener(QrcodePaymentActivity activity, String qrcodeOtp) {
        this.activity = activity;
        this.qrcodeOtp = qrcodeOtp;
    }

    @Override
    public final void onResponse(JSONObject response) {
        JSONObject trimmedResponse = response;

        try {
            // The payload arrives as a string, so getString then a new JSONObject are both needed;
            // a missing field or non-JSON text throws to the outer catch.
            JSONObject data = new JSONObject(trimmedResponse.getString("response"));

            if ("success".equals(data.getString("result"))) {
                // Required: if it is absent, getString throws and the outer catch shows the error
                // dialog, so no transaction is built.
                String storeName = data.getString("store_name");
                String returnUrl = "";
                boolean isOnlyPiPoint = false;

                if (data.has("return_url")) {
                    returnUrl = data.getString("return_url");
                }

                // Stored on the activity as well as in the transaction, since the activity's back
                // and cancel handling branch on it.
                if (data.has("role_name")) {
                    this.activity.roleName = data.getString("role_name");
                }

                if (data.has("payment_methods")) {
                    JSONArray methodsArray = data.getJSONArray("payment_methods");

                    // Only the first entry is checked: ["pipoint", "card"] still sets the flag,
                    // and an empty array leaves it false.
                    if (methodsArray.length() > 0 && methodsArray.getString(0).equals("pipoint")) {
                        isOnlyPiPoint = true;
                    }
                }

                // Assigning this field is what allows the pay button to proceed; until then it
                // stays null and its click does nothing.
                this.activity.transaction = new TransactionRow();
                this.activity.transaction.setQrcodeOtp(this.qrcodeOtp);
                this.activity.transaction.setTransType("4");
                this.activity.transaction.setType("1");
                this.activity.transaction.setReceiverNickname(storeName);
                // The whole parsed reply serves as the cart, so the display code below reads bill
                // fields from the same object.
                this.activity.transaction.setCart(data);
                this.activity.transaction.setSource("QEP");
                this.activity.transaction.setReturnURL(returnUrl);
                this.activity.transaction.setIsOnlyPiPoint(isOnlyPiPoint);
                // Reads the activity field, which keeps its earlier value (initially "") when the
                // reply had no role_name.
                this.activity.transaction.setRoleName(activity.roleName);

                // Display failures are only reported here: the transaction built above stays in
                // place and no dialog is shown.
                try {
                    JSONObject cart = this.activity.transaction.getCart();
                    AppUtil.i("cart:" + cart);
                    this.activity.amountView.setMoney(cart.getString("bill_amount"));
                    this.activity.storeNameView.setText(cart.getString("store_name"));
                    this.activity.billIdView.setText(cart.getString("enterprise_bill_id"));
                    this.activity.expiryView.setText(cart.getString("pay_expired_at"));

                    // The notice line is set only for a non-empty message; an empty one leaves the
                    // view with its layout text.
                    if (!cart.getString("order_notice_message").isEmpty()) {
                        this.activity.noticeView.setText("\u203b " + cart.getString("order_notice_message"));
                    }

                    JSONArray productDetails = cart.getJSONArray("product_detail");

                    // With no products the section is hidden and the loop below adds nothing.
                    if (productDetails.length() == 0) {
                        this.activity.productSection.setVisibility(View.GONE);
                    }

                    // Each product becomes one horizontal row of name, quantity (prefixed with
                    // "x") and amount, appended in reply order.
                    for (int i = 0; i < productDetails.length(); ++i) {
                        JSONObject product = productDetails.getJSONObject(i);
                        LinearLayout rowLayout = new LinearLayout(this.activity);
                        TextView nameView = new TextView(this.activity);
                        nameView.setText(product.getString("name"));
                        nameView.setTextColor(-13877945);
                        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                        // The weights are 2 for the name and 4 each for quantity and amount, and
                        // they share the row's width.
                        nameView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
                        rowLayout.addView(nameView);

                        TextView quantityView = new TextView(this.activity);
                        quantityView.setText("x" + product.getString("num"));
                        quantityView.setTextColor(-13877945);
                        quantityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                        quantityView.setGravity(Gravity.CENTER_HORIZONTAL);
                        quantityView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f));
                        rowLayout.addView(quantityView);

                        TextView amountView = new TextView(this.activity);
                        amountView.setText(product.getString("amount"));
                        amountView.setTextColor(-13877945);
                        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                        amountView.setGravity(Gravity.CENTER_HORIZONTAL);
                        amountView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f));
                        rowLayout.addView(amountView);
                        this.activity.productListLayout.addView(rowLayout);
                    }

                    // Only the exact value "N" adds a trailing "......" row after the listed
                    // products.
                    if ("N".equals(cart.getString("is_product_detail_complete"))) {
                        TextView ellipsisView = new TextView(this.activity);
                        ellipsisView.setText("......");
                        ellipsisView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f));
                        this.activity.productListLayout.addView(ellipsisView);
                    }
                } catch (Exception cartException) {
                    AppUtil.reportException(cartException);
                }
            } else {
                // A server error code is mapped to a message through ErrorCodeHelper, using this
                // reply as the message source; without a code the generic message is shown.
                if (data.has("err_code")) {
                    String errCode = data.getString("err_code");
                    String message = ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(errCode);
                    this.activity.showErrorDialog(message);
                    return;
                }

                this.activity.showErrorDialog("資料處理錯誤，請重新操作。");
            }
        } catch (Exception responseException) {
            AppUtil.reportException(responseException);
            this.activity.showErrorDialog("資料處理錯誤，請重新操作。");
        }
    }
}
