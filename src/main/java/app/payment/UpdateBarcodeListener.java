/*
 * Handles the server reply to a barcode save. On success it stores the field text in upper case
 * under "SC" in the encrypted preferences and shows a success dialog whose confirm button closes
 * the screen through UpdateDoneListener. A failure with a code shows one of two error dialogs, and
 * a failure without a code shows nothing. Every exception is reported, and all except
 * InvalidRequestException also get a generic dialog.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

final class UpdateBarcodeListener implements Response.Listener {
    final SaveBarcodeClickListener outer;

    UpdateBarcodeListener(
            SaveBarcodeClickListener saveBarcodeClickListener) {
        this.outer = saveBarcodeClickListener;
    }

    public final void onResponse(Object response) {
        final JSONObject json = (JSONObject) response;
        try {
            if ("error".equals(json.getString("status"))) {
                // The dialog is shown here because the catch block below skips its own dialog for
                // InvalidRequestException, so an error status produces exactly one dialog.
                new ConfirmDialog(this.outer.activity, R.string.apply_phone_barcode_error).show();
                throw new InvalidRequestException(json.getString("err_message"), json.getString("err_code"), json.getString("err_type"));
            }

            final JSONObject responseObj = new JSONObject(json.getString("response"));
            if ("success".equals(responseObj.getString("result"))) {
                final AppUtil ctx = AppUtil.getInstance();
                final AppUtil.EncryptedPrefs ePref = ctx.new EncryptedPrefs((byte) 0);
                // The field is read again when the reply arrives; in the removal case this stores
                // an empty string.
                ePref.putString2("SC", this.outer.activity.barcodeInput.editText.getText().toString().toUpperCase());
                // The change reaches storage only through apply on a non-null editor.
                if (ePref.editor != null) {
                    ePref.editor.apply();
                }

                MessageDialog3 messageDialog = null;
                // updateSaveButtonState set this flag when it last checked the field.
                if (this.outer.activity.barcodeRemoval) {
                    messageDialog = new MessageDialog3(outer.activity, "手機條碼移除完成", "設定成功");
                } else {
                    messageDialog = new MessageDialog3(outer.activity, "於指定合作商店消費\n之電子發票即可存入此載具中", "設定成功");
                }
                messageDialog.confirmButton.setText("確定");
                messageDialog.listener = new UpdateDoneListener(this);
                messageDialog.show();
            } else {
                if (responseObj.has("code")) {
                    String code = responseObj.getString("code");

                    if ("13021".equals(code)) {
                        // Code 13021 gets its own message, and every other code gets the general
                        // update error.
                        new ConfirmDialog(this.outer.activity, R.string.phone_barcode_account_lock).show();
                    } else {
                        new ConfirmDialog(this.outer.activity, R.string.update_phone_barcode_error).show();
                    }
                }
            }
        } catch (Exception e) {
            if (!(e instanceof InvalidRequestException)) {
                new ConfirmDialog(this.outer.activity, R.string.apply_phone_barcode_error).show();
            }
            AppUtil.reportException(e);
        }
    }
}
