/*
 * Over-verify-limit dialog callback: confirm clears the mobile activity's requesting flag and
 * requests a new code; cancel does nothing.
 */
package app.payment;

final class OverVerifyLimitDialogListener implements BaseDialogCallback {
    private CardResponseListener owner;


    OverVerifyLimitDialogListener(CardResponseListener owner) {
        this.owner = owner;
    }


    @Override
    public void onCancel2() { }


    @Override
    public void onConfirm() {
        owner.owner.requesting = false;
        owner.owner.sendVerificationCode();
    }

}
