/*
 * Applies a category chosen in a sheet dialog to whichever edit fragment built this listener. Each
 * constructor sets only one of the two fragment fields, and a non-null fragment2 sends both
 * onSelected and run down the second fragment's path. Choosing the free-text category shows and
 * focuses that fragment's extra input row and sets its flag; any other choice hides the row and
 * clears the flag. The Runnable half is posted from onSelected, so the keyboard is raised only
 * after the focus request.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stores the picked category on the fragment. It also shows the keyboard for the "其他" free-text
 * field.
 *
 * Built for TransactionEditFragment2, it applies a category picked in that fragment's dropdown
 * dialog in the same way.
 */
final class CategorySelectListener implements BaseSheetDialog.OnSelectListener, Runnable {

    private TransactionEditFragment fragment;
    private TransactionEditFragment2 fragment2;

    CategorySelectListener(TransactionEditFragment fragment) {
        this.fragment = fragment;
    }

    CategorySelectListener(TransactionEditFragment2 fragment) {
        this.fragment2 = fragment;
    }

    @Override
    public void onSelected(View view) {
        if (fragment2 != null) {
            onSelected2(view);
            return;
        }
        DropdownOptionView optionView = (DropdownOptionView) view;
        // The option's label text becomes the stored category, which the fragment's confirm button
        // later writes into the transaction message.
        fragment.selectedCategory = optionView.label.getText().toString();
        fragment.summaryText.setText("交易內容：" + fragment.selectedCategory);
        if ("其他".equals(fragment.selectedCategory)) {
            fragment.customInputRow.setVisibility(View.VISIBLE);
            fragment.customMode = true;
            fragment.customInput.requestFocus();
            // Posting this object runs run() about 50 ms later, after requestFocus, to show the
            // soft keyboard for the custom input.
            fragment.customInput.postDelayed(this, 50);
        } else {
            fragment.customInputRow.setVisibility(View.GONE);
            fragment.customMode = false;
        }
    }

    private void onSelected2(View view) {
        this.fragment2.selectedCategory = ((DropdownOptionView) view).label.getText().toString();
        this.fragment2.transactionLabel.setText("\u4ea4\u6613\u5167\u5bb9\uff1a" + this.fragment2.selectedCategory);
        AppUtil.getInstance();
        if ("\u5176\u4ed6".equals(this.fragment2.selectedCategory)) {
            this.fragment2.otherLayout.setVisibility(View.VISIBLE);
            this.fragment2.otherSelected = true;
            this.fragment2.otherInput.requestFocus();
            // Same 50 ms deferral as above, here targeting the second fragment's input that run()
            // checks first.
            this.fragment2.otherInput.postDelayed(this, 50);
            return;
        }
        this.fragment2.otherLayout.setVisibility(View.GONE);
        this.fragment2.otherSelected = false;
    }

    @Override
    public void run() {
        if (fragment2 != null) {
            ((InputMethodManager) AppUtil.getInstance().getSystemService("input_method")).showSoftInput(this.fragment2.otherInput, 0);
            return;
        }
        InputMethodManager imm = (InputMethodManager) AppUtil
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.customInput, 0);
    }
}
