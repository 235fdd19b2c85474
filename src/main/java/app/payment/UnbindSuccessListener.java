/*
 * When confirmed, this listener reports a successful unbind to the adapter's callback, reached
 * through the response listener; cancelling does nothing.
 */
package app.payment;

final class UnbindSuccessListener implements MessageDialog.ConfirmListener {
    private final UnbindResponseListener responseListener;

    UnbindSuccessListener(final UnbindResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public final void onConfirm() {
        StreetVehicleAdapter adapter = responseListener.adapter;
        adapter.callback.onUnbindSucceeded();
    }

    @Override
    public final void onCancel2() {}
}
