/*
 * Reacts to focus changes on an IdInputView: focus on the container is passed on to the text
 * field, the field's focus switches the container background, and each change schedules this
 * object to show or hide the soft keyboard after 100 ms, depending on the owner's showKeyboard
 * flag.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.com.quavazo.android.pi.R;

final class InputFocusListener implements View.OnFocusChangeListener, Runnable {
    private IdInputView owner;

    InputFocusListener(IdInputView owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View p1, boolean focused) {
        // Posted on every focus change, gaining or losing, so the keyboard always follows
        // showKeyboard.
        owner.inputField.postDelayed(this, 100);

        // Focus landing on the container is moved to the field with the cursor at the end.
        if (p1 != owner.inputField) {
            owner.inputField.requestFocus();
            owner.inputField.setSelection(owner.inputField.getText().length());
        } else if (focused) {
            owner.container.setBackgroundResource(R.drawable.bg_register_input_focus);
        } else {
            owner.container.setBackgroundResource(R.drawable.bg_register_input);
        }
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = (InputMethodManager)AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!owner.showKeyboard) {
            inputMethodManager.hideSoftInputFromWindow(owner.inputField.getWindowToken(), 0);
            return;
        }

        inputMethodManager.showSoftInput(owner.inputField, InputMethodManager.SHOW_IMPLICIT);
    }
}
