/*
 * Settings screen for payment tools with three rows: the pay password, a fingerprint (FIDO) switch
 * and the default payment order. onCreate binds the views, labels the password row from the
 * profile, then sets up the fingerprint row and the order row; onResume sets up the fingerprint
 * row again, so returning from system settings re-checks hardware, enrollment and the stored
 * choice. The fingerprint state lives in four boolean fields shared by the setup methods and the
 * switch listener, and the stored choice is the PREFS_FIDO value kept through
 * AppUtil.EncryptedPrefs. The order row opens a list screen with request code 230, and a RESULT_OK
 * back refreshes the row.
 */
package app.payment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.Serializable;
import java.util.List;

import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class PaymentSettingsActivity extends BaseActivity {

    private LinearLayout payPasswordLayout;
    private TextView payPasswordStatusText;

    private LinearLayout fingerprintLayout;
    private SwitchCompat fidoSwitch;

    private LinearLayout paymentOrderLayout;
    private TextView paymentOrderText;

    /**
     * Mirrors the stored choice after syncFidoPreference: true only when the stored value is
     * enabled and a fingerprint is available.
     */
    private boolean fidoEnabled = false;
    /**
     * Set by checkFingerprintSupport when no fingerprint hardware is found; while true, the switch
     * is not made visible and clicks on the row do nothing.
     */
    private boolean fingerprintUnsupported = false;
    /**
     * True when hardware exists and a fingerprint is enrolled, or on Samsung devices when the
     * Samsung Pass SDK reports a registered finger.
     */
    private boolean fingerprintAvailable = false;
    /**
     * Set when the user touches the switch or clicks the row; until then the checked-change
     * listener writes nothing, so setChecked calls from syncFidoPreference store no value.
     */
    private boolean fingerprintConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.themeResId = R.style.AppTheme_DarkContent;

        // Cleared on each creation because checkFingerprintSupport only ever sets it to true.
        fingerprintUnsupported = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_htc);

        setToolbarTitle("支付工具設定");

        setupToolbar();

        payPasswordLayout = (LinearLayout) findViewById(R.id.layout_change_payment_password);
        fingerprintLayout = (LinearLayout) findViewById(R.id.layout_fingerprint);
        paymentOrderLayout = (LinearLayout) findViewById(R.id.layout_payment_order);
        payPasswordStatusText = (TextView) findViewById(R.id.text_payment_password_status);
        paymentOrderText = (TextView) findViewById(R.id.text_payment_order);
        fidoSwitch = (SwitchCompat) findViewById(R.id.switch_fido);

        final PaymentSettingsActivity activity = this;
        ProfileRow profile = ProfileRow.getInstance();

        // A null profile is treated like one without a pay password and gets the second label.
        if (profile != null && profile.isHavePayPassward()) {
            AppUtil.getInstance();
            payPasswordStatusText.setText("變更");
        } else {
            AppUtil.getInstance();
            payPasswordStatusText.setText("設定");
        }

        // The listener receives the profile as fetched here, possibly null, in which case its
        // clicks do nothing.
        payPasswordLayout.setOnClickListener(new PaymentRowClickListener(activity, profile));

        setupFingerprintRow();

        refreshPaymentOrders();
    }

    /**
     * Runs from both onCreate and onResume, so the row is re-checked and the preference re-synced
     * each time the screen comes back. Below API 23 the row is hidden. Support is checked before
     * syncFidoPreference because that method reads fingerprintAvailable, and the switch listener
     * is attached last.
     */
    private void setupFingerprintRow() {
        if (fingerprintLayout != null && fidoSwitch != null) {
            boolean fingerprintv23later = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (fingerprintv23later) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                fingerprintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isClickAllowedFast()) {
                            if (!fingerprintUnsupported) {
                                // A row click flips the switch as a touch would, marking the
                                // change as user-made first so the listener stores it.
                                fingerprintConfirmed = true;
                                if (fidoSwitch != null) {
                                    fidoSwitch.setChecked(!fidoSwitch.isChecked());
                                }
                            }
                        }
                    }
                });
                checkFingerprintSupport();
                if (!fingerprintUnsupported) {
                    fidoSwitch.setVisibility(View.VISIBLE);
                    syncFidoPreference();
                    setupFidoSwitch();
                }
            } else {
                fingerprintLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFingerprintRow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 230 is the request code refreshPaymentOrders uses for the order list; other results
            // are ignored.
            case 230:
                if (resultCode == Activity.RESULT_OK) {
                    refreshPaymentOrders();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the label of the first default payment, hiding the row when the list is empty. The
     * click listener captures this list and passes it whole to the order screen; the Serializable
     * cast requires the returned list to be Serializable at runtime.
     */
    private void refreshPaymentOrders() {
        final List<DefaultPaymentRow> orders = PaymentOrderHelper.getDefaultPayments();
        final PaymentSettingsActivity activity = this;
        if (orders.size() > 0) {
            String paymentOrder;


            paymentOrder = paymentTypeLabel(orders);

            paymentOrderLayout.setVisibility(View.VISIBLE);
            paymentOrderText.setText(paymentOrder);
        } else {
            paymentOrderLayout.setVisibility(View.GONE);
        }

        paymentOrderLayout.setVisibility(orders.size() > 0 ? View.VISIBLE : View.GONE);
        paymentOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PaymentOrderListActivity.class);
                intent.putExtra("payment_mode_order_list", (Serializable) orders);
                activity.startActivityForResult(intent, 230);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
            }
        });
    }

    /**
     * Only the first entry decides the label: the three known type codes map to fixed labels and
     * any other code is shown as is. The caller only reaches here with a non-empty list.
     */
    private static String paymentTypeLabel(List<DefaultPaymentRow> payments) {
        String paymentOrder;
        switch (payments.get(0).getType()) {
            case "credit_card":
                paymentOrder = "信用卡";
                break;
            case "balance":
                paymentOrder = "餘額";
                break;
            case "other":
                paymentOrder = "電信帳單付款";
                break;
            default:
                paymentOrder = payments.get(0).getType();
                break;
        }
        return paymentOrder;
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    /**
     * On API 23+ nothing is decided unless USE_FINGERPRINT is granted and the service exists;
     * otherwise both flags keep their earlier values. When hardware is present, Samsung devices
     * ask hasSamsungFingerprint and others need detected hardware plus an enrolled fingerprint.
     * Missing hardware disables the switch and sets fingerprintUnsupported.
     */
    private void checkFingerprintSupport() {
        boolean fingerprintv23later = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (fingerprintv23later) {
            android.hardware.fingerprint.FingerprintManager _fpManager;
            boolean fingerprintPermission;
            _fpManager = (android.hardware.fingerprint.FingerprintManager)
                    getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintPermission = checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            if (fingerprintPermission && _fpManager != null) {
                if (isFingerprintHardwareDetected()) {
                    if (SsdkVendorCheck.isSamsungDevice()) {
                        fingerprintAvailable = hasSamsungFingerprint(this);
                    } else {
                        fingerprintAvailable = _fpManager.isHardwareDetected() && _fpManager.hasEnrolledFingerprints();
                    }
                } else {
                    if (fidoSwitch != null) {
                        fidoSwitch.setEnabled(false);
                    }
                    fingerprintUnsupported = true;
                }
            }
        } else {
            // Below API 23 the support-library manager takes the platform manager's place, with
            // the same Samsung and enrollment split.
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(this);
            if (isFingerprintHardwareDetected()) {
                if (SsdkVendorCheck.isSamsungDevice()) {
                    fingerprintAvailable = hasSamsungFingerprint(this);
                } else {
                    fingerprintAvailable = fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints();
                }
            } else {
                if (fidoSwitch != null) {
                    fidoSwitch.setEnabled(false);
                }
                fingerprintUnsupported = true;
            }
        }
    }

    /**
     * True only on API 23+ Samsung devices with a finger registered; if the Samsung Pass SDK
     * throws for any reason, the platform FingerprintManager's enrollment check decides instead.
     */
    private static boolean hasSamsungFingerprint(Context context) {
        boolean result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SsdkVendorCheck.isSamsungDevice()) { // Samsung pass SDK
            try {
                SpassFingerprint spassFingerprint = new SpassFingerprint(context);
                result = spassFingerprint.hasRegisteredFinger();
            } catch (Exception e) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(FINGERPRINT_SERVICE);
                result = fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Hardware counts as present when the platform or compat manager reports it; only when it does
     * not, on a Samsung device, is the Samsung Pass SDK initialized and asked for the fingerprint
     * feature. The annotation covers the API 23 calls, which run only behind the version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprintHardwareDetected() {
        boolean resultKeyGuardIsHardwareDetected;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager)
                            getSystemService(Context.FINGERPRINT_SERVICE);
            resultKeyGuardIsHardwareDetected = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(this);
            resultKeyGuardIsHardwareDetected = fpManager.isHardwareDetected();
        }
        boolean resultIsHardwareDetectedSamsung = false;
        if (!resultKeyGuardIsHardwareDetected && SsdkVendorCheck.isSamsungDevice()) {
            Spass spass = new Spass();
            // An SDK that cannot initialize or lacks the feature throws here, and the Samsung
            // result stays false.
            try {
                spass.initialize(this);
                resultIsHardwareDetectedSamsung = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            }catch (SsdkUnsupportedException | UnsupportedOperationException e) {
            }
        }
        return resultKeyGuardIsHardwareDetected || resultIsHardwareDetectedSamsung;
    }

    /**
     * Reads PREFS_FIDO and aligns fidoEnabled and the switch with it. A stored enabled value is
     * kept only while fingerprintAvailable is true; otherwise the disabled value is written back
     * and the switch is unchecked. The return is the value read, not the final state: stored
     * enabled with no enrolled finger returns true while the switch ends up off.
     */
    private boolean syncFidoPreference() {
        AppUtil appUtil = AppUtil.getInstance();
        String fidoEnable = appUtil.new EncryptedPrefs((byte) 0).getString(
                "PREFS_FIDO", "PREFS_FIDO_DISABLE");
        boolean fidoActive = fidoEnable.equals("PREFS_FIDO_ENABLE");
        if (fidoActive) {
            if (fingerprintAvailable) {
                fidoEnabled = true;
                if (fidoSwitch != null) {
                    fidoSwitch.setChecked(true);
                }
            } else {
                // A fresh EncryptedPrefs holds the editor; apply is called only when that editor
                // exists.
                AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                encryptor.putString2("PREFS_FIDO", "PREFS_FIDO_DISABLE");
                if (encryptor.editor != null) {
                    encryptor.editor.apply();
                }
                fidoEnabled = false;
                if (fidoSwitch != null) {
                    fidoSwitch.setChecked(false);
                }
            }
        } else {
            fidoEnabled = false;
            if (fidoSwitch != null) {
                fidoSwitch.setChecked(false);
            }
        }
        return fidoActive;
    }

    /**
     * The touch listener returns false so the switch still handles the touch and toggles; it only
     * marks the coming change as user-made.
     */
    private void setupFidoSwitch() {
        final PaymentSettingsActivity activity = this;
        if (fidoSwitch != null) {
            fidoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fingerprintConfirmed = true;
                    return false;
                }
            });
        }
        fidoSwitch.setOnCheckedChangeListener(new FidoCheckedChangeListener(activity));
    }

    /**
     * Handles the pay-password row: nothing for a null profile; when getPasswdSet is true it opens
     * PaymentCodeActivity3 if a pay password exists, else PaymentCodeActivity2 with an empty
     * payment_code extra; otherwise it shows a dialog whose confirm opens ForgotPasswordActivity.
     */
    final class PaymentRowClickListener implements View.OnClickListener, BaseDialogCallback {

        private PaymentSettingsActivity activity;
        private ProfileRow row;

        PaymentRowClickListener(PaymentSettingsActivity activity, ProfileRow row) {
            this.activity = activity;
            this.row = row;
        }


        @Override
        public final void onClick(View v) {
            if (row != null) {

                if (row.getPasswdSet()) {

                    if (row.isHavePayPassward()) {
                        Intent intent = new Intent(activity, PaymentCodeActivity3.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
                    } else {
                        Intent intent = new Intent(activity, PaymentCodeActivity2.class);
                        intent.putExtra("payment_code", "");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
                    }
                } else {

                    MessageDialog dialog = new MessageDialog(activity, R.style.MyDialogTheme);
                    AppUtil.getInstance();
                    dialog.confirmButton.setText("設定登入密碼");
                    AppUtil.getInstance();
                    dialog.cancelButton.setText("取消");
                    // Registering this object routes the dialog's confirm button to onConfirm
                    // below.
                    dialog.listener = this;
                    dialog.show();

                }
            }
        }

        @Override
        public final void onConfirm() {
            Intent intent = new Intent(activity, ForgotPasswordActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
        }

        @Override
        public final void onCancel2() {

        }
    }


    /**
     * Writes the switch state to PREFS_FIDO, but only when fingerprintConfirmed shows the change
     * came from the user.
     */
    final class FidoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener, BaseDialogCallback {

        private PaymentSettingsActivity activity;

        FidoCheckedChangeListener(PaymentSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                // Turning on with no available fingerprint shows a dialog pointing to system
                // settings and unchecks the switch; that uncheck re-enters this method with false,
                // which stores the disabled value once the user has touched the control.
                if (!fidoEnabled && !fingerprintAvailable) {
                    MessageDialog dialog = new MessageDialog(
                            activity, "尚未設定指紋,請前往設定", "");
                    dialog.cancelButton.setText("取消");
                    dialog.confirmButton.setText("前往設定");
                    dialog.listener = this;
                    dialog.show();
                    activity.fidoSwitch.setChecked(false);
                    return;
                }
                // The enabled value and its toast follow only for user-made changes; a
                // programmatic check passes without writing.
                if (activity.fingerprintConfirmed) {
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                    encryptor.putString2("PREFS_FIDO", "PREFS_FIDO_ENABLE");
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                    Toast.makeText(activity, "指紋辨識已開啟", Toast.LENGTH_SHORT).show();
                    if (fidoSwitch != null) {
                        fidoSwitch.setChecked(true);
                    }
                }
            } else if (activity.fingerprintConfirmed) {
                // A user-made uncheck stores the disabled value; fidoEnabled is left as it was.
                AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                encryptor.putString2("PREFS_FIDO", "PREFS_FIDO_DISABLE");
                if (encryptor.editor != null) {
                    encryptor.editor.apply();
                }
                Toast.makeText(activity, "指紋辨識已關閉", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onConfirm() {
            // Opens the system security settings; onResume re-runs the fingerprint checks when the
            // user returns.
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }

        @Override
        public final void onCancel2() {

        }
    }
}
