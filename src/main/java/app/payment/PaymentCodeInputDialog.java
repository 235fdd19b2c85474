/*
 * Bottom-sheet dialog for entering a four-digit payment code on an on-screen number keyboard.
 * onCreateView wires up the close button, keyboard, masked field, four indicator images and error
 * text. PaymentCodeShowListener keeps the sheet expanded once shown, and PaymentCodeWatcher fills
 * the indicators and checks the code.
 */
package app.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class PaymentCodeInputDialog extends BottomSheetDialogFragment {
    /**
     * Receives the code once four digits pass verification, or with any four digits while locked
     * is set. It may be null.
     */
    public OnCodeEnteredListener listener;
    /**
     * Read only in onCreateView to choose the initial error visibility. Setting it later does not
     * change a view that already exists.
     */
    public Boolean showError = false;
    /**
     * When true, the watcher accepts any four-digit entry without verifying it.
     */
    public Boolean locked = false;
    private View rootView;
    private Context mContext;
    private ImageView closeButton;
    private NumberKeyboardView numberKeyboard;
    FormInputView codeInput;
    ImageView codeImage1;
    ImageView codeImage2;
    ImageView codeImage3;
    ImageView codeImage4;
    TextView errorText;
    BottomSheetBehavior behavior;

    @Override // android.support.v4.app.Fragment
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_input_code, container, false);
        getDialog().setOnShowListener(new PaymentCodeShowListener(this));
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.payment_password_close);
        this.closeButton.setOnClickListener(new PaymentCodeCloseListener(this));
        this.numberKeyboard = (NumberKeyboardView) this.rootView.findViewById(R.id.payment_keyboard);
        this.codeInput = (FormInputView) this.rootView.findViewById(R.id.payment_password_code_numeric);
        // The field is tied to the custom keyboard, and its text is masked as a password.
        this.codeInput.setNumberKeyboard(this.numberKeyboard);
        FormInputView code = this.codeInput;
        // 0x80000: no text suggestions for the code field
        code.editText.setInputType(code.editText.getInputType() | 0x80000);
        code.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.codeImage1 = (ImageView) this.rootView.findViewById(R.id.payment_code_image_1);
        this.codeImage2 = (ImageView) this.rootView.findViewById(R.id.payment_code_image_2);
        this.codeImage3 = (ImageView) this.rootView.findViewById(R.id.payment_code_image_3);
        this.codeImage4 = (ImageView) this.rootView.findViewById(R.id.payment_code_image_4);
        this.errorText = (TextView) this.rootView.findViewById(R.id.payment_error_text);
        if (this.showError.booleanValue()) {
            this.errorText.setVisibility(View.VISIBLE);
        } else {
            this.errorText.setVisibility(View.INVISIBLE);
        }
        // PaymentCodeWatcher reads codeInput, the four images and errorText, so all of them are
        // looked up before it is installed here.
        this.codeInput.mTextWatcher = new PaymentCodeWatcher(this);
        ((TextView) this.rootView.findViewById(R.id.payment_password_forget)).setOnClickListener(new PayClickListener(getActivity(), false));
        return this.rootView;
    }

    @Override // android.support.v4.app.Fragment
    public final void onResume() {
        super.onResume();
    }

    @Override // android.support.v4.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override // android.support.v4.app.Fragment
    public final void onDestroy() {
        // After the base teardown, the root view is detached from its parent view group.
        super.onDestroy();
        ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
    }

    @Override // android.support.v4.app.DialogFragment
    public final void show(FragmentManager manager, String tag) {
        // The transaction is committed with state loss allowed, and any IllegalStateException is
        // caught. A show after the host saved its state therefore does not throw, but the dialog
        // may not appear.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }
}
