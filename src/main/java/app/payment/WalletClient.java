/*
 * Sends payment requests to a separate wallet app through a bound AIDL service and turns its
 * replies into ResultCallback4 calls. A request made before the connection is up waits in
 * queuedRequest; onServiceConnected stores the interface, sets bound and sends it. Replies arrive
 * in the PassengerCallback stub, which maps success or an error code onto the listener. A static
 * mode picks both the server URL and the wallet package name, which showMessageDialog uses to open
 * the wallet's store page.
 */
package app.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import tw.com.quavazo.passenger.aidl.data.TransacationBackInfo;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

/**
 * Client that talks to the passenger AIDL service.
 */
public final class WalletClient {
    // selects the server URL and the wallet app package
    private static int mode = 2;

    private PassengerAidlInterface service; // aidl 介面
    Context mContext;

    ResultCallback4 listener;

    /**
     * Receives the wallet's reply and passes the order id through in every outcome. Example:
     * errorCode "905" gives onResult(4, "9900", orderId), "app_4003" gives onResult(5, "",
     * orderId), and an unlisted "777" gives onResult(4, "777", orderId).
     */
    private PassengerCallback callback = new PassengerCallback.PassengerCallbackStub() {

        @Override
        public void onTransactionInfo(TransacationBackInfo info) {
            String result = info.orderId;
            if (info.success) {
                listener.onSuccess(result);
            } else {
                // 發生錯誤了
                switch (info.errorCode) {
                    case "801":
                    case "816":
                    case "826":
                    case "901":
                    case "902":
                    case "905":
                    case "906":
                    case "908":
                        listener.onResult(4, "9900", result);
                        break;
                    case "app_4001":
                    case "app_4002":
                        listener.onResult(6, "", result);
                        break;
                    case "app_4003":
                        listener.onResult(5, "", result);
                        break;
                    default:
                        listener.onResult(4, info.errorCode, result);
                }
            }

        }

    };

    public WalletClient(Context context, String appKey, ResultCallback4 listener) {
        this.appKey = appKey;
        this.mContext = context;
        this.listener = listener;
    }

    boolean bound = false; // true 表示 初始化已完成
    boolean pending = false;
    boolean failed = false; // true : 表示物件未成功執行
    String appKey = ""; // 存放 appKey
    /**
     * Holds a request until the connection is made; sendRequest clears it after each attempt,
     * whether the attempt succeeded or not.
     */
    TransacationRequestInfo queuedRequest;

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service. We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.

            // 取得 aidl 介面
            PassengerAidlInterface s;
            // Here service is the IBinder parameter, which hides the field of the same name; the
            // field is only set below.
            if (service == null) {
                s = null;
            } else {
                // A binder in the same process returns the real implementation; otherwise the raw
                // binder is wrapped in a proxy that marshals calls across processes.
                IInterface iInterface = service.queryLocalInterface("tw.com.quavazo.passenger.aidl.IPassengerAidlInterface");
                if ((iInterface != null) && (iInterface instanceof PassengerAidlInterface)) {
                    s = (PassengerAidlInterface) iInterface;
                } else {
                    s = new PassengerAidlInterface.Stub.Proxy(service);
                }
            }

            WalletClient.this.service = s;

            bound = true;

            // Sends a request queued while unbound, now that the service field is set.
            if (queuedRequest != null) {
                sendRequest(queuedRequest);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            service = null;
            // Resetting bound means later callers see the client as not connected until
            // onServiceConnected runs again.
            pending = false;
            bound = false;
        }
    };

    public static void usePartnerMode() {
        mode = 1;
    }

    /**
     * Only mode 2, the default, gives the sdk host; any other mode, such as 1 after
     * usePartnerMode, gives the sdk-dev host.
     */
    public static String getServerUrl() {
        if (mode == 2) {
            return "https://sdk.wallet.example";
        } else {
            return "https://sdk-dev.wallet.example";
        }
    }

    static String getPackageName() {
        // Example: mode 1 gives "tw.com.quavazo.android.pi.partner", mode 0 adds ".dev", and mode 2
        // adds nothing.
        StringBuffer packageNameSB = new StringBuffer("tw.com.quavazo.android.pi");
        switch (WalletClient.mode) {
            case 0:
                packageNameSB.append(".dev");
                break;
            case 1:
                packageNameSB.append(".partner");
                break;
            default:
                break;
        }
        return packageNameSB.toString();
    }
    AlertDialog dialog;
    final void showMessageDialog(String message) {
        // Dismisses a dialog still on screen, so a new call replaces the old dialog instead of
        // stacking on top of it.
        if (dialog!= null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogCustom);
        builder.setTitle("系統訊息");
        builder.setMessage(message);
        builder.setPositiveButton("立即前往",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = WalletClient.getPackageName();

                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });

        // A null listener just closes the dialog.
        builder.setNegativeButton("取消", null);

        dialog = builder.show();

    }

    final void sendRequest(TransacationRequestInfo requestInfo){
        try {
            service.sendRequest(callback, requestInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a remote failure the caller gets code 3 with the request's returnUrl, not the
            // order id that callback results carry.
            failed = true;
            if (listener != null) {
                listener.onResult(3, "", requestInfo.returnUrl);
            }
        }
        // Clearing it after the attempt keeps onServiceConnected from resending this request on a
        // later reconnect.
        queuedRequest = null;
    }

}
