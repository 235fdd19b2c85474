/*
 * Passes a payment request from another app into this app and sends the outcome back to it. A
 * bound client calls sendRequest through the AIDL binder. That call stores the client's callback
 * and starts WelcomeActivity in a new task, carrying the request. Later the app starts this
 * service with a success or fail action. onStartCommand then builds a TransacationBackInfo and
 * gives it to the stored callback. It opens the back URL instead when no callback is stored or the
 * remote call throws.
 */
package tw.com.quavazo.android.pi.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.payment.PassengerAidlInterface;
import app.payment.PassengerCallback;
import app.payment.PaymentSessionUtil;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.passenger.aidl.data.TransacationBackInfo;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

public class PassengerAidlService extends Service {

    /**
     * Set only by sendRequest in this class and replaced on each new request; while it is null,
     * results go to the back URL.
     */
    private PassengerCallback callback;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or missing extras gives empty strings, and an empty back URL makes
        // openUrl do nothing.
        String backUrl = (intent == null || intent.getExtras() == null)? "": intent.getExtras().getString("third_way_back_url", "");
        String orderId =(intent == null || intent.getExtras() == null)? "": intent.getExtras().getString("third_way_order_id", "");
        // A null intent or action falls to default, so no result is delivered.
        switch (intent == null || intent.getAction() == null ? "" : intent.getAction()) {
            case "third_way_success":
                deliverResult(new TransacationBackInfo(true, "", orderId), backUrl);
                break;

            case "third_way_fail":
                // The extras are checked again because the fail action can arrive with no extras,
                // giving an empty error code.
                String  error_code  = intent.getExtras() == null ? "" : intent.getExtras().getString("third_way_err_code", "");
                deliverResult(new TransacationBackInfo(false, error_code, orderId), backUrl);
                break;

            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private PassengerAidlInterface.Stub binder = new PassengerAidlInterface.Stub() {

        @Override
        public void sendRequest(PassengerCallback passengerCallback, TransacationRequestInfo transacationRequestInfo) {
            callback = passengerCallback;
            // The shared payment session is cleared before the new flow starts, so nothing from an
            // earlier request carries over.
            PaymentSessionUtil.clear();
            Intent intent = new Intent(PassengerAidlService.this, WelcomeActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the activities already in the target task,
            // so WelcomeActivity starts as the new root.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("third_way_info" ,transacationRequestInfo);
            startActivity(intent);
        }
    };


    // Falls back to opening the back URL when no callback is bound or it cannot be reached
    private void deliverResult(TransacationBackInfo batInfo, String backUrl){
        if(callback != null){
            try {
                callback.onTransactionInfo(batInfo);
            } catch (RemoteException e) {
                // A failed callback still reaches the client through the back URL when one was
                // given.
                openUrl(backUrl);
                e.printStackTrace();
            }
        }else{
            openUrl(backUrl);
        }
    }

    private void openUrl(String backUrl){
        // With no back URL, nothing is opened and the result is dropped.
        if(!TextUtils.isEmpty(backUrl)){
            Uri uri = Uri.parse(backUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
