/*
 * Applies the seller-info reply that TransferFragment requests for a ten-digit code starting with
 * 1. If that code is still in the input field, it unwraps the nested "response" JSON string. On
 * success it shows and stores the receiver store name and enables the store button. On failure it
 * shows a dialog chosen by err_code.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;
import app.ErrorCodeHelper;

final class SellerInfoListener implements Response.Listener {
    private TransferFragment owner;
    private String rightInput;

    SellerInfoListener(TransferFragment owner, String rightInput) {
        this.owner = owner;
        this.rightInput = rightInput;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject r = (JSONObject) response;
        try {
            // Replies for text the user has already replaced are ignored, so they cannot overwrite
            // the payee of the current code.
            if (rightInput.equals(owner.accountInput.editText.getText().toString())) {
                r = new JSONObject(r.getString("response"));
                // Reset first, so a failed reply leaves the store click handler with no payee to
                // pay.
                owner.payeeRealName = "";
                if ("success".equals(r.getString("result"))) {
                    owner.payeeRealName = r.getString("receiver_store_name");
                    owner.accountInput.setPostfixText(owner.payeeRealName);
                    owner.storeTransferButton.enable();
                    // The flag is only ever set here; a store that is not a donation account does
                    // not clear a true value left by an earlier lookup.
                    if (r.has("is_love_account") && "Y".equals(r.getString("is_love_account"))) {
                        owner.isDonateStore = true;
                    }
                } else {
                    // err_code is read without a has() check, so a failure reply lacking it
                    // throws, is reported, and shows no dialog.
                    String errCode = r.getString("err_code");
                    if (ErrorCodeHelper.isKnownErrorCode(errCode)) {
                        ErrorCodeHelper errorCodeHelper = ErrorCodeHelper.getInstance().withErrorMessage(r);
                        String message = errorCodeHelper.getErrorMessage(errCode);
                        new ConfirmDialog(owner.getActivity(), message).show();
                    } else {
                        new ConfirmDialog(owner.getActivity(), "資料有誤\n請再操作一次或更換條碼/代碼").show();
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
