/*
 * Handles the server reply to the phone-barcode application sent by SendBarcodeClickListener, and
 * reaches the activity through that listener's activity field. An error status, a missing key or
 * malformed JSON all end in the catch block, which shows a general error dialog and reports the
 * exception. Otherwise the nested response decides the outcome. Success schedules a profile update
 * and shows a completion dialog wired to ReloadDialogListener. Code 906 shows a two-button dialog
 * wired to InvoiceDialogListener, and other codes show a one-button message.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

final class ApplyResponseListener implements Response.Listener {
    /**
     * Package-visible, so the dialog listeners created here reach the activity through it.
     */
    final SendBarcodeClickListener listener;

    ApplyResponseListener(SendBarcodeClickListener sendBarcodeClickListener) {
        listener = sendBarcodeClickListener;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject json = (JSONObject) obj;
        try {
            // check result
            if ("error".equals(json.getString("status"))) {
                // Thrown inside the try, so it is caught below: an error status leads to the
                // general error dialog and an exception report, not to a message built from these
                // fields.
                throw new InvalidRequestException(json.getString("err_message"), json.getString("err_code"), json.getString("err_type"));
            }

            // The payload arrives as a JSON string inside the outer object and must be parsed a
            // second time.
            JSONObject response = new JSONObject(json.getString("response"));

            if ("success".equals(response.getString("result"))) {
                // submitted successfully, back to settings
                ProfileUpdateService.enqueueProfileUpdate(listener.activity);
                MessageDialog3 dialog = new MessageDialog3(listener.activity, "於指定合作商店消費\n之電子發票即可存入此載具中", "申請完成");
                dialog.confirmButton.setText("確定");
                dialog.listener = new ReloadDialogListener(this);
                dialog.show();
            } else {
                // re-fetch user profile
                ProfileUpdateService.enqueueProfileUpdate(listener.activity);

                // A failed result with no code still gets the profile update above but shows
                // nothing to the user.
                if (!response.has("code")) {
                    return;
                }
                // already submitted, confirm to setup?
                if ("906".equals(response.getString("code"))) {
                    AppUtil.getInstance();
                    MessageDialog dialog = new MessageDialog(listener.activity, "此手機號碼及電子郵件已申請過手機條碼載具\n是否立即前往設定");
                    AppUtil.getInstance();
                    dialog.confirmButton.setText("立即設定");
                    AppUtil.getInstance();
                    dialog.cancelButton.setText("稍後再說");
                    dialog.listener = new InvoiceDialogListener(this);
                    dialog.show();
                    return;
                }

                // phone or email is duplicated, or other error
                String message;
                // Codes other than 827, 812 and 903 fall to the last branch, and 903 shows the
                // same text as any unlisted code.
                if ("827".equals(response.getString("code"))) {
                    AppUtil.getInstance();
                    message = "未設定電子郵件";
                } else if ("812".equals(response.getString("code"))) {
                    AppUtil.getInstance();
                    message = "您輸入的電子郵件已存在，請確認輸入是否正確";
                } else if ("903".equals(response.getString("code"))) {
                    AppUtil.getInstance();
                    message = "發生錯誤，請重新操作或聯絡客服";
                } else {
                    AppUtil.getInstance();
                    message = "發生錯誤，請重新操作或聯絡客服";
                }

                // show error message
                new ConfirmDialog(listener.activity, message).show();
            }
        } catch (Exception e) {
            new ConfirmDialog(listener.activity, R.string.error_general).show();
            AppUtil.reportException(e);
        }
    }
}
