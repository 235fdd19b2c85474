/*
 * Input field for a Taiwanese ID or resident ID number that keeps a leading letter prefix,
 * switches the keyboard to digits after two characters and enables the attached buttons only while
 * the entry is valid. A text watcher uppercases the text, removes a non-digit typed past the
 * second character and updates the icon. Focus on the container or the field goes to
 * InputFocusListener, which reads showKeyboard and the field.
 */
package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.quavazo.android.pi.R;

public class IdInputView extends RelativeLayout {

    public EditText inputField;
    /**
     * Read by InputFocusListener after each focus change to decide whether to show or hide the
     * soft keyboard.
     */
    public boolean showKeyboard = false;
    public BottomButtonBar nextButton;
    public BottomButtonBar submitButton;
    /** Letters as well as digits are typed, as in the ID number screen; the caller sets the input type. */
    public boolean textInputMode;
    RelativeLayout container;
    private Context mContext;
    private ImageView iconView;
    /**
     * One instance serves both the container and the field, so focus landing on either is handled
     * the same way.
     */
    private View.OnFocusChangeListener focusListener = new InputFocusListener(this);
    private FormInputView.Validator validator;

    public IdInputView(Context context) {
        this(context, null);
    }

    public IdInputView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_id_input, this);
        container = (RelativeLayout) findViewById(R.id.inputField);
        iconView = (ImageView) findViewById(R.id.icon);
        inputField = (EditText) findViewById(R.id.input);
        iconView.setImageResource(R.drawable.ic_id_before);

        container.setOnFocusChangeListener(focusListener);
        inputField.setOnFocusChangeListener(focusListener);
        inputField.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and read in afterTextChanged to decide whether the text is
            // rewritten.
            private Boolean lastCharIsDigit = false;

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int p2, int p3, int count) {
                // Clearing the field resets the flag, so the next first character is treated as a
                // letter.
                if (charSequence.length() == 0) {
                    lastCharIsDigit = false;
                    return;
                }
                // At one or two characters the flag keeps its previous value; from the third
                // character on it follows the last character typed.
                if (charSequence.length() == 1 || charSequence.length() == 2) return;

                lastCharIsDigit = Character.isDigit(String.valueOf(charSequence.charAt(charSequence.length() - 1)).charAt(0));
            }

            @Override
            public final void afterTextChanged(Editable p1) {
                boolean isValid = false;
                // Validation and the rewrite below both use this uppercased copy, not the raw
                // text.
                String s = inputField.getText().toString().toUpperCase();

                // The first two characters may be letters; from the third on, the keyboard offers
                // digits only.
                if (s.length() >= 2) {
                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                if (!lastCharIsDigit && !s.isEmpty()) {
                    // The listener is detached while the text is replaced, so setText does not run
                    // this watcher again.
                    inputField.removeTextChangedListener(this);

                    // At one or two characters the text is only uppercased: typing "a" becomes
                    // "A".
                    if (s.length() == 1 || s.length() == 2) {
                        inputField.setText(s);
                        inputField.setSelection(s.length());
                    } else {
                        // From the third character a trailing non-digit is dropped: "A12x" becomes
                        // "A12" with the cursor at the end.
                        inputField.setText(s.subSequence(0, s.length() - 1));
                        inputField.setSelection(s.length() - 1);
                    }

                    inputField.addTextChangedListener(this);
                }

                if (s.length() == 0) {
                    iconView.setImageResource(R.drawable.ic_id_before);
                } else {
                    iconView.setImageResource(R.drawable.ic_id_after);
                }

                // A validator set through setValidation takes precedence over the built-in ID
                // checks.
                if (validator != null) {
                    isValid = validator.isValid();
                } else if (PasswordRules.isValidTwId(s)) {
                    isValid = true;
                } else if (PasswordRules.isValidResidentId(s)) {
                    isValid = true;
                }

                // Buttons that were never attached are skipped, so either one may be absent.
                if (isValid) {
                    if (nextButton != null) {
                        nextButton.enable();
                    }

                    if (submitButton != null) {
                        submitButton.enable();
                    }
                } else {
                    if (nextButton != null) {
                        nextButton.disable();
                    }

                    if (submitButton != null) {
                        submitButton.disable();
                    }
                }
            }
        });
    }

    public void setText(String text) {
        // The 10-character limit applies only once text is set here; the filter is applied before
        // the text.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        inputField.setText(text);
        inputField.setTextColor(-3750202);
    }

    public void setValidation(FormInputView.Validator validator) {
        this.validator = validator;
    }

    /**
     * True: the system keyboard is shown when the field gets focus.
     */
    public void setKeyboardVisible(boolean visible) {
        // Read by InputFocusListener after each focus change.
        showKeyboard = visible;
    }

    public void setSubmitButton(BottomButtonBar button) {
        submitButton = button;
    }
}
