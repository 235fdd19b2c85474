package app.payment;

import android.content.Context;
import android.view.View;

import java.util.List;

import tw.com.quavazo.android.pi.rows.TransPurContentRow;

/**
 * Sheet listing the transaction categories, one option per row. A tap hands the option, whose
 * label holds the category, to the select listener and closes the sheet.
 */
public final class TransactionCategoryDialog extends BaseSheetDialog implements View.OnClickListener {

    public TransactionCategoryDialog(Context context, List<TransPurContentRow> rows) {
        super(context);
        setCancelable(true);
        titleView.setText("選擇交易內容");
        for (TransPurContentRow row : rows) {
            DropdownOptionView option = new DropdownOptionView(context);
            option.setText(row.getCategory());
            option.setOnClickListener(this);
            contentView.addView(option);
        }
    }

    @Override
    public void onClick(View view) {
        if (selectListener != null) {
            selectListener.onSelected(view);
        }
        dismiss();
    }
}
