/*
 * Applies the reply to the order lookup that TransferFragment sends for a ten-digit code starting
 * with 5. It unwraps the nested "response" JSON string, keeps the store name and the whole reply
 * on the fragment on success, and otherwise shows an error dialog. The finally block then decides
 * whether the store button may be enabled.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;
import app.ErrorCodeHelper;

final class AcquireOrderListener implements Response.Listener {
    private TransferFragment owner;
    private String rightInput;

    AcquireOrderListener(TransferFragment owner, String rightInput) {
        this.owner = owner;
        this.rightInput = rightInput;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject r = (JSONObject) response;
        try {
            // The reply counts only if the field still holds the code this request was sent for,
            // so a late reply for replaced text is dropped.
            if (rightInput.equals(owner.accountInput.editText.getText().toString())) {
                r = new JSONObject(r.getString("response"));

                // Cleared before the result check, so a reply whose result is not success leaves
                // no earlier name for the finally block to act on.
                owner.payeeRealName = "";
                if ("success".equals(r.getString("result"))) {

                    owner.payeeRealName = r.getString("store_name");
                    owner.accountInput.setPostfixText(owner.payeeRealName);
                    // The store click handler later checks cart for a qrcode_otp key to choose
                    // PaymentFragment over TaxiPayFragment.
                    owner.cart = r;
                } else {
                    // A failure reply with err_code gets its message from ErrorCodeHelper; one
                    // without it gets the fixed generic dialog.
                    if (r.has("err_code")) {
                        String errButNoMsg = r.getString("err_code");
                        ErrorCodeHelper errorCodeHelper = ErrorCodeHelper.getInstance().withErrorMessage(r);
                        String message = errorCodeHelper.getErrorMessage(errButNoMsg);
                        new ConfirmDialog(owner.getActivity(), message).show();
                    } else {
                        new ConfirmDialog(owner.getActivity(), "資料有誤\n請再操作一次或更換條碼/代碼").show();
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        } finally {
            // Only the answer for the code still in the field can enable the store button.
            if (rightInput.equals(owner.accountInput.editText.getText().toString())
                    && !owner.payeeRealName.isEmpty()) {
                owner.storeTransferButton.enable();
            }
        }
    }
}
