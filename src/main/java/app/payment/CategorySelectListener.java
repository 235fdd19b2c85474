package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stores the picked category on the fragment. It also shows the keyboard for the "其他" free-text
 * field.
 */
final class CategorySelectListener implements BaseSheetDialog.OnSelectListener, Runnable {

    private TransactionEditFragment fragment;

    CategorySelectListener(TransactionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(View view) {
        DropdownOptionView optionView = (DropdownOptionView) view;
        fragment.selectedCategory = optionView.label.getText().toString();
        fragment.summaryText.setText("交易內容：" + fragment.selectedCategory);
        // Only "其他" turns on customMode, and confirm then requires non-empty free text. Any other
        // pick hides the row, and confirm ignores its text.
        if ("其他".equals(fragment.selectedCategory)) {
            fragment.customInputRow.setVisibility(View.VISIBLE);
            fragment.customMode = true;
            fragment.customInput.requestFocus();
            // The keyboard is asked for 50 ms later, after the focus request has taken effect.
            fragment.customInput.postDelayed(this, 50);
        } else {
            fragment.customInputRow.setVisibility(View.GONE);
            fragment.customMode = false;
        }
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) AppUtil
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.customInput, 0);
    }
}
