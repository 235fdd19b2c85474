package app.payment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.com.quavazo.android.pi.R;

/**
 * Focus listener for MessageInputView. It is also the Runnable that hides the soft keyboard once
 * focus is lost.
 */
final class FocusHandler implements View.OnFocusChangeListener, Runnable {
        private MessageInputView owner;

        FocusHandler(MessageInputView messageInputView) {
            this.owner = messageInputView;
        }

        @Override
        public final void onFocusChange(View view, boolean z) {
            if (z) {
                this.owner.messageInput.removeCallbacks(this);
            this.owner.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                return;
            }
        this.owner.container.setBackgroundResource(R.drawable.bg_register_input);
            // The hide is posted to run 50 ms later on the input. Regaining focus in that time
            // cancels it.
            this.owner.messageInput.postDelayed(this, 50);
        }

        // Hides the soft keyboard after the input lost focus
        @Override
        public final void run() {
            View focused = this.owner.messageInput.getRootView().findFocus();
            if (focused != null && focused.onCheckIsTextEditor()) {
                return;
            }
            ((InputMethodManager) AppUtil.getInstance().getSystemService("input_method")).hideSoftInputFromWindow(this.owner.messageInput.getWindowToken(), 0);
        }
    }
