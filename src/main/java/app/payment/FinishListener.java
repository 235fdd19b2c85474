/*
 * Closes the category activity when the user confirms the empty-category dialog.
 */
package app.payment;

final class FinishListener implements ConfirmDialog.ConfirmDialogCallback {
    private CategoriesResponseListener outer;

    FinishListener(CategoriesResponseListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfirm() {
        outer.outer.finish();
    }
}
