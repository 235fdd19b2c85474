/*
 * Checks whether fingerprint authentication can run and, if so, starts it and turns the outcome
 * into calls on an AuthCallback. authenticate first runs isFingerprintAvailable, which fills the
 * hardwareSupported and fingerprintEnrolled flags from the platform FingerprintManager, from the
 * support-library compat manager below API 23, or from the Samsung Pass SDK on Samsung devices.
 * When both flags hold, startAuthentication opens either a FingerprintDialog or the Pass SDK
 * identify dialog, each wired to a local callback class. Those callbacks share the helper's
 * callback and dialog fields, and on success may build a numeric code from the next OTP row
 * through buildOtpCode.
 */
package app.payment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;

public final class FingerprintAuthHelper {
    /**
     * Every read of this field checks it for null, either directly or in the caller, as with
     * buildOtpCode.
     */
    AuthCallback callback;
    /**
     * Assigned only on the FingerprintDialog path; confirming an error message dismisses it when
     * it is set.
     */
    FingerprintDialog dialog;
    /**
     * Both flags start false and are rewritten by isFingerprintAvailable; on API 23 and up without
     * the permission or the manager they keep their previous values.
     */
    private boolean fingerprintEnrolled = false;
    private boolean hardwareSupported = false;
    Context mContext;

    /**
     * onSuccess receives the OTP code, or an empty string when skipCode is set; onTokenUsed
     * receives the consumed OTP row id; onUnavailable follows an unavailable check or a confirmed
     * error message.
     */
    public interface AuthCallback {
        void onCancel();

        void onSuccess(String str);

        void onTokenUsed(String str);

        void onUnavailable();
    }

    // Each digit is the distance between mirrored characters of the stored OTP id, modulo 10.
    static String buildOtpCode(FingerprintAuthHelper helper) {
        // The returned instance is not kept; pollNextOtpRow is called statically.
        PaybarcodeGenerator.getInstance();
        PaybarcodeOtpRow row = PaybarcodeGenerator.pollNextOtpRow();
        // With no pending row the result is the empty string and onTokenUsed is not called.
        if (row != null) {
            String id = row.getId();
            int[] codes = new int[id.length()];
            for (int i = 0; i < id.length(); i++) {
                codes[i] = id.charAt(i);
            }
            // Only the first half is paired with the second, so an odd-length id leaves its middle
            // character unused. For example, id "A1B2" gives |65-50|%10=5 and |49-66|%10=7,
            // producing "57".
            int[] digits = new int[codes.length / 2];
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < codes.length / 2; i++) {
                digits[i] = Math.abs(codes[i] - codes[codes.length - 1 - i]) % 10;
                builder.append(digits[i]);
            }
            AppUtil.logDebug();
            // The token is reported as used before the code is returned, so onTokenUsed fires
            // ahead of the caller's onSuccess.
            helper.callback.onTokenUsed(id);
            return builder.toString();
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprintAvailable() {
        // API 23 and up use the platform manager and need the USE_FINGERPRINT permission; older
        // releases use the compat manager with no permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) this.mContext.getSystemService("fingerprint");
            if (this.mContext.checkSelfPermission("android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && fingerprintManager != null) {
                this.hardwareSupported = isHardwareDetected2();
                // On Samsung devices, enrollment comes from hasSamsungFingerprint instead of the
                // platform's hasEnrolledFingerprints.
                if (SsdkVendorCheck.isSamsungDevice()) {
                    this.fingerprintEnrolled = hasSamsungFingerprint(this.mContext);
                } else if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    this.fingerprintEnrolled = true;
                } else {
                    this.fingerprintEnrolled = false;
                }
            }
        } else {
            // Below API 23, hasSamsungFingerprint returns false, so Samsung devices on this branch
            // are never counted as enrolled.
            FingerprintManagerCompat from = FingerprintManagerCompat.from(this.mContext);
            this.hardwareSupported = isHardwareDetected2();
            if (SsdkVendorCheck.isSamsungDevice()) {
                this.fingerprintEnrolled = hasSamsungFingerprint(this.mContext);
            } else if (from.isHardwareDetected() && from.hasEnrolledFingerprints()) {
                this.fingerprintEnrolled = true;
            } else {
                this.fingerprintEnrolled = false;
            }
        }
        if (!this.hardwareSupported || !this.fingerprintEnrolled) {
            return false;
        }
        return true;
    }

    /**
     * Asks the Pass SDK whether a finger is registered. If SpassFingerprint throws, it falls back
     * to the platform manager's enrollment check, and a null manager counts as not enrolled.
     */
    private boolean hasSamsungFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !SsdkVendorCheck.isSamsungDevice()) {
            return false;
        }
        try {
            return new SpassFingerprint(context).hasRegisteredFinger();
        } catch (Exception e) {
            FingerprintManager fingerprintManager = (FingerprintManager) this.mContext.getSystemService("fingerprint");
            if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
            return true;
        }
    }

    public FingerprintAuthHelper(Context context, AuthCallback authCallback) {
        this.mContext = context;
        this.callback = authCallback;
    }

    /**
     * Combines the platform check with a Samsung fallback, and the Pass SDK is consulted only when
     * the platform reports no hardware on a Samsung device.
     */
    private boolean isHardwareDetected2() {
        boolean isHardwareDetected;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) this.mContext.getSystemService("fingerprint");
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                isHardwareDetected = false;
            } else {
                isHardwareDetected = true;
            }
        } else {
            isHardwareDetected = FingerprintManagerCompat.from(this.mContext).isHardwareDetected();
        }
        if (!isHardwareDetected && SsdkVendorCheck.isSamsungDevice()) {
            Spass spass = new Spass();
            try {
                spass.initialize(this.mContext);
                // If initialize throws either caught exception, the value stays false. A failure
                // in the tracking call is only logged and does not change the result.
                isHardwareDetected = spass.isFeatureEnabled(0);
                try {
                    PaymentVerifier.trackEvent(this.mContext, "DebugGA", "SPass", "isFingerprintSupported:" + String.valueOf(isHardwareDetected), "");
                } catch (Exception e) {
                    AppUtil.e(e.toString());
                }
            } catch (SsdkUnsupportedException e2) {
                AppUtil.reportException(e2);
            } catch (UnsupportedOperationException e3) {
                AppUtil.reportException(e3);
            }
        }
        return isHardwareDetected;
    }

    /**
     * Returns the dialog field when fingerprint is available and startAuthentication succeeds, and
     * null otherwise. onUnavailable is called only when fingerprint is unavailable and a callback
     * exists. skipCode decides whether onSuccess carries an OTP code.
     */
    public final FingerprintDialog authenticate(boolean skipCode) {
        if (isFingerprintAvailable()) {
            if (startAuthentication(skipCode)) {
                return this.dialog;
            }
            return null;
        } else if (this.callback == null) {
            return null;
        } else {
            this.callback.onUnavailable();
            return null;
        }
    }

    private boolean startAuthentication(boolean skipCode) {
        // Nothing starts unless the encrypted PREFS_FIDO value is PREFS_FIDO_ENABLE; a missing
        // value reads as PREFS_FIDO_DISABLE and the method returns false.
        if (AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "PREFS_FIDO_DISABLE").equals("PREFS_FIDO_ENABLE")) {
            try {
                PaymentVerifier.trackEvent(this.mContext, "DebugGA", "SPass", "isSamsungDevice:" + SsdkVendorCheck.isSamsungDevice() + "version:" + Build.VERSION.SDK_INT, "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
            // Non-Samsung devices, and Samsung devices above API 24, use FingerprintDialog.
            if (!SsdkVendorCheck.isSamsungDevice() || Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                final class FingerprintIdentifyCallback implements FingerprintDialog.AuthListener, BaseDialog.ButtonListener {
                    private FingerprintAuthHelper helper;
                    private boolean skipCode;

                    FingerprintIdentifyCallback(FingerprintAuthHelper helper, boolean skipCode) {
                        this.helper = helper;
                        this.skipCode = skipCode;
                    }

                    @Override
                    public final void onSuccess() {
                        if (helper.callback != null) {
                            // With skipCode the result is an empty string and no OTP row is
                            // consumed.
                            if (!skipCode) {
                                helper.callback.onSuccess(FingerprintAuthHelper.buildOtpCode(helper));
                                return;
                            }
                            helper.callback.onSuccess("");
                        }
                    }

                    @Override
                    public final void showError(String message) {
                        // Shows the error in a message dialog whose cancel button and divider are
                        // hidden, leaving the confirm button as the only one shown.
                        MessageDialog messageDialog = new MessageDialog(helper.mContext, message, "");
                        messageDialog.confirmButton.setText("\u78ba\u8a8d");
                        messageDialog.cancelButton.setVisibility(View.GONE);
                        messageDialog.buttonDivider.setVisibility(View.GONE);
                        messageDialog.show();
                        messageDialog.buttonListener = this;
                    }

                    @Override
                    public final void cancel() {
                        if (helper.callback != null) {
                            helper.callback.onCancel();
                        }
                    }

                    /**
                     * Left empty because the message dialog this listens to hides its cancel
                     * button.
                     */
                    @Override
                    public final void onNegativeClick() {}

                    @Override
                    public final void onPositiveClick() {
                        if (helper.dialog != null) {
                            helper.dialog.dismiss();
                        }
                        if (helper.callback != null) {
                            helper.callback.onUnavailable();
                        }
                    }
                }
                this.dialog = FingerprintDialog.newInstance(new FingerprintIdentifyCallback(this, skipCode));
                // Not cancelable, so back press or an outside touch does not close it and the
                // listener's success or cancel paths decide the outcome.
                this.dialog.setCancelable(false);
            } else {
                // Samsung devices up to API 24 use the Pass SDK identify dialog.
                final class SpassIdentifyCallback implements FingerprintDialog.ErrorCallback, BaseDialog.ButtonListener {
                    private FingerprintAuthHelper helper;
                    private boolean skipCode;

                    SpassIdentifyCallback(FingerprintAuthHelper helper, boolean skipCode) {
                        this.helper = helper;
                        this.skipCode = skipCode;
                    }

                    @Override
                    public final void onRetry() {
                        if (helper.callback != null) {
                            if (!skipCode) {
                                helper.callback.onSuccess(FingerprintAuthHelper.buildOtpCode(helper));
                                return;
                            }
                            helper.callback.onSuccess("");
                        }
                    }

                    @Override
                    public final void onError(String message) {
                        MessageDialog messageDialog = new MessageDialog(helper.mContext, message, "");
                        messageDialog.confirmButton.setText("\u78ba\u8a8d");
                        messageDialog.cancelButton.setVisibility(View.GONE);
                        messageDialog.buttonDivider.setVisibility(View.GONE);
                        messageDialog.show();
                        messageDialog.buttonListener = this;
                    }

                    @Override
                    public final void onCancel() {
                        if (helper.callback != null) {
                            helper.callback.onCancel();
                        }
                    }

                    @Override
                    public final void onNegativeClick() {}

                    @Override
                    public final void onPositiveClick() {
                        // The dialog field is not assigned on this path, so this dismisses only a
                        // dialog left from an earlier FingerprintDialog call.
                        if (helper.dialog != null) {
                            helper.dialog.dismiss();
                        }
                        if (helper.callback != null) {
                            helper.callback.onUnavailable();
                        }
                    }
                }
                SpassAuthenticator authenticator = new SpassAuthenticator(this.mContext, new SpassIdentifyCallback(this, skipCode));
                // Identification starts only when the authenticator holds a SpassFingerprint;
                // otherwise nothing is shown.
                if (authenticator.mFingerprint != null) {
                    authenticator.mFingerprint.startIdentifyWithDialog(authenticator.context, authenticator.identifyListener, false);
                    try {
                        PaymentVerifier.trackEvent(authenticator.context, "DebugGA", "SPass", "startIdentifyDialog", "");
                    } catch (Exception e) {
                        AppUtil.e(e.toString());
                    }
                }
            }
            // Returns true whenever the preference is enabled, whichever path ran.
            return true;
        }
        return false;
    }
}
