/*
 * Clicking the attached view opens a confirmation dialog that reports back to this object.
 * Confirming clears the activity's back stack and swaps a TransferFragment into the dialog
 * container, with the fade animations. Cancelling does nothing. Both steps reach the activity and
 * the fragment manager through the TransactionEditFragment passed to the constructor.
 */
package app.payment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

final class CategoryConfirmListener implements View.OnClickListener, MessageDialog.ConfirmListener{

    private TransactionEditFragment fragment;

    CategoryConfirmListener(TransactionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MessageDialog messageDialog = new MessageDialog(fragment.getActivity(), R.style.ConfirmDialog2);
        messageDialog.confirmButton.setText("確定");
        // Registering itself here routes the dialog's confirm button back to onConfirm below.
        messageDialog.listener = this;
        messageDialog.show();
    }

    @Override
    public void onConfirm() {
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        // Pop requests are issued for the back-stack entries, such as the one pushed when moving
        // on to payment, so they are cleared before the replacement is committed.
        for (int count = 0; count < fragmentManager.getBackStackEntryCount(); ++count) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_out_plain, R.anim.fade_in_plain);
        fragmentTransaction.replace(R.id.dialog_container, new TransferFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public void onCancel2() {
    }
}
