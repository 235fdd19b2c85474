/*
 * Wraps Spass SDK fingerprint identification. The constructor runs initFingerprint, which
 * initializes the SDK, creates a SpassFingerprint only when the feature reports enabled, and logs
 * whether setup succeeded. identifyListener turns each identification result into a call on the
 * FingerprintDialog.ErrorCallback and an analytics event through PaymentVerifier.trackEvent. Every
 * tracking call has its own try/catch that only logs, so a tracking failure never skips a
 * callback.
 */
package app.payment;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public final class SpassAuthenticator {
    final Context context;
    final FingerprintDialog.ErrorCallback mErrorCallback;
    SpassFingerprint mFingerprint;
    private Spass mSpass;
    /**
     * mFingerprint and identifyListener are package-private, and mFingerprint stays null when
     * initFingerprint returned false.
     */
    SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        public final void onFinished(int eventStatus) {
            // This default label covers any status without a case, so an unknown code is logged as
            // a failed authentication. For example, status 7 is logged as reason
            // =STATUS_SENSOR_ERROR.
            String errorMessage = "STATUS_AUTHENTIFICATION_FAILED";
            try {
                Context context = SpassAuthenticator.this.context;
                StringBuilder stringBuilder = new StringBuilder("reason =");
                switch (eventStatus) {
                    case 0:
                        errorMessage = "STATUS_AUTHENTIFICATION_SUCCESS";
                        break;
                    case 4:
                        errorMessage = "STATUS_TIMEOUT";
                        break;
                    case 7:
                        errorMessage = "STATUS_SENSOR_ERROR";
                        break;
                    case 8:
                        errorMessage = "STATUS_USER_CANCELLED";
                        break;
                    case 12:
                        errorMessage = "STATUS_QUALITY_FAILED";
                        break;
                    case 13:
                        errorMessage = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
                        break;
                    case 100:
                        errorMessage = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
                        break;
                }
                PaymentVerifier.trackEvent(context, "DebugGA", "SPass", stringBuilder.append(errorMessage).toString(), "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
            try {
                // An IllegalStateException from this query is swallowed so the status handling
                // below still runs.
                SpassAuthenticator.this.mFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException e) {
            }
            // Status 0 calls onRetry and logs onPrintSuccess, and 100 does nothing. 8 or 13 call
            // onCancel, 4 calls onError with the failure text, and 12 gets no callback. Every
            // other code calls onError. For example, status 7 lands in the last branch, while
            // status 12 produces only the tracking event from above.
            if (eventStatus == 0) {
                SpassAuthenticator.this.mErrorCallback.onRetry();
                try {
                    PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "onPrintSuccess", "");
                } catch (Exception e) {
                    AppUtil.e(e.toString());
                }
            } else if (eventStatus == 100) {
            } else {
                if (eventStatus == 8 || eventStatus == 13) {
                    AppUtil.trace();
                    SpassAuthenticator.this.mErrorCallback.onCancel();
                    try {
                        PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "onCancel", "");
                    } catch (Exception e) {
                        AppUtil.e(e.toString());
                    }
                } else if (eventStatus == 4) {
                    AppUtil.trace();
                    SpassAuthenticator.this.mErrorCallback.onError("識別失敗");
                    try {
                        PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "識別失敗", "");
                    } catch (Exception e) {
                        AppUtil.e(e.toString());
                    }
                } else if (eventStatus != 12) {
                    SpassAuthenticator.this.mErrorCallback.onError("識別失敗");
                    AppUtil.trace();
                    try {
                        PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "Authentification Fail for identify", "");
                    } catch (Exception e) {
                        AppUtil.e(e.toString());
                    }
                }
            }
        }

        // onReady, onStarted and onCompleted only trace and send a tracking event; none of them
        // calls the callback.
        public final void onReady() {
            AppUtil.trace();
            try {
                PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "identify state is ready", "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
        }

        public final void onStarted() {
            AppUtil.trace();
            try {
                PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "User touched fingerprint sensor", "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
        }

        public final void onCompleted() {
            AppUtil.trace();
            try {
                PaymentVerifier.trackEvent(SpassAuthenticator.this.context, "DebugGA", "SPass", "the identify is completed", "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
        }
    };

    /**
     * initFingerprint runs before context and mErrorCallback are assigned, so it uses its own
     * context argument. Its result is only logged, as setUp:true or setUp:false, and never stored.
     */
    public SpassAuthenticator(Context context, FingerprintDialog.ErrorCallback errorCallback) {
        boolean initFinished = initFingerprint(context);
        this.context = context;
        this.mErrorCallback = errorCallback;
        try {
            PaymentVerifier.trackEvent(context, "DebugGA", "SPass", "setUp:" + initFinished, "");
        } catch (Exception e) {
            AppUtil.e(e.toString());
        }
    }

    private boolean initFingerprint(Context context) {
        this.mSpass = new Spass();
        boolean isFeatureEnabled = false;
        try {
            try {
                PaymentVerifier.trackEvent(context, "DebugGA", "SPass", "initialize()", "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
            // If either SDK exception caught below occurs, it is reported and the method returns
            // false with mFingerprint unset.
            this.mSpass.initialize(context);
            try {
                PaymentVerifier.trackEvent(context, "DebugGA", "SPass", "isFeatureEnabled()", "");
            } catch (Exception e) {
                AppUtil.e(e.toString());
            }
            // The SDK is asked about feature 0. Only a true answer creates the SpassFingerprint
            // and makes this method return true.
            if (this.mSpass.isFeatureEnabled(0)) {
                try {
                    PaymentVerifier.trackEvent(context, "DebugGA", "SPass", "new SpassFingerprint()", "");
                } catch (Exception e) {
                    AppUtil.e(e.toString());
                }
                this.mFingerprint = new SpassFingerprint(context);
                isFeatureEnabled = true;
            }
        } catch (SsdkUnsupportedException e) {
            AppUtil.reportException(e);
        } catch (UnsupportedOperationException e) {
            AppUtil.reportException(e);
        }
        return isFeatureEnabled;
    }
}
