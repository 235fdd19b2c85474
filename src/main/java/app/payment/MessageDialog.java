package app.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import tw.com.quavazo.android.pi.R;

/**
 * Two-button dialog with a message and an optional title. The bar of side-by-side buttons is the
 * first one; callers may switch to the second bar, stacked buttons, and bind the dialog's buttons
 * to it. The builder-style methods return the dialog so that calls can be chained.
 */
public class MessageDialog extends BaseDialog {
    public final View firstStub;
    public final View secondStub;
    public final View secondView;

    public MessageDialog(Context context, String message) {
        this(context, message, "");
    }

    public MessageDialog(Context context, int messageResId) {
        this(context, ConfirmDialog.textOf(context, messageResId));
    }

    /**
     * An empty title leaves the title line hidden.
     */
    public MessageDialog(Context context, String message, String title) {
        super(context);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        firstStub = findViewById(R.id.base_dialog_buttons);
        secondStub = findViewById(R.id.base_dialog_buttons2);
        secondView = findViewById(R.id.base_dialog_buttons2_bar);
    }

    /**
     * Makes the confirm and cancel buttons of bar (firstStub or secondView) the dialog's buttons.
     */
    public final MessageDialog bindButtons(View bar) {
        Button confirm = (Button) bar.findViewById(R.id.base_dialog_confirm);
        if (confirm == null) {
            confirm = (Button) bar.findViewById(R.id.base_dialog_confirm2);
        }
        Button cancel = (Button) bar.findViewById(R.id.base_dialog_cancel);
        if (cancel == null) {
            cancel = (Button) bar.findViewById(R.id.base_dialog_cancel2);
        }
        confirmButton = confirm;
        cancelButton = cancel;
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return this;
    }

    public final MessageDialog confirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public final MessageDialog cancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    /**
     * Leaves only the confirm button.
     */
    public final MessageDialog withCancelGone() {
        cancelButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides contentLayout, the part of the body below the message.
     */
    public final MessageDialog withResultGone() {
        contentLayout.setVisibility(View.GONE);
        return this;
    }

    public final MessageDialog setCallback(app.payment.BaseDialogCallback callback) {
        listener = callback;
        return this;
    }
}
