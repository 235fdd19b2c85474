/*
 * Dialog callback that closes the goods list activity held by the given GoodsListListener once the
 * user confirms.
 */
package app.payment;

final class FinishActivityCallback implements ConfirmDialog.ConfirmListener {

	private GoodsListListener	parent;

	FinishActivityCallback(GoodsListListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onConfirm() {
		parent.activity.finish();
	}

}
