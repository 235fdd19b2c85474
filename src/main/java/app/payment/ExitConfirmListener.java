/*
 * Positive-button handler for the leave-payment confirmation. It ends the host activity with
 * result code 1000 and passes requestInfo.returnUrl under the "order_id" extra.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitConfirmListener implements DialogInterface.OnClickListener{
    private PaymentActivity4 activity;
    ExitConfirmListener(PaymentActivity4 host){
        activity = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        //設定程式結束動作
        Intent data = new Intent();
        data.putExtra("order_id", activity.requestInfo.returnUrl);
        activity.setResult(1000,data);
        activity.finish();
    }
}
