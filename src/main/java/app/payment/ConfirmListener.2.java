package app.payment;

import android.app.Activity;
import android.content.Intent;

/**
 * Returns the bound vehicle as upper-cased vehicle_no plus vehicle_type, then closes the add
 * screen.
 */
final class ConfirmListener implements MessageDialog3.OnConfirmListener {
    private BindingResultListener listener;

    ConfirmListener(BindingResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent();
        intent.putExtra("vehicle_no", listener.activity.vehicleNo.toUpperCase());
        intent.putExtra("vehicle_type", listener.activity.vehicleType);
        listener.activity.setResult(Activity.RESULT_OK, intent);
        listener.activity.finish();
    }
}
