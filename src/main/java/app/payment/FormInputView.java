/*
 * Wraps an EditText with an optional icon and postfix label and ties its text to up to four
 * BottomButtonBar buttons. On every edit, InputWatcher calls updateButtons, which enables or
 * disables each attached button from the validator or from non-empty text, and then passes the
 * edit on to mTextWatcher. On focus, FieldFocusListener decides which keyboard appears, the
 * attached NumberKeyboardView or the system one. It then forwards the change to the listener given
 * through setOnFocusChangeListener.
 */
package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * One-line entry field with an optional icon and postfix text. Every edit is checked (by the
 * validator when one is set, otherwise the text must not be empty) and enables or disables the
 * attached buttons; mTextWatcher, when set, sees every edit too. With a number keyboard attached
 * and the system keyboard not asked for, focusing the field makes it the keyboard's target.
 */
public class FormInputView extends LinearLayout {

    public interface Validator {
        boolean isValid();
    }

    public EditText editText;
    /**
     * Each of these four may stay null; updateButtons skips the null ones and treats the rest
     * alike.
     */
    public BottomButtonBar nextButton;
    public BottomButtonBar submitButton;
    public BottomButtonBar auxButton;
    public BottomButtonBar nextOnEnterButton;
    public TextWatcher mTextWatcher;
    /**
     * A display-only field: focus neither highlights it nor brings up a keyboard.
     */
    public boolean suppressFocus;
    private ImageView iconView;
    private TextView postfixText;
    private NumberKeyboardView keyboard;
    private boolean keyboardVisible;
    private Validator validator;
    /**
     * Held here rather than set on this layout; FieldFocusListener calls it for the edit text's
     * focus changes.
     */
    private View.OnFocusChangeListener outerFocusListener;

    public FormInputView(Context context) {
        super(context);
        init(context);
    }

    public FormInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The children below are looked up by id in the inflated layout; findViewById returns null
        // for a missing id, and the listener calls that follow would then throw.
        LayoutInflater.from(context).inflate(R.layout.view_form_input, this);
        editText = (EditText) findViewById(R.id.form_input_edit);
        iconView = (ImageView) findViewById(R.id.form_input_icon);
        postfixText = (TextView) findViewById(R.id.form_input_postfix);
        editText.addTextChangedListener(new InputWatcher());
        editText.setOnFocusChangeListener(new FieldFocusListener());
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * Text shown after the field, such as the name behind an account; empty text hides it.
     */
    public void setPostfixText(String text) {
        postfixText.setText(text);
        postfixText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setImage(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setValidation(Validator validator) {
        this.validator = validator;
    }

    public void setNumberKeyboard(NumberKeyboardView keyboard) {
        this.keyboard = keyboard;
        // Once a number keyboard is attached, the system keyboard appears on focus only if
        // setKeyboardVisible(true) was called; this setter and setKeyboardVisible give the same
        // result in either order.
        editText.setShowSoftInputOnFocus(keyboardVisible);
    }

    /**
     * True: the field uses the system keyboard, shown when the field gets focus.
     */
    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
        // Without a number keyboard the system keyboard stays allowed even for false: keyboard
        // null and visible false gives true.
        editText.setShowSoftInputOnFocus(visible || keyboard == null);
    }

    public void setInputPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setInputEmailMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setUpperCase(boolean upperCase) {
        // setFilters replaces the whole filter array, so false removes every filter on the field,
        // including any set elsewhere such as in the layout.
        editText.setFilters(upperCase ? new InputFilter[]{new InputFilter.AllCaps()} : new InputFilter[0]);
    }

    /**
     * The listener hears the focus changes of the field itself.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        outerFocusListener = listener;
    }

    private void updateButtons() {
        // Example: with no validator, typing one character enables the buttons and deleting it
        // disables them again. This runs only from afterTextChanged, so a validator set later
        // takes effect on the next edit; setText counts as one.
        boolean valid = validator != null ? validator.isValid() : editText.getText().length() > 0;
        for (BottomButtonBar button : new BottomButtonBar[]{nextButton, submitButton, auxButton, nextOnEnterButton}) {
            if (button != null) {
                if (valid) {
                    button.enable();
                } else {
                    button.disable();
                }
            }
        }
    }

    private final class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mTextWatcher != null) {
                mTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mTextWatcher != null) {
                mTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs before mTextWatcher.afterTextChanged, so the validator cannot see anything that
            // watcher changes in the same edit.
            updateButtons();
            if (mTextWatcher != null) {
                mTextWatcher.afterTextChanged(s);
            }
        }
    }

    private final class FieldFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // suppressFocus blocks only the keyboards; the outer listener below still hears the
            // change, also on focus loss.
            if (hasFocus && !suppressFocus) {
                // The number keyboard wins whenever it is attached and the system keyboard was not
                // asked for; it is pointed at this field before it is shown.
                if (keyboard != null && !keyboardVisible) {
                    keyboard.setTarget(editText);
                    keyboard.setVisibility(View.VISIBLE);
                } else if (keyboardVisible) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
            if (outerFocusListener != null) {
                // The outer listener gets this whole view, not the inner edit text, as the view
                // argument.
                outerFocusListener.onFocusChange(FormInputView.this, hasFocus);
            }
        }
    }
}
