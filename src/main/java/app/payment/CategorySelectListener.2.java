package app.payment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Applies a category picked in the dialog to the fragment. For the free-text option it also shows
 * the keyboard.
 */
final class CategorySelectListener implements BaseSheetDialog.OnSelectListener, Runnable {
    private TransactionEditFragment2 fragment;

    CategorySelectListener(TransactionEditFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void onSelected(View view) {
        this.fragment.selectedCategory = ((DropdownOptionView) view).label.getText().toString();
        this.fragment.transactionLabel.setText("\u4ea4\u6613\u5167\u5bb9\uff1a" + this.fragment.selectedCategory);
        AppUtil.getInstance();
        // Matches the last built-in category. Choosing it shows the free-text field and makes
        // saving require text.
        if ("\u5176\u4ed6".equals(this.fragment.selectedCategory)) {
            this.fragment.otherLayout.setVisibility(View.VISIBLE);
            this.fragment.otherSelected = true;
            this.fragment.otherInput.requestFocus();
            // run() shows the keyboard 50 ms later, after the focus request has taken effect.
            this.fragment.otherInput.postDelayed(this, 50);
            return;
        }
        // Any other choice hides the field. Its text is kept but no longer used.
        this.fragment.otherLayout.setVisibility(View.GONE);
        this.fragment.otherSelected = false;
    }

    public final void run() {
        ((InputMethodManager) AppUtil.getInstance().getSystemService("input_method")).showSoftInput(this.fragment.otherInput, 0);
    }
}
