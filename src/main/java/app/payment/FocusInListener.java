/*
 * Expands a CommentInputView when its indicator gains focus: it hides the indicator, shows the
 * editor container, moves focus into the message field and, after 50 ms, asks the input method to
 * show the soft keyboard for that field.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusInListener implements View.OnFocusChangeListener, Runnable {

    private CommentInputView owner;
    FocusInListener(CommentInputView owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            owner.indicator.setVisibility(View.GONE);
            owner.container.setVisibility(View.VISIBLE);
            owner.messageInput.requestFocus();
            owner.messageInput.postDelayed(this, 50);
        }
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(owner.messageInput, 0);
    }
}
