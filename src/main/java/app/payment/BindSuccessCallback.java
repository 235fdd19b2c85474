/*
 * Closes WaterMeterBindActivity when the user confirms the bind-success dialog. Any exception from
 * finish is reported instead of being allowed to escape.
 */
package app.payment;

final class BindSuccessCallback implements ConfirmDialogCallback {
    private WaterMeterBindActivity activity;

    BindSuccessCallback(WaterMeterBindActivity waterMeterBindActivity) {
        this.activity = waterMeterBindActivity;
    }

    @Override
    public final void onConfirm() {
        try {
            this.activity.finish();
        } catch (Exception exception) {
            AppUtil.reportException(exception);
        }
    }
}
