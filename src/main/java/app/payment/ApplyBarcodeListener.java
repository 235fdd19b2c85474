/*
 * Turns the server reply to a phone barcode application into one of several dialogs. The reply's
 * "response" field holds a JSON string, so it is parsed a second time before its "result" and
 * "code" are read. Both a success and a failure carrying a result queue a profile update with
 * ProfileUpdateService before any dialog is built. Any exception, including a missing key or an
 * "error" status, ends in the catch block, which shows one generic error dialog and reports the
 * exception.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

final class ApplyBarcodeListener implements Response.Listener {
    /**
     * ApplyDoneListener and SetupPromptListener read this field to restart or close the screen.
     */
    final PhoneBarcodeActivity2 activity;

    ApplyBarcodeListener(PhoneBarcodeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        final JSONObject json = (JSONObject) response;
        try {
            // An error status is raised as an exception so that it reaches the shared catch block
            // below instead of the success branch.
            if ("error".equals(json.getString("status")))
                throw new InvalidRequestException(json.getString("err_message"), json.getString("err_code"), json.getString("err_type"));

            final JSONObject responseObj = new JSONObject(json.getString("response"));
            if ("success".equals(responseObj.getString("result"))) {
                ProfileUpdateService.enqueueProfileUpdate(this.activity);

                MessageDialog3 messageDialog = new MessageDialog3(activity, "於指定合作商店消費\n之電子發票即可存入此載具中", "申請完成");
                messageDialog.confirmButton.setText("確定");
                // Confirming restarts this screen through ApplyDoneListener, so onCreate loads the
                // stored barcode again.
                messageDialog.listener = new ApplyDoneListener(this);
                messageDialog.show();
            } else {
                ProfileUpdateService.enqueueProfileUpdate(this.activity);

                // When the reply has no code, only the profile update is queued and no dialog is
                // shown.
                if (responseObj.has("code")) {
                    if ("906".equals(responseObj.getString("code"))) {
                        AppUtil.getInstance();
                        MessageDialog confirm = new MessageDialog(activity, "此手機號碼及電子郵件已申請過手機條碼載具\n是否立即前往設定");
                        AppUtil.getInstance();
                        confirm.confirmButton.setText("立即設定");
                        AppUtil.getInstance();
                        confirm.cancelButton.setText("稍後再說");
                        // SetupPromptListener restarts the screen on confirm and finishes it on
                        // cancel.
                        confirm.listener = new SetupPromptListener(this);
                        confirm.show();
                    } else {
                        // Unlike 906, these codes show a message and finish the screen once it
                        // is confirmed.
                        String code = responseObj.getString("code");
                        String message;
                        if ("827".equals(code)) {
                            AppUtil.getInstance();
                            message = "未設定電子郵件";
                        } else if ("812".equals(code)) {
                            AppUtil.getInstance();
                            message = "您輸入的電子郵件已存在，請確認輸入是否正確";
                        } else {
                            if ("903".equals(code))
                                ;
                            AppUtil.getInstance();
                            message = "發生錯誤，請重新操作或聯絡客服";
                        }

                        ConfirmDialog dialog = new ConfirmDialog(this.activity, message);
                        dialog.confirmListener = new ConfirmDialogCallback() {
                            @Override
                            public void onConfirm() {
                                activity.finish();
                            }
                        };
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            // Reached on an error status, on a malformed reply, or when getString finds any
            // expected key missing.
            new ConfirmDialog(this.activity, R.string.apply_phone_barcode_error).show();
            AppUtil.reportException(e);
        }
    }
}
