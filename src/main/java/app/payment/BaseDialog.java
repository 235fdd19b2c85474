package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * Dialog with an optional title and message, a body that subclasses fill, and a cancel and a
 * confirm button. Either button closes the dialog, then tells listener and buttonListener.
 */
public class BaseDialog extends Dialog {

    public interface BaseDialogCallback extends app.payment.BaseDialogCallback {
    }

    public interface ConfirmListener extends app.payment.BaseDialogCallback {
    }

    public interface ConfirmListener2 extends app.payment.BaseDialogCallback {
    }

    /**
     * Told which button was pressed: positive for confirm, negative for cancel.
     */
    public interface ButtonListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * The body: the title, the message and contentLayout. Subclasses add their own views here.
     */
    protected final LinearLayout rootLayout;
    /**
     * The part of the body below the message, empty unless a caller fills it.
     */
    public final LinearLayout contentLayout;
    protected final TextView titleText;
    protected final TextView messageText;
    public Button confirmButton;
    public Button cancelButton;
    public final View buttonDivider;
    public app.payment.BaseDialogCallback listener;
    public ButtonListener buttonListener;
    final View.OnClickListener clickListener = new ButtonClickListener();

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        rootLayout = (LinearLayout) findViewById(R.id.base_dialog_body);
        contentLayout = (LinearLayout) findViewById(R.id.base_dialog_content);
        titleText = (TextView) findViewById(R.id.base_dialog_title);
        messageText = (TextView) findViewById(R.id.base_dialog_message);
        confirmButton = (Button) findViewById(R.id.base_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.base_dialog_cancel);
        buttonDivider = findViewById(R.id.base_dialog_button_divider);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View view) {
        dismiss();
        boolean confirmed = view == confirmButton;
        if (listener != null) {
            if (confirmed) {
                listener.onConfirm();
            } else {
                listener.onCancel2();
            }
        }
        if (buttonListener != null) {
            if (confirmed) {
                buttonListener.onPositiveClick();
            } else {
                buttonListener.onNegativeClick();
            }
        }
    }

    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onButtonClick(view);
        }
    }
}
