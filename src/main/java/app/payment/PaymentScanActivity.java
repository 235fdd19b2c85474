package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;

/**
 * The scan-to-pay screen that the dashboard's pay, scan and bill entries open (DashboardFragment, ParkingFeeCityActivity, WaterBillActivity). It shows its title and what to scan; the camera and the queries of its listeners (QueryResponseListener, WaterFeeQueryListener) are issue [13]'s.
 * A scanned water bill goes on to WaterFeePaymentActivity (doWaterFee); query errors show a dialog
 * whose closing reports back through onErrorDialogClosed.
 */
public class PaymentScanActivity extends BaseActivity {

    /** The dialog of the last query result, kept so that it can be shown and replaced. */
    ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_message);
        setToolbarTitle(R.string.scan_pay_title);
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.scan_pay_message);
    }

    /**
     * Keeps the dialog of a query result; a dialog still showing from an earlier result is closed.
     */
    final void showConfirmDialog(ConfirmDialog dialog) {
        if (confirmDialog != null && confirmDialog.dialog != null && confirmDialog.dialog.isShowing()) {
            confirmDialog.dialog.dismiss();
        }
        confirmDialog = dialog;
    }

    /**
     * Opens the water fee payment for the scanned water number, as the water bill query does.
     */
    final void doWaterFee(String waterNo, WaterFeeQueryInfo waterInfo) {
        Intent intent = new Intent(this, WaterFeePaymentActivity.class);
        intent.putExtra("waterNo", waterNo);
        intent.putExtra("waterInfo", waterInfo);
        startActivity(intent);
    }

    /**
     * A water fee reply that could not be read: the generic error message.
     */
    final void waterFeeError() {
        ConfirmDialog dialog = new ConfirmDialog(this, R.string.general_error);
        dialog.confirmListener = new CloseOkListener(this);
        dialog.show();
    }

    /**
     * An error dialog was closed: the screen shows what to scan again.
     */
    final void onErrorDialogClosed() {
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.scan_pay_message);
    }
}
