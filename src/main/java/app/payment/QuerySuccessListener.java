/*
 * Handles a completed query reply by checking two flags: the response's own success flag, then the
 * one on its embedded info object. When both pass, it opens BillSelectionActivity with the info, a
 * platform marker and the district name. It uses request code 202, which
 * PlatformQueryActivity.onActivityResult watches so that RESULT_OK closes the form. Otherwise it
 * replaces any open dialog with a message chosen from the error code. Progress is hidden first on
 * every path.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import app.ErrorCodeHelper;

final class QuerySuccessListener implements Response.Listener<PlatformQueryResponse> {
    private PlatformQueryActivity activity;

    QuerySuccessListener(PlatformQueryActivity activity) {
        this.activity = activity;
    }

    public final void onResponse(PlatformQueryResponse response) {

        activity.hideProgress();
        if (response.isSuccess()) {
            PlatformQueryInfo desc = response.response;
            if (desc.isSuccess()) {
                Intent confirm = new Intent(activity, BillSelectionActivity.class);
                confirm.putExtra("is_platform", true);
                confirm.putExtra("platform_query_info", desc);
                // Passes the displayed district name, not the letter code that was sent in the
                // request.
                confirm.putExtra("district", activity.districtText.getText().toString());
                activity.startActivityForResult(confirm, 202);
                activity.overridePendingTransition(R.anim.activity_open_translate_2, R.anim.activity_close_translate_2);
            } else {
                int err_code = desc.err_code;
                String err_msg = desc.err_message;
                switch (err_code) {
                    // Both codes lead to the same no-bills-found message instead of the helper
                    // lookup.
                    case -3030:
                    case -4030: {
                        activity.dismissActiveDialog();
                        activity.activeDialog = new ConfirmDialog(activity, "目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。");
                        activity.activeDialog.show();
                        break;
                    }
                    default: {
                        // The code is matched as a string. For a known code, the server's message
                        // is set on the shared helper instance before getErrorMessage looks up the
                        // text to show.
                        if (ErrorCodeHelper.isKnownErrorCode(String.valueOf(err_code))) {
                            ErrorCodeHelper helper = ErrorCodeHelper.getInstance();
                            helper.errorMessage = err_msg;
                            String showMsg = helper.getErrorMessage(String.valueOf(err_code));
                            activity.dismissActiveDialog();
                            activity.activeDialog = new ConfirmDialog(activity, showMsg);
                            activity.activeDialog.show();
                        } else {
                            activity.dismissActiveDialog();
                            // Codes the helper does not know get a generic error-and-retry
                            // message.
                            activity.activeDialog = new ConfirmDialog(activity, "發生錯誤，請重新操作或與客服聯繫");
                            activity.activeDialog.show();
                        }
                        break;
                    }
                }
            }
        } else {
            // A failed outer response shows the same text as QueryFailureListener's default case.
            activity.dismissActiveDialog();
            activity.activeDialog = new ConfirmDialog(activity, "資料處理失敗\n請重新操作或聯絡客服");
            activity.activeDialog.show();
        }

    }

}
