/*
 * A full-screen, non-cancelable dialog that shows a message and a subtitle with either one confirm
 * button or confirm and cancel buttons, and reports taps to a ConfirmListener. Both full
 * constructors inflate the same layout and end in setupButtons, whose string flag "0" or "1" picks
 * the button mode; the context must be an Activity, since setupButtons casts it. In the listener
 * modes the dialog never dismisses itself, so the listener has to close it. Only the message
 * constructors swap in a handler that dismisses first.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private TextView messageText;
    private TextView subtitleText;
    public Button confirmButton;
    private Button cancelButton;
    public ConfirmListener listener;
    /**
     * The dialog itself. Callers that dismiss it through this field set it to null afterwards.
     */
    public Dialog dialog = this;
    /**
     * Called after the button of the one-button message dialog has closed it.
     */
    public app.payment.ConfirmDialogCallback confirmListener;

    /**
     * One-button message dialog: the button closes it, then calls confirmListener when one is
     * set.
     */
    public ConfirmDialog(Context context, String message) {
        // Passing "0" gives the single button 60% of the screen width and hides cancel. The
        // handler set there is replaced on the next line, so a tap dismisses instead of calling
        // listener, which stays null.
        this(context, message, "", "0", (ConfirmListener) null);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * The same with the message given as a string resource, or as a dialog style that carries it
     * (the InfoDialogStyle.txt_... styles that the SMS screen passes).
     */
    public ConfirmDialog(Context context, int messageResId) {
        // A style ID goes through textOf, so both kinds of ID become the same message string.
        this(context, textOf(context, messageResId));
    }

    /** The text of a string resource, or the android:text of a style resource ("" without one). */
    static String textOf(Context context, int resId) {
        // The resource type name picks the path. A string ID returns its text at once, while a
        // style ID is opened as a styled-attribute array holding only android:text.
        if (!"style".equals(context.getResources().getResourceTypeName(resId))) {
            return context.getString(resId);
        }
        TypedArray attrs = context.obtainStyledAttributes(resId, new int[]{android.R.attr.text});
        String text = attrs.getString(0);
        // The TypedArray is recycled before returning. A style without android:text gives null
        // from getString, which is turned into an empty string.
        attrs.recycle();
        return text == null ? "" : text;
    }

    /**
     * Sets the title but never assigns listener, so a button tap does nothing unless the caller
     * sets listener or replaces the handler. Cancel is shown here, but setupButtons hides it again
     * in mode "0".
     */
    public ConfirmDialog(Context context, String message, String subtitle, String oneButton, String title) {
		super(context, R.style.App_SimpleDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        this.setContentView(view);
        this.setCancelable(false);
        this.titleText = (TextView) view.findViewById(R.id.text_title);
        this.messageText = (TextView) view.findViewById(R.id.text_message);
        this.subtitleText = (TextView) view.findViewById(R.id.text_subtitle);
        this.confirmButton = (Button) view.findViewById(R.id.button_confirm);
        this.cancelButton = (Button) view.findViewById(R.id.button_cancel);
        this.messageText.setText(message);
        this.subtitleText.setText(subtitle);
        this.titleText.setText(title);
        this.cancelButton.setVisibility(View.VISIBLE);
        // The cast throws ClassCastException when the dialog is built from a context that is not
        // an Activity.
        this.setupButtons((Activity) context, oneButton);
    }

	public ConfirmDialog(Context context, String message, String subtitle, String oneButton, ConfirmListener confirmListener)
	{
		super(context, R.style.App_SimpleDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		this.setContentView(view);
		this.setCancelable(false);
		this.listener = confirmListener;
		LinearLayout titleContainer = (LinearLayout) view.findViewById(R.id.container_title);
		this.titleText = (TextView) view.findViewById(R.id.text_title);
		this.messageText = (TextView) view.findViewById(R.id.text_message);
		this.subtitleText = (TextView) view.findViewById(R.id.text_subtitle);
		this.confirmButton = (Button) view.findViewById(R.id.button_confirm);
		this.cancelButton = (Button) view.findViewById(R.id.button_cancel);
		// INVISIBLE rather than GONE hides the title row but keeps its space in the layout.
		titleContainer.setVisibility(View.INVISIBLE);
		this.messageText.setText(message);
		this.subtitleText.setText(subtitle);
		this.setupButtons((Activity) context, oneButton);
	}

    /**
     * Only "0" and "1" are handled. Any other flag leaves both buttons with their layout defaults
     * and no handlers set here, and a null flag throws NullPointerException on equals.
     */
    private void setupButtons(Activity context, String oneButton) {
	if (oneButton.equals("0")) {
		// Get the width of the window
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		// Get the Window Manager
		final WindowManager windowManager = context.getWindowManager();
		// Fill the DisplayMetrics object with the display settings of the device
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Store the width of the window where your activity is displayed
		final int width = displayMetrics.widthPixels;

		// The single button takes 60% of the window width and wraps its height; for example, 1080
		// px of width gives a 648 px button.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (0.6 * width), ViewGroup.LayoutParams.WRAP_CONTENT);
		this.confirmButton.setLayoutParams(layoutParams);
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setVisibility(View.GONE);
	    } else if (oneButton.equals("1")) {
		this.cancelButton.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the confirm button share the row's leftover width with the visible cancel
		// button.
		layoutParams.weight = 1.0f;
		this.confirmButton.setLayoutParams(layoutParams);
		// Neither handler dismisses the dialog; the listener decides whether and when to close it.
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConfirmDialog.this.listener != null) {
					ConfirmDialog.this.listener.onConfirm();
				}
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConfirmDialog.this.listener != null) {
					ConfirmDialog.this.listener.onCancel();
				}
			}
		});
	}
    }

    @Override
    protected final void onStart() {
	// Stretches the window over the whole screen each time the dialog starts.
	getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void onClick(View v) {
        // This is the button handler only in mode "0"; with a null listener the tap does nothing.
        if (this.listener != null)
            this.listener.onConfirm();
    }

    public interface ConfirmListener extends app.payment.ConfirmDialogCallback, app.payment.BaseDialogCallback {
        void onConfirm();

        /**
         * onCancel does nothing by default, so a listener used only in one-button mode needs just
         * onConfirm.
         */
        default void onCancel() {
        }
    }

    public interface ConfirmDialogCallback extends app.payment.ConfirmDialogCallback {
    }
}
