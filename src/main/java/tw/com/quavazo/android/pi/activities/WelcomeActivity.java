/*
 * Acts as the app's startup gate. It reads launch extras and deep-link query values, checks device
 * support and the phone-state permission, and then routes to the binding, password, policy, guide,
 * third-party payment or dashboard screen. Routing runs through a chain of callbacks. routeNext
 * either waits for a refresh_token_complete broadcast, which starts background sync and then waits
 * for a card-update broadcast before goToNextScreen, or it wipes local data and posts a device
 * registration whose success opens mobile binding. Launch values are kept in fields so the screen
 * chosen last can forward them, and flags record which receivers are still registered so onDestroy
 * unregisters only those.
 */
package tw.com.quavazo.android.pi.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.sql.SQLException;

import app.payment.CharArrayMixer;
import app.payment.DeviceUtil;
import app.payment.DismissListener;
import app.payment.OnNavigationListener;
import app.payment.EncryptedJsonRequest;
import app.payment.ErrorDialog;
import app.payment.ManualGuideActivity;
import app.payment.MobileBindingActivity;
import app.payment.NotificationSyncService;
import app.payment.PasswordInputActivity;
import app.payment.PermissionHelper;
import app.payment.AppUtil;
import app.payment.PiDatabaseHelper;
import app.payment.PolicyAgreementActivity;
import app.payment.ProfileUpdateService;
import app.payment.PushIntentService;
import app.payment.SnackbarCallback;
import app.payment.TempProductStore;
import app.payment.PaymentSessionUtil;
import app.payment.ConfirmDialog;
import app.payment.ThirdWayActivity;
import app.payment.PaymentVerifier;
import app.payment.AccountService;
import app.payment.FriendSyncService;
import app.payment.TransactionSyncService;
import app.payment.VehicleStatusService;
import app.payment.BalanceHelper;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

public class WelcomeActivity extends AppCompatActivity implements SnackbarCallback, OnNavigationListener {
    /**
     * Used only by decodeString. The char cast there keeps just the low 16 bits of this key in
     * each XOR.
     */
    private static long cipherKey = 4807729184048568918L;

    /**
     * The snackbar most recently handed over through onSnackbar, kept so the next one can dismiss
     * it first.
     */
    private Snackbar snackbar;

    private ImageView primaryImage;
    private ImageView secondaryImage;

    /**
     * Each flag is set when its receiver is registered and cleared when it is unregistered, so
     * onDestroy and the receivers themselves never unregister the same receiver twice.
     */
    private boolean refreshReceiverRegistered;
    private boolean logoutReceiverRegistered;
    private boolean receiverRegistered;
    /**
     * True between onResume and onPause; logoutReceiver reads it to decide whether to start a
     * restart or only finish.
     */
    private boolean resumed;

    private boolean firstLogin;
    private ConfirmDialog.ConfirmListener startupCallback = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            PermissionHelper.openWriteSettings(WelcomeActivity.this);
        }
    };

    /**
     * Request code 337 must match the case in onRequestPermissionsResult. A denial there shows a
     * dialog with this same callback, so the user is asked again until the permission is granted.
     */
    private ConfirmDialog.ConfirmListener phonePermissionCallback = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            PermissionHelper.requestPermissions(WelcomeActivity.this, 337, Manifest.permission.READ_PHONE_STATE);
        }
    };

    /**
     * These values are copied from launch extras in onCreate and passed on only when
     * goToNextScreen opens the dashboard, and only if they are non-null.
     */
    private String destination;
    private String destinationId;

    private String parkingFeeType;
    private String vehicleNo;
    private String vehicleType;
    private String govSource;
    private String mposType;

    /**
     * Filled from extras first, then possibly replaced by deep-link query values. The type and
     * code are forwarded only as a pair, when both are non-null.
     */
    private String qrcodeType;
    private String qrcodeOtp;
    private String qrcodeBrowser;
    private boolean isUrlBinding;

    /**
     * Shared with errorListener, whose null check keeps at most one registration error dialog open
     * from that path. onDestroy dismisses it if it is showing.
     */
    ErrorDialog errorDialog;

    /**
     * Set in sendDeviceRegistration before the request is queued, and read back by
     * responseListener to store the push id after a successful registration.
     */
    String fcmToken;

    private boolean isBindingCard = false;

    /**
     * A non-null value means this activity was added to PaymentSessionUtil. finish and onDestroy
     * remove it again, and every route passes it on to the next screen.
     */
    protected TransacationRequestInfo thirdWayInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(tw.com.quavazo.android.pi.newui.R.layout.layout_welcome);

        if (getIntent() != null) {

            // A plain launcher start while a payment session is already open closes this screen
            // immediately, so the running session is not replaced.
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                if (PaymentSessionUtil.size() != 0) {
                    finish();
                    return;
                }

            }
            // Extras are read before the deep link is parsed, so matching query parameters in the
            // URI override the qrcode values from the extras.
            thirdWayInfo = getIntent().getParcelableExtra("third_way_info");
            qrcodeType = getIntent().getStringExtra("qrcode_type");
            qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
            isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);

            if (thirdWayInfo != null) {
                PaymentSessionUtil.add(this);
            }

            // Deep link parameters
            try {
                // Any failure while parsing the URI, such as a null path, is reported and
                // swallowed. Startup then continues with whatever values were already set.
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    String recFirst8Code = uri.getQueryParameter("");
                    uri.getQueryParameter("browser");

                    // When the URI matches one of the listed download or short-link forms, only
                    // isUrlBinding is set. Otherwise the nested checks below copy the type, code
                    // and browser query parameters when the scheme and host equal the compared
                    // constants.
                    if ((type == null || !("https".equals(uri.getScheme()) && "".equals(uri.getHost()) && uri.getPath().equals("/app/download") && type.equals("shaCard"))) &&
                            (!"bit.ly".equals(uri.getHost()) || (!uri.getPath().equals("/2MExrot") && (!"bit.ly".equals(uri.getHost()) || !uri.getPath().equals("/PiCreditCard"))))) {

                        if (type != null && recFirst8Code != null && "".equals(uri.getHost()) && uri.getPath().equals("/app/download")) {
                            qrcodeType = type;
                            qrcodeOtp = recFirst8Code;
                        } else if ("".equals(uri.getHost()) && "".equals(uri.getScheme())) {
                            qrcodeType = uri.getQueryParameter("type");
                            qrcodeOtp = uri.getQueryParameter("");
                            qrcodeBrowser = uri.getQueryParameter("browser");
                        } else if ("".equals(uri.getHost()) && "intent".equals(uri.getScheme())) {
                            qrcodeType = uri.getQueryParameter("type");
                            qrcodeOtp = uri.getQueryParameter("");
                            qrcodeBrowser = uri.getQueryParameter("browser");
                        }
                    } else {
                        isUrlBinding = true;
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        primaryImage = (ImageView) findViewById(R.id.image_primary);
        secondaryImage = (ImageView) findViewById(R.id.image_secondary);
        secondaryImage.setVisibility(View.GONE);

        // Unlike the fields above, these are read whether or not the launch intent was checked for
        // null.
        destination = getIntent().getStringExtra("destination");
        parkingFeeType = getIntent().getStringExtra("parking_fee_type");
        destinationId = getIntent().getStringExtra("destination_id");

        vehicleNo = getIntent().getStringExtra("vehicle_no");
        vehicleType = getIntent().getStringExtra("vehicle_type");
        govSource = getIntent().getStringExtra("gov_source");
        mposType = getIntent().getStringExtra("mpos_type");

        isBindingCard = getIntent().getBooleanExtra("isBindingCard", false);


        // Local broadcasts ask any open payment-code and scan screens to stop before this screen
        // takes over.
        Intent stopTimerIntent = new Intent();
        stopTimerIntent.setAction("tw.com.quavazo.android.pi.VIEW_ACTION_PAYMENT_CODE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopTimerIntent);

        Intent stopScanIntent = new Intent();
        stopScanIntent.setAction("tw.com.quavazo.android.pi.VIEW_ACTION_SCAN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopScanIntent);



        if (AppUtil.DEBUG) {
            if (thirdWayInfo != null){
                Toast.makeText(this, getClass().getSimpleName()+" : "+thirdWayInfo.money, Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(this, getClass().getSimpleName()+"", Toast.LENGTH_SHORT).show();
                AppUtil.logState();
            }
        }

        // A non-zero device status blocks startup. The dialog finishes the activity on confirm,
        // and the early return skips receiver registration and routing.
        if (DeviceUtil.getStatus(WelcomeActivity.this) != 0) {
            loadingDialog = new ConfirmDialog(this, R.string.msg_device_not_supported);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            // Confirming closes the activity; the dismiss listener above clears the field so
            // onDestroy does not touch a dialog that is already gone.
            loadingDialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            };
            loadingDialog.show();
            loadingDialog.show();
            return;
        }

        // Clear any pending reservation order left from checkout
        if (TempProductStore.getInstance().getAllTempProducts().size() > 0) {

            // If temporary products are held, the stored reservation order is blanked and the
            // product store is emptied. A SQLException is reported, and startup continues.
            try {
                AppUtil.EncryptedPrefs encryptedPrefs = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                encryptedPrefs.putString("reservation_order", "");
                if (encryptedPrefs.editor != null) {
                    encryptedPrefs.editor.apply();
                }
                TempProductStore.getInstance().clearAllProducts();
            } catch (SQLException e) {
                AppUtil.reportException(e);
            }

        }

        // Registered before routing so that a logout broadcast arriving during any later step ends
        // this screen.
        if (!logoutReceiverRegistered) {
            logoutReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LOGOUT");
            LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
        }

        // With the permission already granted, routing starts at once. Otherwise routing waits for
        // onRequestPermissionsResult after the user confirms this dialog.
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            routeNext();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this, R.string.msg_phone_permission_request);
        dialog.confirmListener = phonePermissionCallback;
        dialog.confirmButton.setText("");

        dialog.show();
    }

    /**
     * Chooses the next step from the stored client value. It runs only after the phone-state
     * permission is held, whether granted earlier or just now.
     */
    private void routeNext() {
        PaymentVerifier.trackScreen(this, R.string.talking_data_screen_welcome);

        firstLogin = "true".equals(AppUtil.getInstance().new EncryptedPrefs((byte) 0).getString("first_login", ""));
        String client_id = AppUtil.getInstance().new EncryptedPrefs((byte) 0).getString("", "");
        AppUtil.NormalPrefs normalPrefs = AppUtil.getInstance().new NormalPrefs();
        // The checked_fcm flag makes this run only once per preference store. The current token,
        // if non-empty, is saved under fcm_reflush, which sendDeviceRegistration reads later.
        if (!normalPrefs.prefs.getBoolean("checked_fcm", false)) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                normalPrefs.putString("fcm_reflush", token);
            }
            normalPrefs.putBoolean("checked_fcm", true);
        }

        // This branch does not navigate directly. It registers refreshReceiver and calls
        // requestRedIdRefresh; navigation continues only when the refresh_token_complete broadcast
        // arrives.
        if ("".equals(client_id)) {
            refreshReceiverRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_token_complete"));

            PushIntentService.requestRedIdRefresh(WelcomeActivity.this);
            AppUtil.getInstance().new NormalPrefs().putBoolean("prefs_is_login_widget", true);
        } else {
            // The branches below compare the same stored value against fixed constants. Each one
            // starts its screen, finishes this activity and plays the slide-in animation.
            if ("".equals(client_id) || "".equals(client_id)) {

                Intent intent = new Intent(this, MobileBindingActivity.class);
                intent.putExtra("third_way_info", thirdWayInfo);
                if (qrcodeType != null) {
                    if (qrcodeOtp != null) {
                        intent.putExtra("qrcode_type", qrcodeType);
                        intent.putExtra("qrcode_otp", qrcodeOtp);
                    }
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
            } else if ("".equals(client_id)) {

                // Only the password screen gets no third-party info or qrcode extras.
                startActivity(new Intent(this, PasswordInputActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
            } else if ("".equals(client_id) || "".equals(client_id) || "".equals(client_id)
                    || "".equals(client_id) || "".equals(client_id)
                    || "".equals(client_id) || "".equals(client_id) || "".equals(client_id)) {

                // Like mobile binding, the policy screen gets the third-party info, plus the
                // qrcode pair only when both parts are non-null.
                Intent intent = new Intent(this, PolicyAgreementActivity.class);
                intent.putExtra("third_way_info", thirdWayInfo);
                if (qrcodeType != null) {
                    if (qrcodeOtp != null) {
                        intent.putExtra("qrcode_type", qrcodeType);
                        intent.putExtra("qrcode_otp", qrcodeOtp);
                    }
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
            } else {

                // The fallback route wipes the local database tables (if the file exists), the
                // avatar file and user data, then registers the device again from scratch.
                File mDatabaseFile = AppUtil.getInstance().getDatabasePath("");


                if (mDatabaseFile.exists()) {
                    PiDatabaseHelper.getInstance().clearAllTables();
                }

                File file = ProfileRow.getInstance().getAvatarFile();
                if (file.exists()) {
                    file.delete();
                }
                AppUtil.getInstance().clearUserData();

                // The result arrives asynchronously in responseListener or errorListener; this
                // activity stays open until one of them acts.
                sendDeviceRegistration();
            }
        }
    }

    /**
     * Handles only request code 337. An empty result array, which can come from a cancelled
     * request, counts as a denial and shows the denial dialog again instead of routing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 337:
                if (grantResults.length == 0
                        || PackageManager.PERMISSION_GRANTED != grantResults[0]) {

                    ConfirmDialog dialog = new ConfirmDialog(this, R.string.msg_phone_permission_denied);
                    dialog.confirmListener = phonePermissionCallback;
                    dialog.show();
                    return;
                }
                routeNext();
                break;
        }
    }

    /**
     * The session entry is removed as soon as finish is called, not only when the activity is
     * destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        if (thirdWayInfo != null) {
            PaymentSessionUtil.remove(this);
        }
    }

    /**
     * Releases everything this screen may still hold: the session entry, any receivers whose flags
     * are set, both dialogs, and the drawable callbacks on the two images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thirdWayInfo != null) {
            PaymentSessionUtil.remove(this);
        }

        if (refreshReceiverRegistered) {
            refreshReceiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }

        if (logoutReceiverRegistered) {
            logoutReceiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        }
        if (receiverRegistered) {

            receiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        }

        // Only the inner dialog is dismissed, and only if it is showing. The wrapper reference is
        // then dropped either way.
        if (loadingDialog != null) {
            if (loadingDialog.dialog != null && loadingDialog.dialog.isShowing()) {
                loadingDialog.dialog.dismiss();
                loadingDialog.dialog = null;
            }
        }
        loadingDialog = null;

        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }

        unbindDrawables(primaryImage);
        unbindDrawables(secondaryImage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Runs once: it unregisters itself, starts the background sync jobs, and then waits for the
     * card-update broadcast that lets the receiver below call goToNextScreen.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshReceiverRegistered = false;
            LocalBroadcastManager.getInstance(WelcomeActivity.this).unregisterReceiver(refreshReceiver);
            startDataSync();

            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
            LocalBroadcastManager.getInstance(WelcomeActivity.this).registerReceiver(receiver, filter);
        }
    };

    /**
     * On logout it unregisters itself, starts a restart only while this screen is in the
     * foreground (keeping the third-party info if present), and always finishes without an exit
     * animation.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LOGOUT".equals(action)) {

                if (logoutReceiverRegistered) {
                    logoutReceiverRegistered = false;
                    LocalBroadcastManager.getInstance(WelcomeActivity.this).unregisterReceiver(logoutReceiver);
                }

                if (resumed) {

                    if (thirdWayInfo==null){

                        AccountService.startRestart(WelcomeActivity.this);
                    } else {
                        AccountService.startRestartWithSdk(WelcomeActivity.this, thirdWayInfo);
                    }

                }
                WelcomeActivity.this.overridePendingTransition(0,0);
                WelcomeActivity.this.finish();
            }
        }
    };

    /**
     * Keeps at most one snackbar. A shown previous bar is dismissed first, and passing null just
     * clears the stored one.
     */
    @Override
    public final void onSnackbar(Snackbar bar) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = null;

        if (bar != null) {
            snackbar = bar;
        }
    }

    /**
     * Posts an encrypted device registration built from the stored push token. A failure while
     * building or queueing the request shows an error dialog here; network failures go to
     * errorListener instead.
     */
    final void sendDeviceRegistration() {
        AppUtil.NormalPrefs prefsNormal = AppUtil.getInstance().new NormalPrefs();
        fcmToken = prefsNormal.prefs.getString("fcm_reflush", "");
        try {
            JSONObject deviceRegistrationData = DeviceUtil.buildDeviceInfo(fcmToken);
            EncryptedJsonRequest encryptedRequest = new EncryptedJsonRequest(AppUtil.getApiUrl(decodeString(new char[]{}, -1021386638,
                    new char[]{}, '\0',
                    new char[]{}).intern()), deviceRegistrationData, responseListener, errorListener, (byte) 0);
            AppUtil.getInstance().addToRequestQueue(encryptedRequest, false);
        } catch (Exception e) {
            ErrorDialog errorDialog = new ErrorDialog(WelcomeActivity.this);
            errorDialog.show();
            AppUtil.reportException(e);
        }
    }

    // Decodes an encoded string constant
    private static String decodeString(char[] data, int offset, char[] seed, char mask, char[] state) {
        // The arrays are cloned so the caller's arrays are not changed. The state needs at least
        // four elements and the seed at least three for the indexing below.
        char[] stateCopy = state.clone();
        char[] seedCopy = seed.clone();
        stateCopy[0] ^= mask;
        seedCopy[2] += (char) offset;
        int length = data.length;
        char[] result = new char[length];
        // The output has the same length as data. Each character is the data character XORed with
        // one state entry, after CharArrayMixer.mix updates state and seed for index i.
        for (int i = 0; i < length; i++) {
            CharArrayMixer.mix(stateCopy, seedCopy, i);
            // The state entry rotates with the index: i=0 reads entry 3, i=1 reads entry 0, i=2
            // reads entry 1, and i=4 reads entry 3 again.
            result[i] = (char) (data[i] ^ stateCopy[(i + 3) % 4] ^ cipherKey);
        }
        return new String(result);
    }

    /**
     * Network or server errors from the registration request land here.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // The null check keeps a second error from stacking another dialog while one is
                // pending. Dismissing it clears the field and retries the registration, so the
                // user can keep retrying.
                if (errorDialog == null) {
                    errorDialog = new ErrorDialog(WelcomeActivity.this);
                    errorDialog.dismissListener = new DismissListener() {
                        @Override
                        public void onConfirm() {
                            errorDialog = null;
                            sendDeviceRegistration();
                        }
                    };
                    // The dialog is not shown once the activity is finishing, since the window it
                    // would attach to is going away.
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * A status of success stores the returned client fields and opens mobile binding. Any other
     * status clears user data and shows an error dialog whose dismissal retries the registration.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String status = response.getString("status");
                if ("success".equals(status)) {
                    // The response field holds JSON as a string, so it is parsed a second time. A
                    // missing key throws, and the catch below reports it, leaving the screen as it
                    // is.
                    JSONObject deviceObject = new JSONObject(response.getString("response"));

                    AppUtil application = AppUtil.getInstance();
                    AppUtil.EncryptedPrefs prefsEncrypted = application.new EncryptedPrefs((byte) 0);

                    prefsEncrypted.putString("", deviceObject.getString("client_id"));
                    prefsEncrypted.putString("", deviceObject.getString("client_security"));
                    prefsEncrypted.putString("", deviceObject.getString("client_secret_key"));
                    prefsEncrypted.putString("", deviceObject.getString("client_token"));

                    prefsEncrypted.putString("", "");
                    //update registration_id(for push message)
                    if (!TextUtils.isEmpty(fcmToken)) {
                        // The push id is saved only when the token read in sendDeviceRegistration
                        // is non-empty.
                        prefsEncrypted.putString("gcm_reg_id", fcmToken);
                    }
                    if (prefsEncrypted.editor != null) {
                        prefsEncrypted.editor.apply();
                    }


                    // After registration only the third-party info is forwarded; the qrcode values
                    // are not passed to this screen.
                    Intent mobileIntent = new Intent(WelcomeActivity.this, MobileBindingActivity.class);
                    mobileIntent.putExtra("third_way_info", thirdWayInfo);
                    startActivity(mobileIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);

                } else {

                    //clear EncryptedData
                    AppUtil.getInstance().clearUserData();

                    // This local dialog is separate from the errorDialog field, so the null check
                    // in errorListener does not limit it.
                    ErrorDialog errorDialog = new ErrorDialog(WelcomeActivity.this);
                    DismissListener dismissListener = new DismissListener() {
                        @Override
                        public void onConfirm() {
                            sendDeviceRegistration();
                        }
                    };
                    errorDialog.dismissListener = dismissListener;
                    errorDialog.show();
                    return;
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Walks the view tree depth-first and detaches each background drawable's callback, so the
     * drawables no longer refer back to the views.
     */
    public void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // For an ImageView, only the background step above applies; the children are processed
            // only for view groups.
            if (view instanceof ViewGroup) {

                for (int i = 0; i <  ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }


                // AdapterView subclasses throw UnsupportedOperationException from removeAllViews,
                // so that case is ignored and their children stay attached.
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (UnsupportedOperationException ignored) {

                }
            }
        }
    }

    /**
     * Final routing step, reached only through the card-update receiver. Each route starts its
     * screen, finishes this activity and plays the slide-in animation.
     */
    private void goToNextScreen() {
        // The manual guide is chosen while the flag in the manual preferences is missing or true.
        // Points are marked disabled before the guide opens, and the guide gets only the
        // third-party info and the qrcode pair.
        if (getSharedPreferences("manual", MODE_PRIVATE).getBoolean("firstLogin", true)) {
            AppUtil.EncryptedPrefs encryptedPrefs = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
            encryptedPrefs.putString("PREFS_POINTS", "POINT_DISABLED");
            if (encryptedPrefs.editor != null) {
                encryptedPrefs.editor.apply();
            }
            Intent intent = new Intent(this, ManualGuideActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);
            if (qrcodeType != null) {
                if (qrcodeOtp != null) {
                    intent.putExtra("qrcode_type", qrcodeType);
                    intent.putExtra("qrcode_otp", qrcodeOtp);
                }
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
            return;
        }

        Intent intent = new Intent();
        // A third-party payment goes to ThirdWayActivity with CLEAR_TOP, and none of the other
        // launch values are forwarded.
        if (thirdWayInfo != null) {
            intent.setClass(this, ThirdWayActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
            return;
        }

        // The dashboard receives every launch value that was captured, each one only when it is
        // set.
        intent.setClass(this, NewDashboardActivity.class);
        if (qrcodeType != null) {
            if (qrcodeOtp != null) {
                intent.putExtra("qrcode_type", qrcodeType);
                intent.putExtra("qrcode_otp", qrcodeOtp);
            }
        }
        if (qrcodeBrowser != null) {
            intent.putExtra("qrcode_browser", qrcodeBrowser);
        }
        if (isUrlBinding) {
            intent.putExtra("is_url_binding", true);
        }
        if (isBindingCard) {
            intent.putExtra("isBindingCard", true);
        }
        if (destination != null) {
            intent.putExtra("destination", destination);
        }
        if (parkingFeeType != null) {
            intent.putExtra("parking_fee_type", parkingFeeType);
        }
        if (destinationId != null) {
            intent.putExtra("destination_id", destinationId);
        }
        if (vehicleNo != null) {
            intent.putExtra("vehicle_no", vehicleNo);
        }
        if (vehicleType != null) {
            intent.putExtra("vehicle_type", vehicleType);
        }
        if (govSource != null) {
            intent.putExtra("gov_source", govSource);
        }
        if (mposType != null) {
            intent.putExtra("mpos_type", mposType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_dummy);
    }

    /**
     * Starts or enqueues each background refresh in turn. The calls do not wait for each other,
     * and no ordering between these jobs is required here.
     */
    private void startDataSync() {
        BalanceHelper.enqueueBalanceUpdate(this);
        BalanceHelper.enqueueCardUpdate(this);
        BalanceHelper.enqueueBankAccountUpdate(this);
        FriendSyncService.startSync(this);
        NotificationSyncService.enqueueSync(this);
        TransactionSyncService.enqueueSync(this);
        ProfileUpdateService.enqueueProfileUpdate(this);
        TransactionSyncService.enqueueFeesSync(this);
        BalanceHelper.enqueueWithdrawUpdate(this);
        VehicleStatusService.startVehicleUpdate(this);
        VehicleStatusService.startStreetVehicleUpdate(this);
        AccountService.startCheckVersion(this);
        BalanceHelper.enqueueShopInfoUpdate(this);
    }

    /**
     * Registered by refreshReceiver. It unregisters itself on the first broadcast, so
     * goToNextScreen runs once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(WelcomeActivity.this).unregisterReceiver(receiver);

            goToNextScreen();
        }
    };

    /**
     * Holds the device-not-supported dialog. The dialog's dismiss listener sets it back to null,
     * and onDestroy dismisses its inner dialog if it is still showing.
     */
    ConfirmDialog loadingDialog;

}
