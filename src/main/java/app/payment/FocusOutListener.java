/*
 * Watches focus on a CommentInputView's message field. It swaps the container between its focused
 * and normal backgrounds and collapses back to the indicator when an empty field loses focus.
 * Then, after 50 ms, it hides the soft keyboard.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.com.quavazo.android.pi.R;

final class FocusOutListener implements View.OnFocusChangeListener, Runnable {

    private CommentInputView owner;
    FocusOutListener(CommentInputView owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            owner.container.setBackgroundResource(R.drawable.bg_register_input_focus);
        } else {
            owner.container.setBackgroundResource(R.drawable.bg_register_input);
            if (owner.messageInput.getText().length() == 0) {
                owner.indicator.setVisibility(View.VISIBLE);
                owner.container.setVisibility(View.GONE);
            }
            owner.messageInput.postDelayed(this, 50);
        }
    }

    @Override
    public void run() {
        // Keep the keyboard open if, by the time this runs, focus has already moved to another
        // text editor in the same window.
        View focused = owner.messageInput.getRootView().findFocus();
        if (focused != null && focused.onCheckIsTextEditor()) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(owner.messageInput.getWindowToken(), 0);
    }
}
