/*
 * Shows a non-cancelable dialog anchored to the bottom of the screen that runs one fingerprint
 * authentication and reports the outcome to an AuthListener. Authentication starts once the view
 * exists. API 23 and later use the framework FingerprintManager, and older versions use the
 * support-library compat manager, each with its own callback object and cancellation signal. A
 * rejected finger swaps the message to a retry hint and posts a ResetHintTask to restore the
 * prompt. Success, unrecoverable errors and the cancel button notify the listener and dismiss.
 * Dismissal cancels the framework signal and drops the listener, so late callbacks find nothing to
 * act on.
 */
package app.payment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment {
    public static final String TAG = FingerprintDialog.class.getSimpleName();
    TextView messageView;
    /**
     * Set only through newInstance and cleared in onDismiss; every use is null-checked, so a
     * dialog built with the public no-argument constructor reports to no one.
     */
    private AuthListener listener;
    /**
     * Set when a framework authentication starts and cleared on dismiss; the callbacks here and
     * ResetHintTask return early while it is null.
     */
    CancellationSignal cancellationSignal;
    /**
     * Signal for the pre-API-23 compat path; onViewCreated checks it there so a second session is
     * not started.
     */
    private android.support.v4.os.CancellationSignal compatCancellationSignal;
    /**
     * Counts rejected fingers for this fragment; onCreate sets it back to zero.
     */
    private int failedAttempts = 0;
    /**
     * Receives framework results on API 23 and later.
     */
    private FingerprintManager.AuthenticationCallback frameworkCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) { // 當發生無法復原的錯誤時該函式會被呼叫，指紋辨識就會停止，如果需要繼續辨識需要再次開始執行辨識，你可以透過 errCode 去查看詳細的錯誤訊息。
            AppUtil.logError("error " + errorCode + " " + errString);
            // Cancellation, or error code 10, closes the dialog without telling the listener;
            // every other error passes its message to showError before closing.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errorCode == 10) {
                if (listener != null) {
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            } else {
                if (listener != null) {
                    listener.showError((String) errString);
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            AppUtil.logError("onAuthenticationFailed");
            // Worked through: the first and second rejections show the retry hint, while the third
            // reaches showError and returns without changing the hint or dismissing. Every later
            // rejection does the same.
            failedAttempts++;
            if (failedAttempts >= 3) {
                if (listener !=null) {
                    listener.showError("嘗試多次失敗");
                }
                return;
            }
            // Skipped after dismissal, because onDismiss clears the signal.
            if (cancellationSignal == null) return;
            messageView.setText("辨識失敗，請再試一次");
            // mContext is null after onDetach, so the colour lookup can throw; the text change
            // made above still stands.
            try {
                messageView.setTextColor(ContextCompat.getColor(mContext, R.color.colorError2));
            } catch (NullPointerException e) {

            }
            // After 500 ms ResetHintTask puts the prompt back in the default colour, unless
            // authentication has ended by then.
            Handler handler = new Handler();
            handler.postDelayed(new ResetHintTask(FingerprintDialog.this), 500);
            return;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) { // 當使用者按下有效指紋時會呼叫本函式 result 為回傳的結果物件
            super.onAuthenticationSucceeded(result);
            AppUtil.logError("onAuthenticationSucceeded");
            // A success that arrives after dismissal is ignored here.
            if (cancellationSignal == null) return;
            messageView.setText("指紋驗證成功");
            try {
                messageView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSuccess));
            } catch (NullPointerException e) {
            }
            // The listener is told before dismissing, since onDismiss nulls it.
            if (listener !=null) {
                listener.onSuccess();
            }
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Same handling as the framework callback, for devices below API 23, sharing failedAttempts
     * and ResetHintTask with it.
     */
    private FingerprintManagerCompat.AuthenticationCallback compatCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) { // 當發生無法復原的錯誤時該函式會被呼叫，指紋辨識就會停止，如果需要繼續辨識需要再次開始執行辨識，你可以透過 errCode 去查看詳細的錯誤訊息。
            AppUtil.logError("error " + errorCode + " " + errString);
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errorCode == 10) {
                if (listener != null) {
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            } else {
                if (listener != null) {
                    listener.showError((String) errString);
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            AppUtil.logError("onAuthenticationFailed");
            failedAttempts++;
            if (failedAttempts >= 3) {
                if (listener !=null) {
                    listener.showError("嘗試多次失敗");
                }
                return;
            }
            if (cancellationSignal == null) return;
            messageView.setText("辨識失敗，請再試一次");
            try {
                messageView.setTextColor(ContextCompat.getColor(mContext, R.color.colorError2));
            } catch (NullPointerException e) {

            }
            Handler handler = new Handler();
            handler.postDelayed(new ResetHintTask(FingerprintDialog.this), 500);
            return;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) { // 當使用者按下有效指紋時會呼叫本函式 result 為回傳的結果物件
            super.onAuthenticationSucceeded(result);
            AppUtil.logError("onAuthenticationSucceeded");
            if (cancellationSignal == null) return;
            messageView.setText("指紋驗證成功");
            try {
                messageView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSuccess));
            } catch (NullPointerException e) {

            }
            if (listener !=null) {
                listener.onSuccess();
            }
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };
    /**
     * Set in onAttach and cleared in onDetach; used for the fingerprint service, the compat
     * manager and the colour lookups.
     */
    Context mContext;

    public FingerprintDialog() {
    }

    /**
     * Only newInstance calls this; when the framework recreates the fragment it uses the public
     * empty constructor, which leaves listener null.
     */
    @SuppressLint("ValidFragment")
    private FingerprintDialog(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    /**
     * Stores false under KEY_IS_OPEN_FIDO, so the cancel button keeps its layout text unless the
     * arguments are replaced.
     */
    public static FingerprintDialog newInstance(AuthListener listener) {
        FingerprintDialog instance = new FingerprintDialog(listener);
        Bundle arg = new Bundle();
        arg.putBoolean("KEY_IS_OPEN_FIDO", false);
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        failedAttempts = 0;
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomFingerprintDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window w = getDialog().getWindow();
        Point size = new Point();

        if (w != null) {
            if (w.getWindowManager() != null) {
                w.getWindowManager().getDefaultDisplay().getSize(size);

                int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
                // Height is 40% of the display height, truncated, so a 1920-pixel display gives
                // 768; the width fills the screen and the window sits at the bottom.
                int dialogHeight = (int) (size.y * 0.4);

                w.setLayout(dialogWidth, dialogHeight);
                w.setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments count as false.
        boolean isOpenFido = getArguments() != null ? getArguments().getBoolean("KEY_IS_OPEN_FIDO") : false;
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // cancel button, an authentication outcome or a dismiss call.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        messageView = view.findViewById(R.id.message);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        if (isOpenFido) {
            cancelButton.setText("取消");
        }
        final FingerprintDialog dialog = FingerprintDialog.this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reaches the listener first; dismissing then runs onDismiss, which stops
                // the framework session.
                if (listener != null) {
                    listener.cancel();
                }
                if (dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The null checks keep a recreated view from starting a second session while one is
            // running.
            if (cancellationSignal == null) {
                startAuthentication();
            }
        } else {
            if (compatCancellationSignal == null) {
                startAuthentication();
            }
        }
    }

    private void startAuthentication() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the USE_FINGERPRINT permission nothing starts and the signal stays null,
                // so the dialog stays open until the user presses cancel.
                if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    cancellationSignal = new CancellationSignal();
                    FingerprintManager manager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                    if (manager != null) {
                        // No crypto object, flags 0 and a null handler, so results are delivered
                        // on the main thread.
                        manager.authenticate(null, cancellationSignal, 0, frameworkCallback, null);
                    }

                }
            } else {
                // The compat path starts without a permission check; an exception from either path
                // is reported rather than thrown.
                compatCancellationSignal = new android.support.v4.os.CancellationSignal();
                FingerprintManagerCompat manager = FingerprintManagerCompat.from(mContext);
                manager.authenticate(null, 0, compatCancellationSignal, compatCallback, null);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Allows state loss so that showing after the activity has saved its state does not throw;
        // an IllegalStateException from the transaction is printed and the dialog is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Cancelling stops the sensor session, and the null value makes pending ResetHintTask runs
        // and later callbacks return early.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // Dropping the listener keeps callbacks that arrive after dismissal from reaching the
        // caller.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Caller-side hooks: onSuccess after a matched finger, showError with an error text or the
     * too-many-attempts message, and cancel from the cancel button.
     */
    public interface AuthListener {

        void onSuccess();

        void showError(String errorMessage);

        void cancel();
    }

    interface ErrorCallback {
        void onRetry();

        void onCancel();

        void onError(String errorMessage);
    }
}
