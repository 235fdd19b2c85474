package app.payment;

import android.support.v4.content.ContextCompat;
import android.view.View;

final class BankSelectListener implements BaseSheetDialog.OnSelectListener {
    private BankAccountView outer;

    BankSelectListener(BankAccountView outer) {
        super();
        this.outer = outer;
    }

    /**
     * The label must hold the bank code and bank name separated by two ideographic spaces;
     * without them strings[1] throws. The fields are set before the outer listener is told.
     */
    @Override
    public final void onSelected(View view) {
        LabelView labelView = (LabelView) view;
        String accountStr = labelView.label.getText().toString();
        String[] strings = accountStr.split("　　");
        outer.accountText.setText(labelView.label.getText());
        outer.accountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.text_black2));
        outer.bankCode = strings[0];
        outer.bankName = strings[1];
        if (outer.selectListener != null)
            outer.selectListener.onSelected(view);
    }
}
