/*
 * Hosts the app's four-tab main screen: home, store, chat and mine fragments sit under a bottom
 * navigation bar. It also routes whatever the launching intent carries to other screens:
 * push-notification destinations, QR-code OTPs, mpos and smartpay links, and transaction results.
 * selectTab is the single place that swaps fragments, and it records the chosen tab under
 * "menu_selected" in encrypted preferences, which onResume reads back. Location flows from
 * startLocationUpdates into lastLocation, then through onLocationChanged into loadWeather, which
 * fills the home adapter's weather fields. onCreate must build the fragments, badge and permission
 * helper before onResume and the broadcast receiver use them.
 */
package tw.com.quavazo.android.pi.newui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.payment.GoTaxiKingData;
import app.payment.AddFriendActivity;
import app.payment.ApiRequest2;
import app.payment.ApiRequest4;
import app.payment.BalanceRowHolder;
import app.payment.BaseActivity;
import app.payment.BottomNavigationHelper;
import app.payment.CardBindSuccessActivity;
import app.payment.MessageDialog;
import app.payment.CreditCardListActivity;
import app.payment.CreditCardRepository;
import app.payment.DashboardAdapter;
import app.payment.DashboardFragment;
import app.payment.MessageDialog;
import app.payment.NotificationDetailActivity;
import app.payment.NotificationListActivity;
import app.payment.ParkingFeeInfoActivity;
import app.payment.PartnersFragment;
import app.payment.PaymentActivity3;
import app.ErrorCodeHelper;
import app.payment.PaymentOrderService;
import app.payment.PermissionProcess;
import app.payment.PhoneBarcodeActivity2;
import app.payment.AppUtil;
import app.payment.ProfileFragment;
import app.payment.IdentityActivity;
import app.payment.PushIntentService;
import app.payment.RoomStore;
import app.payment.StoreMenuActivity;
import app.payment.StoreResult;
import app.payment.TaiwanTaxiData;
import app.payment.DataHolder;
import app.payment.TalkRoomFragment;
import app.payment.Task2;
import app.payment.ConfirmDialog;
import app.payment.PaymentVerifier;
import app.payment.TransactionDetailActivity3;
import app.payment.TransactionHistoryActivity;
import app.payment.BalanceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQRcodeResponse;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

/**
 * Implements LocationListener so the activity itself is the listener registered in
 * startLocationUpdates and removed in stopLocationUpdates and onPause. It implements
 * DashboardFragment.ReadyListener so that onReady can replay deep-link handling once the home
 * fragment is ready.
 */
public class NewDashboardActivity extends BaseActivity implements
        LocationListener, DashboardFragment.ReadyListener {

    // Encoded string data read by decryptString
    private static byte[] encryptedData = {-13, 9, -12, 4, 14, 2, 50, -67, 13, 1, -14, 3, 64, -74, 24, -15, -4, 2, 17, -12, -6,
            68, -54, -11, -4, 69, -71, 7, 8, 56, -54, 1, -11, 12, -15, 1, -8, 24, -15, 65, -58, -7, 15, 50, 0};
    /**
     * Added to the index argument of decryptString; the one call, in onNewIntent, passes the
     * negated value, so the two cancel and reading starts from the array's own indices.
     */
    private static int dataOffset = 1163705119;
    /**
     * Added to decryptString's firstCharOffset to form the first character; the char cast keeps
     * only the low 16 bits of the int sum.
     */
    private static int charBase = 1347562380;
    /**
     * Added to decryptString's lengthOffset to give the number of characters; a sum of -1 tells
     * decryptString to read the length from the data instead.
     */
    private static int lengthBase = 63;

    /**
     * Set to this in onCreate; anonymous callbacks and the static getContext accessor read it
     * instead of the enclosing activity reference.
     */
    private Context context;
    /**
     * Re-read from bottomNav each time icons change, so it always reflects the current navigation
     * menu.
     */
    private Menu menu;
    /**
     * Shown on the store and chat tabs and hidden on home and mine; onCreate hides it because home
     * is the first tab shown.
     */
    private LinearLayout webContainer;

    // Fragments
    private DashboardFragment homeFragment;
    /**
     * The store tab; selectTab reloads its webView from the toolbar refresh button, and
     * setupWebView calls load on it.
     */
    private PartnersFragment storeFragment;
    /**
     * The chat tab; openTalkRoom, onActivityResult (request 228) and message notifications open
     * rooms through it.
     */
    private TalkRoomFragment talkFragment;
    /**
     * The mine tab; the balance broadcast calls updateBalance on it.
     */
    private ProfileFragment mineFragment;
    /**
     * Indexed by tab position, so the order home, store, chat, mine must match the positions that
     * selectTab and navigationListener use.
     */
    private Fragment[] fragments;
    /**
     * Index into fragments of the fragment now shown; it starts at 0 because onCreate adds and
     * shows homeFragment first.
     */
    private int currentTab = 0;

    // Bottom Nav
    private BottomNavigationView bottomNav;
    /**
     * The bottom bar's item container, taken as child 0 of bottomNav when the chat badge is
     * attached.
     */
    private BottomNavigationMenuView menuView;
    /**
     * The third navigation item (index 2, chat), which carries the unread badge view.
     */
    private BottomNavigationItemView chatItemView;
    /**
     * Null until onCreate inflates the badge; refreshTalkBadge returns early while it is null.
     */
    private TextView badgeView;
    /**
     * Holds a nav item id (R.id.nav_*) or 0; onResume reloads it from the "menu_selected"
     * preference before choosing a tab.
     */
    private int selectedMenuId = 0;

    // Permissions (runtime permission: location)
    private PermissionProcess permissionHelper;
    /**
     * Matched in onActivityResult; an OK result queues a card update and shows the
     * identity-complete dialog.
     */
    private final int requestCodeIdentity = 1122;
    /**
     * Passed to startResolutionForResult for the location-settings dialog; onActivityResult either
     * restarts updates or records the rejection.
     */
    private final int requestCodeGps = 1021;
    /**
     * Anchor view handed to the permission helper for its messages.
     */
    private ConstraintLayout rootLayout;

    // QR Code
    private String qrcodeType;
    /**
     * Together with qrcodeOtp, a type of "typec" sends the OTP through processQrcodeOtp;
     * onNewIntent overwrites both.
     */
    private String qrcodeOtp;
    /**
     * Forwarded as the "browser" extra to PaymentActivity3 by both QR payment paths.
     */
    private String qrcodeBrowser;
    /**
     * Chooses which screen onCreate opens for a push-notification launch; destinationId supplies
     * the record id.
     */
    private String destination;
    private String destinationId;
    /**
     * Taken from the "mobile" query parameter of a launch link whose host is neither mpos nor
     * smartpay.
     */
    private String mobile = "";
    /**
     * A non-empty value means an mpos link is pending; onNewIntent clears it and then refills it
     * from the link path.
     */
    private String storeId = "";
    /**
     * A non-empty value means a smartpay link is pending; it is also sent to PaymentActivity3 as
     * "qrcode_type_c" when the server answers.
     */
    private String smartpayCode = "";

    // Parking fee
    private String parkingFeeType, vehicleNo, govSource, vehicleType;

    // Location
    private LocationManager locationManager;
    /**
     * Null until a fix arrives; startLocationUpdates checks location settings only while it is
     * null, and loadWeather reads its coordinates.
     */
    private Location lastLocation;
    /**
     * The enabled provider chosen in startLocationUpdates; network is preferred over GPS.
     */
    private String provider;

    // Location Prompt Reject Flag
    boolean gpsRejected = false;

    /**
     * True for 2200 ms after a first back press; a second press within that window leaves the
     * screen.
     */
    private boolean exitPending = false;
    /**
     * Limits the balance refresh in onResume to one per 20 seconds, however often the screen
     * resumes.
     */
    private boolean resumeHandled = false;
    /**
     * Runs the back-press timeout; onDestroy removes its pending callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Copied from the launch extras; "home", "setting" and "talkroom" pick what onCreate shows
     * first.
     */
    private String pager = "";
    /**
     * A value of "8" sends POS transaction notifications to NotificationListActivity for a result.
     */
    private String mposType;

    // The page-loading indicator of the web tab; this screen's layout has none, so both stay null.
    private View progressContainer;
    private ProgressBar progressBar;

    // Set once the location-settings resolution dialog has been launched, so it is not launched twice.
    private boolean locationDialogShown = false;

    /**
     * Handed to the permission helper as its action, so location updates start through the same
     * path as after a manual grant.
     */
    private Task2 reloadRunnable = new Task2() {
        @Override
        public void run() {
            startLocationUpdates();
        }
    };

    /**
     * Puts all four items back to their unfocused icons and unchecked state; selectTab calls it
     * first and then marks only the chosen item. Lollipop and later load the drawable through
     * ContextCompat, while older releases pass the resource id.
     */
    private void updateMenuIcons() {
        menu = bottomNav.getMenu();
        if(menu.getItem(0) != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_default));
            }else {
                menu.getItem(0).setIcon(R.drawable.ic_tabbar_default);
            }
            menu.getItem(0).setChecked(false);
        }

        if(menu.getItem(1) != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_store));
            }else {
                menu.getItem(1).setIcon(R.drawable.ic_tabbar_store);
            }
            menu.getItem(1).setChecked(false);
        }

        if(menu.getItem(2) != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                menu.getItem(2).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_chat));
            }else {
                menu.getItem(2).setIcon(R.drawable.ic_tabbar_chat);
            }
            menu.getItem(2).setChecked(false);
        }

        if(menu.getItem(3) != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_mine));
            }else {
                menu.getItem(3).setIcon(R.drawable.ic_tabbar_mine);
            }
            menu.getItem(3).setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide layout_root, web_container, bottomNav and content, because the
        // lines below and selectTab look them up by id.
        setContentView(R.layout.activity_new_dashboard);

        context = this;
        rootLayout = (ConstraintLayout)findViewById(R.id.layout_root);

        // Registered only while dashboardReceiver is null; onDestroy unregisters it and sets it
        // back to null, so each registration has exactly one matching removal.
        if(dashboardReceiver == null) {
            dashboardReceiver = new DashboardBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Each action below has a branch in DashboardBroadcastReceiver.onReceive.
            // LocalBroadcastManager delivers only broadcasts sent within this app's process.
            intentFilter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE");
            intentFilter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_READ_MESSAGE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.PiNotificationService.BCAST_UPDATED");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.PiGcmListenerService.SHOW_DIALOG");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PROFILE_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(dashboardReceiver, intentFilter);
        }
        // Asks the push service to refresh its registration id each time the dashboard is created.
        PushIntentService.requestRedIdRefresh(this);

        // Pan mode moves the window so the focused field stays visible, instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        webContainer = (LinearLayout) findViewById(R.id.web_container);
        if(progressContainer != null){
            progressBar.setVisibility(View.GONE);
        }
        // Home is the first tab, and it does not use the web container.
        webContainer.setVisibility(View.GONE);

        // Initialize BottomNavigationView
        bottomNav = (BottomNavigationView)findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(navigationListener);
        // Applies the helper's configuration to the bar once; the listener set above handles taps.
        BottomNavigationHelper.configure(bottomNav);

        // Instantiate fragments
        homeFragment = DashboardFragment.newInstance(this);
        storeFragment = PartnersFragment.newInstance(this);
        talkFragment = new TalkRoomFragment(this);
        mineFragment = new ProfileFragment(this);
        // Only homeFragment is added to the manager here; selectTab adds the others the first time
        // they are shown.
        fragments = new Fragment[]{homeFragment, storeFragment, talkFragment, mineFragment};
        currentTab = 0;

        // Make bottom selected
        selectedMenuId = R.id.nav_home;

        // Records the home item's id as the selected menu; every preference write in this class
        // applies only when the editor is non-null.
        AppUtil.EncryptedPrefs menuPref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
        menuPref.putString("menu_selected", String.valueOf(selectedMenuId));
        if (menuPref.editor != null) {
            menuPref.editor.apply();
        }

        // Adds the home fragment to the content container so that a later hide in selectTab has a
        // fragment to act on.
        getSupportFragmentManager().beginTransaction().add(R.id.content, homeFragment).show(homeFragment).commit();
        // The badge is attached once. The chat item is assumed to be child 2 of the menu view,
        // which matches position 2 in fragments.
        if(chatItemView == null) {
            menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            chatItemView = (BottomNavigationItemView) menuView.getChildAt(2);
            View badge = LayoutInflater.from(this).inflate(R.layout.menu_badge_notification, menuView, false);
            badgeView = (TextView) badge.findViewById(R.id.notifications_badge);
            chatItemView.addView(badge);
        }
        // Runs after the badge exists, so the unread count is shown straight away.
        refreshTalkBadge();
        // Setup permission helper for location access
        PermissionProcess.Builder helperBuilder = new PermissionProcess.Builder();
        helperBuilder.process.setPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        helperBuilder.process.setAction(reloadRunnable);
        helperBuilder.process.setActivity(this);
        helperBuilder.process.setMessageKeys(new String[]{"per_location"});
        // 334 is the code that onRequestPermissionsResult compares against
        // permissionHelper.getRequestCode().
        helperBuilder.process.setRequestCode(334);
        helperBuilder.process.setAnchorView(rootLayout);
        helperBuilder.process.rationaleMessageRes = R.string.permission_rationale_location_dashboard;
        helperBuilder.process.settingsMessageRes = R.string.permission_settings_location;
        helperBuilder.process.requestMessageRes = R.string.permission_request_location;
        helperBuilder.process.deniedMessageRes = R.string.permission_denied_location;
        permissionHelper = helperBuilder.build();

        qrcodeType = getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
        qrcodeBrowser = getIntent().getStringExtra("qrcode_browser");

        // Both extras must be present, and only type "typec" starts an order lookup; other types
        // are ignored here.
        if(qrcodeType != null && qrcodeOtp != null){
            if("typec".equals(qrcodeType)){
                processQrcodeOtp(qrcodeOtp);
            }
        }

        // showUrlBindingDialog clears this extra on the activity's intent, so the dialog is not
        // shown again from the same intent.
        if(getIntent().getBooleanExtra("is_url_binding", false)){
            selectTab(0);
            showUrlBindingDialog();
        }

        destination = getIntent().getStringExtra("destination");

        parkingFeeType = getIntent().getStringExtra("parking_fee_type");
        destinationId = getIntent().getStringExtra("destination_id");
        vehicleNo = getIntent().getStringExtra("vehicle_no");
        vehicleType = getIntent().getStringExtra("vehicle_type");
        govSource = getIntent().getStringExtra("gov_source");
        mposType = getIntent().getStringExtra("mpos_type");

        String firstLogin = getIntent().getStringExtra("first_login");

        // Offers phone-barcode setup on a first login only when the launch carries no QR code and
        // the stored SC value is empty.
        if(firstLogin != null && "true".equals(firstLogin) && qrcodeType == null &&
                qrcodeOtp == null) {
            AppUtil piApplication = AppUtil.getInstance();
            if ("".equals(piApplication.new EncryptedPrefs((byte) 0).getString("SC", ""))) {
                final MessageDialog dialog = new MessageDialog(this, R.string.msg_setup_phone_barcode);
                AppUtil.getInstance();
                dialog.confirmButton.setText("立即設定");
                AppUtil.getInstance();
                dialog.cancelButton.setText("暫不設定");
                // Confirm opens the phone-barcode screen marked as a first login; cancel only
                // closes the dialog.
                dialog.listener = new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(NewDashboardActivity.this, PhoneBarcodeActivity2.class);
                        intent.putExtra("first_login", "true");
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    }

                    @Override
                    public void onCancel2() {
                        dialog.dismiss();
                    }
                };
                dialog.show();
            }
        }

        try{
            // The link host decides the meaning: mpos carries a store id, smartpay carries a
            // payment code, and any other host carries a mobile number as a query parameter.
            Uri uri = getIntent().getData();
            if (uri != null){
                uri.getHost();
                AppUtil.logTrace();
                if ("mpos".equals(uri.getHost())){
                    // substring(1) drops the leading slash of the path, so a path "/123" gives
                    // store id "123". Any exception in this block is reported, and the link is
                    // then treated as absent.
                    storeId = uri.getPath().substring(1);
                }else if ("smartpay".equals(uri.getHost())) {
                    smartpayCode = uri.getPath().substring(1);
                }else {
                    mobile = getIntent().getData().getQueryParameter("mobile");
                }
            }
        }catch (Exception e){
            AppUtil.reportException(e);
        }
        // A store or smartpay link that starts the dashboard is acted on as a later one is.
        if (!storeId.isEmpty() || !smartpayCode.isEmpty()) {
            // onNewIntent clears both fields and parses the same link again, so the values found
            // above are not acted on twice.
            onNewIntent(getIntent());
        }

        Bundle extras = getIntent().getExtras();
        // A "pager" extra chooses the start tab. "home" may also run the payment eligibility check
        // when the partner is "general_payment". Without the extra, home is selected.
        if (extras != null && extras.containsKey("pager")) {
            pager = extras.getString("pager");
            if (pager != null){
                if(pager.equals("home")){
                    String partner = extras.getString("partner");
                    if(partner != null && partner.equals("general_payment")){
                        homeFragment.checkPaymentEligibility(this);
                    }
                } else if (pager.equals("trans")) {

                } else if (pager.equals("setting")){
                    selectTab(3);

                } else if( pager.equals("talkroom")){
                    selectTab(2);
                }
            }
        } else {
            selectTab(0);
        }

        Intent intent = new Intent();
        // Each branch ends with one trackScreen call. The message, rejected-alert and POS-type-8
        // cases return early, while the others fall through to start target with the collected
        // extras.
        if (destination != null) {
            Class<?> target = NewDashboardActivity.class;
            switch (destination) {
                // Chat notifications open the room inside this screen's chat tab instead of
                // starting another activity. For example, destination_id "R7" becomes room_id
                // "R7".
                case "MESSAGE_CREATED":
                case "MESSAGE_READ":
                    intent.putExtra("room_id", destinationId);
                    selectTab(2);
                    talkFragment.openRoomFromIntent(intent);
                    PaymentVerifier.trackScreen(this, R.string.screen_dashboard);
                    return;
                // Example: destination "TXN_CREATED" with destination_id "T1" starts
                // TransactionDetailActivity3 with trans_id "T1".
                case "TXN_CREATED":
                case "TXN_STATUS_UPDATED":
                    target = TransactionDetailActivity3.class;
                    intent.putExtra("trans_id", destinationId);
                    break;
                case "NOTIFICATION":
                    target = NotificationDetailActivity.class;
                    intent.putExtra("notification_id", destinationId);
                    break;
                case "ALERT_NOTIFICATION":
                    // Parking type "6" opens the notification list for a payment. Type "7" opens
                    // parking-fee info, adding vehicle extras only when all three are present.
                    // Without a type, nothing is started.
                    if(parkingFeeType != null){
                        if("6".equals(parkingFeeType)){
                            target = NotificationListActivity.class;
                            intent.putExtra("id", destinationId);
                            intent.putExtra("qrcodeType", "payment");
                        }else if("7".equals(parkingFeeType)){
                            if(vehicleNo != null && vehicleType != null && govSource != null) {
                                target = ParkingFeeInfoActivity.class;
                                intent.putExtra("vehicle_no", vehicleNo);
                                intent.putExtra("vehicle_type", vehicleType);
                                intent.putExtra("gov_source", govSource);
                            }else{
                                target = ParkingFeeInfoActivity.class;
                            }
                        }

                    }else{
                        PaymentVerifier.trackScreen(this, R.string.screen_dashboard);
                        return;
                    }
                    break;

                case "POS_TXN_NOTIF_UPDATED":
                case "POS_TXN_NOTIF_CREATED":
                    // POS notifications of mpos_type "8" open the list for request 41, so a
                    // payment made there comes back through handleTransExtras.
                    if ("8".equals(mposType)) {
                        if(destinationId != null) {
                            intent.putExtra("id", destinationId);
                            intent.putExtra("type",mposType);
                            intent.setClass(this, NotificationListActivity.class);
                            startActivityForResult(intent, 41);
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                        }
                        PaymentVerifier.trackScreen(this, R.string.screen_dashboard);
                        return;
                    }
                    break;
                default:
                    break;
            }
            intent.setClass(this, target);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            PaymentVerifier.trackScreen(this, R.string.screen_dashboard);
        } else {
            PaymentVerifier.trackScreen(this, R.string.screen_dashboard);
        }
    }

    /**
     * Shows the card-binding consent dialog. Resetting the extra first stops a later read of the
     * same intent from showing it again.
     */
    private void showUrlBindingDialog(){
        getIntent().putExtra("is_url_binding", false);
        AppUtil.getInstance();
        AppUtil.getInstance();
        MessageDialog dialog = new MessageDialog(this, "進行玉山銀行OTP驗證後，將為您綁定Pi信用卡。", "立即綁定Pi信用卡");
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        AppUtil.getInstance();
        dialog.confirmButton.setText("同意");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel2() {
            }
        };
        dialog.show();
    }

    /**
     * Confirm opens IdentityActivity to enter the ID number; cancel just closes the dialog.
     */
    final void showIdentityDialog() {
        final MessageDialog dialog = new MessageDialog(this, "手機號碼或身分證/居留證號有誤，請確認資料是否正確或洽客服為您處理。", "尚未填寫身分證/居留證號");
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onCancel2() {
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(NewDashboardActivity.this, IdentityActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        };
        dialog.show();
    }

    /**
     * Turns the last fix into a postal code and asks the weather endpoint for that zip code.
     * Stopping updates first means one fix leads to one request. Any exception, including a
     * missing fix or a geocoder failure, is reported and nothing is shown.
     */
    private void loadWeather(){
        stopLocationUpdates();
        try {
            Geocoder gcd = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
            if(Geocoder.isPresent()){
                List<Address> addresses = gcd.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                // Only the first address is requested and used; an empty result or a blank postal
                // code sends no request.
                if (addresses.size() > 0) {
                    String postalCodeStr = addresses.get(0).getPostalCode();
                    if (postalCodeStr != null && !postalCodeStr.equals("")) {
                        JSONObject json = new JSONObject();
                        json.put("zip_code", postalCodeStr);

                        ApiRequest2 apiRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/info/get_weather"), json, new com.android.volley.Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                JSONObject jsonResponse = (JSONObject) response;
                                try {
                                    // The server wraps its payload as JSON text in the "response"
                                    // field, so that text is parsed a second time.
                                    JSONObject resp = new JSONObject(jsonResponse.getString("response"));
                                    if("success".equals(resp.getString("result"))){
                                        JSONObject weather = new JSONObject(resp.getString("weather"));

                                        String iconStr = weather.getString("icon");
                                        String temperature = weather.getString("temp");
                                        String location = weather.getString("location");
                                        // ic_01d is the fallback for an icon code the switch does
                                        // not list. Example: "10n" gives R.drawable.ic_10n, while
                                        // "99x" stays ic_01d.
                                        int iconRes = R.drawable.ic_01d;

                                        switch(iconStr){
                                            case "01d":
                                                iconRes = R.drawable.ic_01d;
                                                break;
                                            case "01n":
                                                iconRes = R.drawable.ic_01n;
                                                break;
                                            case "02d":
                                                iconRes = R.drawable.ic_02d;
                                                break;
                                            case "02n":
                                                iconRes = R.drawable.ic_02n;
                                                break;
                                            case "03d":
                                                iconRes = R.drawable.ic_03d;
                                                break;
                                            case "03n":
                                                iconRes = R.drawable.ic_03n;
                                                break;
                                            case "04d":
                                                iconRes = R.drawable.ic_04d;
                                                break;
                                            case "04n":
                                                iconRes = R.drawable.ic_04n;
                                                break;
                                            case "09d":
                                                iconRes = R.drawable.ic_09d;
                                                break;
                                            case "09n":
                                                iconRes = R.drawable.ic_09n;
                                                break;
                                            case "10d":
                                                iconRes = R.drawable.ic_10d;
                                                break;
                                            case "10n":
                                                iconRes = R.drawable.ic_10n;
                                                break;
                                            case "11d":
                                                iconRes = R.drawable.ic_11d;
                                                break;
                                            case "11n":
                                                iconRes = R.drawable.ic_11n;
                                                break;
                                            case "13d":
                                                iconRes = R.drawable.ic_13d;
                                                break;
                                            case "13n":
                                                iconRes = R.drawable.ic_13n;
                                                break;
                                            case "50d":
                                                iconRes = R.drawable.ic_50d;
                                                break;
                                            case "50n":
                                                iconRes = R.drawable.ic_50n;
                                                break;

                                        }

                                        // The weather values live on the home adapter, and
                                        // notifyDataSetChanged redraws the home list with them.
                                        DashboardAdapter adapter = homeFragment.dashboardAdapter;
                                        adapter.weatherIcon = iconRes;
                                        adapter.temperature = temperature;
                                        adapter.location = location;
                                        adapter.notifyDataSetChanged();
                                    }
                                }catch (Exception e){
                                    AppUtil.reportException(e);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AppUtil.reportException(error);
                            }
                        });
                        // Volley delivers the response and error callbacks on the main thread, so
                        // the adapter can be changed directly inside them.
                        AppUtil.getInstance().addToRequestQueue(apiRequest2, false);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Handles links and QR extras delivered to the running activity, and is also called from
     * onCreate for a launch link. Unlike onCreate, it does not read the "mobile" query parameter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing both codes first keeps a previous link from being acted on again when the new
        // intent carries none.
        storeId = "";
        smartpayCode = "";
        qrcodeType = intent.getStringExtra("qrcode_type");
        qrcodeOtp = intent.getStringExtra("qrcode_otp");
        qrcodeBrowser = intent.getStringExtra("qrcode_browser");
        if(intent.getBooleanExtra("is_url_binding", false)){
            selectTab(0);
            showUrlBindingDialog();
        }


        try{
            Uri uri = intent.getData();
            if (uri != null){
                if ("mpos".equals(uri.getHost())){
                    storeId = uri.getPath().substring(1);
                }else if ("smartpay".equals(uri.getHost())) {
                    smartpayCode = uri.getPath().substring(1);
                }
            }
        }catch (Exception e){
            AppUtil.reportException(e);
        }

        // A store link opens the store menu for request 41, and onActivityResult passes its result
        // to handleTransExtras.
        if(!storeId.isEmpty()){
            Intent storeIntent = new Intent(this, StoreMenuActivity.class);
            storeIntent.putExtra("store_id", storeId);
            startActivityForResult(storeIntent, 41);
        }

        if(!smartpayCode.isEmpty()){
            String code = smartpayCode;
            // Only codes starting with "5" are looked up. Example: a smartpay link with path
            // "/5123" gives code "5123", which is sent as qrcode_otp with ver "otp".
            if(!TextUtils.isEmpty(code) && code.startsWith("5")){
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("qrcode_otp",code);
                    json.put("ver", "otp");
                    // The request path comes from decryptString, and AppUtil.getApiUrl turns it
                    // into the full URL.
                    String reqUrl = AppUtil.getApiUrl(decryptString((byte) 0,-1163705119,(short)0,-18,-1347562333).intern());

                    ApiRequest4<JSONObject, PlatformQRcodeResponse> request4 = new ApiRequest4<>(json,
                            reqUrl, PlatformQRcodeResponse.class,
                            new Response.Listener<PlatformQRcodeResponse>() {
                                @Override
                                public void onResponse(PlatformQRcodeResponse response) {
                                    // The cart is passed on as JSON text, and the smartpay code
                                    // doubles as "qrcode_type_c" for PaymentActivity3.
                                    Intent payInfoIntent = new Intent(context, PaymentActivity3.class);
                                    String plainJsonString = response.data.cart.toString();
                                    payInfoIntent.putExtra("cart", plainJsonString);
                                    payInfoIntent.putExtra("realname", response.getStoreName());
                                    payInfoIntent.putExtra("qrcode_type_c", smartpayCode);
                                    payInfoIntent.putExtra("return_url", response.return_url);
                                    payInfoIntent.putExtra("role_name", response.data.role);
                                    payInfoIntent.putExtra("browser", qrcodeBrowser);
                                    startActivity(payInfoIntent);
                                }
                            },
                            new ApiRequest4.ErrorCallback() {
                                @Override
                                public void onError(int errorStage) {
                                    // Every failure stage shows the same "wrong data, try again or
                                    // change the code" message.
                                    showErrorMessage("資料有誤\n請再操作一次或更換條碼/代碼");
                                }
                            });
                    AppUtil.getInstance().addToRequestQueue(request4, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtil.reportException(e);
                }
            }
        }

        // Runs after the link handling, so an intent that carries both a link and a typec QR code
        // starts both lookups.
        if(qrcodeType != null && qrcodeOtp != null){
            if("typec".equals(qrcodeType)){
                processQrcodeOtp(qrcodeOtp);
            }
        }

        handleDeepLink(intent);
    }

    /**
     * A "parameter" extra of "payment" runs the home payment eligibility check; any other value
     * moves the home fragment to step 2. In both cases the home tab is selected afterwards.
     */
    private void handleDeepLink(Intent intent) {

        if(intent.getStringExtra("parameter") != null) {
            if (intent.getStringExtra("parameter").equals("payment")) {
                homeFragment.checkPaymentEligibility(context);
            } else {
                homeFragment.setStep(2);
            }
            selectTab(0);
        }
    }

    /**
     * Needs fine or coarse location permission and returns quietly without it. While there is no
     * fix and GPS has not been declined, it first checks the device settings and may show the
     * system dialog. It then registers for updates on the preferred enabled provider. With a
     * cached fix, that fix is stored and the weather is loaded at once, and loadWeather then
     * removes the updates just registered.
     */
    private void startLocationUpdates(){
        AppUtil.logTrace();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(locationManager == null){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if(lastLocation == null) {
            AppUtil piApplication = AppUtil.getInstance();
            // "is_reject_gps" becomes "true" when the user cancels the settings dialog; after
            // that, the settings check is skipped.
            if(piApplication.new EncryptedPrefs((byte) 0).getString("is_reject_gps", "false").equals("false")){
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The request is used only to check settings; the updates themselves come from
                // LocationManager below.
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(5000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequest);

                SettingsClient client = LocationServices.getSettingsClient(this);

                Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

                task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            // getResult throws an ApiException when the settings do not meet the
                            // request; on success nothing further is needed.
                            task.getResult(ApiException.class);
                        } catch (ApiException exception) {
                            switch (exception.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied, ask the user to change them;
                                    // the result arrives in onActivityResult().
                                    try {
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        resolvable.startResolutionForResult(
                                                NewDashboardActivity.this,
                                                requestCodeGps);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // The settings cannot be fixed, so no dialog is shown.
                                    break;
                            }
                        }
                    }
                });
            }
        }
        // Only enabled providers are listed. Network is preferred over GPS, and with neither
        // enabled the method stops before registering.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }else{
            return;
        }
        lastLocation = locationManager.getLastKnownLocation(provider);
        // Zero time and zero distance ask for every update the provider gives.
        locationManager.requestLocationUpdates(provider, 0, 0, this);
        if(lastLocation != null) {
            AppUtil.EncryptedPrefs latitudePref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
            // Coordinates are stored as decimal strings under "latitude" and "longitude";
            // onLocationChanged writes the same keys.
            latitudePref.putString("latitude", String.valueOf(lastLocation.getLatitude()));
            if (latitudePref.editor != null) {
                latitudePref.editor.apply();
            }
            AppUtil.EncryptedPrefs longitudePref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
            longitudePref.putString("longitude", String.valueOf(lastLocation.getLongitude()));
            if (longitudePref.editor != null) {
                longitudePref.editor.apply();
            }

            loadWeather();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper's code (334) is handled by the helper and then retried; startLocationUpdates
        // returns early if permission is still missing. Every other code belongs to the home
        // fragment.
        if(requestCode == permissionHelper.getRequestCode()) {
            permissionHelper.onRequestPermissionsResult(grantResults);
            startLocationUpdates();
        }else {
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 41 is used for the store menu and POS notification list. Its result extras run
            // through handleTransExtras, and null data or empty extras are skipped.
            case 41:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null && data.getExtras() != null) {
                            handleTransExtras(data);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 101:
                if (resultCode == RESULT_OK) {
                    handleTransExtras(data);
                }
                break;

            // An OK result carries the room to open, so the chat tab is shown and the room opened
            // from that data.
            case 228:
                if (resultCode == RESULT_OK) {
                    selectTab(2);
                    talkFragment.openRoomFromIntent(data);
                }
                break;

            case requestCodeGps:
                switch (resultCode) {
                    // Once location is enabled, updates start and the rejection flag is cleared.
                    case RESULT_OK:
                        startLocationUpdates();
                        gpsRejected = false;
                        break;

                    case RESULT_CANCELED: {
                        gpsRejected = true;
                        // Storing the rejection stops startLocationUpdates from asking again on
                        // later resumes.
                        AppUtil.EncryptedPrefs gpsPref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                        gpsPref.putString("is_reject_gps", "true");
                        if (gpsPref.editor != null) {
                            gpsPref.editor.apply();
                        }
                        break;
                    }
                    default:
                        break;

                }
                break;

            case requestCodeIdentity:
                switch (resultCode){
                    case RESULT_OK: {
                        // Queues a card update so the newly bound card appears, and shows a
                        // confirm-only notice that binding will happen shortly.
                        BalanceHelper.enqueueCardUpdate(this);
                        AppUtil.getInstance();
                        AppUtil.getInstance();
                        MessageDialog dialog = new MessageDialog(this, "稍後系統將自動綁定Pi信用卡至帳號中。", "身分驗證完成");
                        dialog.cancelButton.setVisibility(View.GONE);
                        dialog.contentLayout.setVisibility(View.GONE);
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("確定");
                        dialog.listener = new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel2() {
                            }
                        };
                        dialog.show();
                        break;
                    }

                    default:
                        break;
                }
                break;

            // An OK result for request 1201 runs the home payment eligibility check again.
            case 1201:
                switch (resultCode){
                    case RESULT_OK:
                        homeFragment.checkPaymentEligibility(context);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badge is recounted because messages may have been read while another screen was in
        // front.
        refreshTalkBadge();

        if (!resumeHandled) {
            resumeHandled = true;
            // The flag clears after 20000 ms, so a resume within 20 seconds of the last refresh
            // skips the balance request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeHandled = false;
                }
            }, 20000L);
            BalanceHelper.enqueueBalanceUpdate(this);
        }

        homeFragment.updateNotificationBadge();

        CreditCardRepository.getInstance();
        // The alert shows only when at least one card exists and none has status "1". Example:
        // statuses "0" and "2" show it, a single "1" suppresses it, and no cards show nothing.
        CopyOnWriteArrayList<CreditCardRow> cards = CreditCardRepository.getNonDeletedCards();
        boolean showAlert = true;
        for (CreditCardRow creditCard : cards) {
            if ("1".equals(creditCard.getStatus())) {
                showAlert = false;
                break;
            }
        }

        if(cards.size() > 0 && showAlert){
            final ConfirmDialog dialog = new ConfirmDialog(this, R.string.msg_card_not_verified);
            dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(NewDashboardActivity.this, CreditCardListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                }
            };
            dialog.show();
        }

        // Lets the permission helper act now that the activity is resumed; its action is
        // reloadRunnable.
        permissionHelper.runWhenReady();

        AppUtil piApplication = AppUtil.getInstance();
        // selectTab stores a position from 0 to 3, while onCreate and openVehicleBinding store a
        // nav item id. Only a value equal to one of the four ids changes the tab here; 0 and an
        // empty value leave it as it is.
        String lastSelectedTab = piApplication.new EncryptedPrefs((byte) 0).getString("menu_selected", "0");
        if(lastSelectedTab.equals("")){
            selectedMenuId = 0;
        }else{
            selectedMenuId = Integer.valueOf(lastSelectedTab);
        }

        if(selectedMenuId > 0){
            switch (selectedMenuId){
                case R.id.nav_home:
                    selectTab(0);
                    break;
                case R.id.nav_mine:
                    selectTab(3);
                    break;
                case R.id.nav_store:
                    selectTab(1);
                    break;
                case R.id.nav_talk:
                    selectTab(2);
                    break;
            }
        }

        AppUtil.EncryptedPrefs pref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
        String showPrompt = pref.getString("P17", "FALSE");
        String isChecked = pref.getString("P18", "FALSE");
        // While P18 is "FALSE", basic info is requested with the current time in milliseconds and
        // the OS and app versions. Otherwise the balance is refreshed when P17 is "FALSE".
        if(isChecked.equals("FALSE")){
            try {
                String appVersion = "";
                try {
                    // A missing package leaves the version empty instead of stopping the request.
                    appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                JSONObject json = new JSONObject();
                json.put("now", Calendar.getInstance().getTime().getTime());
                json.put("os_version", Build.VERSION.RELEASE);
                json.put("app_version", appVersion);

                ApiRequest2 basicInfoRequest = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-basic-info"), json, new com.android.volley.Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            JSONObject resp = new JSONObject(((JSONObject) response).getString("response"));
                            // Only a failed result that carries an err_code shows a dialog; a
                            // success answer needs no action here.
                            if (!"success".equals(resp.getString("result")) && resp.has("err_code")) {
                                showApiErrorDialog(resp.getString("err_code"), resp);
                            }
                        }catch (Exception e){
                            AppUtil.reportException(e);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtil.reportException(error);
                    }
                });
                AppUtil.getInstance().addToRequestQueue(basicInfoRequest, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }else if(showPrompt.equals("FALSE")) {
            refreshBalance();
        }
    }

    /**
     * Counts unread messages over every stored room with a non-empty title. The count is worked
     * out before the badge check, so calling this early only skips the display.
     */
    public final void refreshTalkBadge() {
        RoomStore.getInstance();
        CopyOnWriteArrayList<TalkRoomRow> rooms = RoomStore.searchTalkRooms("");
        int unread = 0;
        for (TalkRoomRow room : rooms) {
            if (!room.getTitle().isEmpty()) {
                unread += room.getUnreadMessageCount();
            }
        }
        if(badgeView == null){
            return;
        }
        if (unread != 0) {
            badgeView.setVisibility(View.VISIBLE);
            // Counts above nine show as "9". Example: rooms with 4 and 7 unread give 11, and the
            // badge reads "9".
            badgeView.setText(String.valueOf(unread > 9 ? "9" : unread));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for other code to open a chat room: it shows the chat tab and hands the intent
     * to the chat fragment.
     */
    public final void openTalkRoom(Intent intent) {
        selectTab(2);
        talkFragment.openRoomFromIntent(intent);
    }

    /**
     * Posts the OTP to the order-acquire endpoint. On success it opens PaymentActivity3 with the
     * whole answer as the cart. On failure it shows the mapped error message for an err_code, or a
     * generic message otherwise. Request and parsing failures are reported and also show the
     * generic message.
     */
    private void processQrcodeOtp(String qrcodeOtp){
        try {
            JSONObject json = new JSONObject();
            json.put("qrcode_otp", qrcodeOtp);

            ApiRequest2 apiRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/acquire"), json,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonResponse = (JSONObject)response;
                            try {
                                JSONObject resp = new JSONObject(jsonResponse.getString("response"));
                                if ("success".equals(resp.getString("result"))) {
                                    String realname = resp.getString("store_name");
                                    String rtnCart = resp.toString();
                                    // return_url and role_name are optional in the answer and are
                                    // passed on as null when absent.
                                    String up_return_url = null;
                                    if(resp.has("return_url")) {
                                        up_return_url = resp.getString("return_url");
                                    }
                                    String up_role_name = null;
                                    if(resp.has("role_name")) {
                                        up_role_name = resp.getString("role_name");
                                    }

                                    Intent payInfoIntent = new Intent(NewDashboardActivity.this, PaymentActivity3.class);
                                    // The OTP is read from the field at the time of the response,
                                    // not from the argument.
                                    payInfoIntent.putExtra("qrcode_type_c", NewDashboardActivity.this.qrcodeOtp);
                                    payInfoIntent.putExtra("realname", realname);
                                    payInfoIntent.putExtra("cart", rtnCart);
                                    payInfoIntent.putExtra("return_url", up_return_url);
                                    payInfoIntent.putExtra("role_name", up_role_name);
                                    payInfoIntent.putExtra("browser", qrcodeBrowser);
                                    startActivity(payInfoIntent);
                                } else if(resp.has("err_code")){
                                    String errCode = resp.getString("err_code");
                                    showErrorMessage(ErrorCodeHelper.getInstance().withErrorMessage(resp).getErrorMessage(errCode));
                                }else{
                                    showErrorMessage("資料有誤\n請再操作一次或更換條碼/代碼");
                                }
                            }catch (Exception e){
                                AppUtil.reportException(e);
                                showErrorMessage("資料有誤\n請再操作一次或更換條碼/代碼");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);
                            showErrorMessage("資料有誤\n請再操作一次或更換條碼/代碼");
                        }
                    }, null, this);

            AppUtil.getInstance().addToRequestQueue(apiRequest2, false);
        }catch (Exception e){
            AppUtil.reportException(e);
        }
    }

    /**
     * Switches to the mine tab and opens the parking fee page for vehicle binding.
     *
     * @param intent Intent carrying the vehicle extras
     */
    public final void openVehicleBinding(Intent intent) {
        // The mine item's id is stored so that onResume's restore, which looks for nav ids, comes
        // back to the mine tab.
        selectedMenuId = R.id.nav_mine;
        AppUtil.EncryptedPrefs menuPref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
        menuPref.putString("menu_selected", String.valueOf(selectedMenuId));
        if (menuPref.editor != null) {
            menuPref.editor.apply();
        }
        selectTab(3);

        Intent parkingFeeIntent = new Intent(this, ParkingFeeInfoActivity.class);
        // The intent must carry extras, because getExtras() is dereferenced directly for each of
        // the three values.
        parkingFeeIntent.putExtra("direction_to_binding_car", intent.getExtras().getString("direction_to_binding_car"));
        parkingFeeIntent.putExtra("vehicle_no", intent.getExtras().getString("vehicle_no"));
        parkingFeeIntent.putExtra("vehicle_type", intent.getExtras().getString("vehicle_type"));
        startActivity(parkingFeeIntent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * Acts on a payment result bundle. It needs extras and a "trans_type". generalPayment with
     * pager "home" re-runs the eligibility check and stops. transHistory and mpos open their
     * screens and then continue. With pager "trans", the type chooses which extras
     * PaymentActivity3 receives.
     */
    public final void handleTransExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        final String transType = extras.getString("trans_type");
        if (transType == null) {
            return;
        }
        String pager = extras.getString("pager");
        if (transType.equals("generalPayment")) {
            if ("home".equals(pager)) {
                homeFragment.checkPaymentEligibility(this);
                return;
            }
        } else if (transType.equals("transHistory")) {
            Intent resultIntent = new Intent(this, TransactionHistoryActivity.class);
            resultIntent.putExtra("txn_id", extras.getString("txn_id"));
            resultIntent.putExtra("is_order", true);
            startActivity(resultIntent);
        } else if (transType.equals("mpos")) {
            Intent resultIntent = new Intent(this, StoreMenuActivity.class);
            resultIntent.putExtra("store_id", extras.getString("store_id"));
            // The store menu is started for request 41 again, so a payment made from it comes back
            // through this same method.
            startActivityForResult(resultIntent, 41);
        }
        // Built for every type, but started only in the "trans" cases below; for any other pager
        // it is dropped.
        Intent cardSelectionIntent = new Intent(this, PaymentActivity3.class);
        if ("trans".equals(pager)) {
            switch (transType) {
                // Example: trans_type "qrcodeTypeA" with pager "trans" opens PaymentActivity3 with
                // that bundle's qrcode_type_a value.
                case "qrcodeTypeA":
                    cardSelectionIntent.putExtra("qrcode_type_a", extras.getString("qrcode_type_a"));
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "qrcodeTypeAInput":
                    String qrcode_type_a_input = extras.getString("qrcode_type_a_input");
                    String realname = extras.getString("realname");
                    cardSelectionIntent.putExtra("qrcode_type_a_input", qrcode_type_a_input);
                    cardSelectionIntent.putExtra("realname", realname);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;


                case "talkMessage":
                    cardSelectionIntent.putExtra("click_event", "p2p");
                    cardSelectionIntent.putExtra("pager", "trans");
                    cardSelectionIntent.putExtra("mobile", extras.getString("mobile"));
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "rushbit":
                    String rb_shop_id = extras.getString("rb_shop_id");
                    String rb_defined = extras.getString("rb_defined");
                    String shop_id = extras.getString("shop_id");
                    String shop_name = extras.getString("shop_name");
                    String receiver_qrcode_otp = extras.getString("receiver_qrcode_otp");

                    cardSelectionIntent.putExtra("rb_shop_id", rb_shop_id);
                    cardSelectionIntent.putExtra("rb_defined", rb_defined);
                    cardSelectionIntent.putExtra("shop_id", shop_id);
                    cardSelectionIntent.putExtra("shop_name", shop_name);
                    cardSelectionIntent.putExtra("receiver_qrcode_otp", receiver_qrcode_otp);

                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "intella":
                    String intellaResponse = extras.getString("intella_response");
                    // "transacation_info" is the key that this bundle and PaymentActivity3 share,
                    // and it is spelled that way in both places.
                    StoreResult transactionInfo = (StoreResult) extras.getSerializable("transacation_info");
                    cardSelectionIntent.putExtra("intella_response", intellaResponse);
                    cardSelectionIntent.putExtra("transacation_info", transactionInfo);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "crownTaxi":
                    DataHolder cData = (DataHolder) extras.getSerializable("crowntaxiinfo");
                    cardSelectionIntent.putExtra("crowntaxiinfo", cData);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "goTaxiKing":
                    GoTaxiKingData accInfo = (GoTaxiKingData) extras.getSerializable("gotaxikinginfo");
                    cardSelectionIntent.putExtra("gotaxikinginfo", accInfo);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                case "taiwanTaxi":
                    TaiwanTaxiData bill = (TaiwanTaxiData) extras.getSerializable("taiwantaxiinfo");
                    cardSelectionIntent.putExtra("taiwantaxiinfo", bill);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    break;
                // Passes the same cart, store name, type-c code and role that processQrcodeOtp
                // passes for a scanned code.
                case "qrcodeInfo":
                    String qrcode_type_c = extras.getString("qrcode_type_c");
                    String realname2 = extras.getString("realname");
                    String cart = extras.getString("cart");
                    String role_name = extras.getString("role_name");
                    cardSelectionIntent.putExtra("qrcode_type_c", qrcode_type_c);
                    cardSelectionIntent.putExtra("realname", realname2);
                    cardSelectionIntent.putExtra("cart", cart);
                    cardSelectionIntent.putExtra("role_name", role_name);
                    startActivity(cardSelectionIntent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                default:
                    break;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix under the same preference keys as startLocationUpdates, then loads the
        // weather, which removes the updates. Each registration therefore produces one weather
        // request.
        if (location != null) {
            lastLocation = location;
            AppUtil.EncryptedPrefs latitudePref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
            latitudePref.putString("latitude", String.valueOf(lastLocation.getLatitude()));
            if (latitudePref.editor != null) {
                latitudePref.editor.apply();
            }
            AppUtil.EncryptedPrefs longitudePref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
            longitudePref.putString("longitude", String.valueOf(lastLocation.getLongitude()));
            if (longitudePref.editor != null) {
                longitudePref.editor.apply();
            }

            loadWeather();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * On Android M and later without either location permission there is nothing to remove, so it
     * returns; otherwise the listener is removed if a manager was obtained.
     */
    private void stopLocationUpdates(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if(locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the screen is in the background and are registered again only by a
        // later call to startLocationUpdates.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null)
                locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onBackPressed() {

        // The first press shows a toast asking for a second press and arms exitPending for 2200
        // ms. A second press within that window runs the default back action and broadcasts
        // BCAST_CLIENT_LEAVE to in-app listeners.
        if(!exitPending) {
            exitPending = true;
            Toast.makeText(this, "再點選一次「返回」即可結束應用程式", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2200);
        }else{
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();

            Intent intent = new Intent();
            intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }


    /**
     * Null until onCreate registers the receiver, and reset to null when onDestroy unregisters it.
     */
    private DashboardBroadcastReceiver dashboardReceiver;

    /**
     * An inner class, so it holds the activity that created it and updates that activity's
     * fragments and badge directly.
     */
    public final class DashboardBroadcastReceiver extends BroadcastReceiver {

        private NewDashboardActivity activity;

        public DashboardBroadcastReceiver() {
            activity = NewDashboardActivity.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Message sent or read events recount the chat badge; notification updates refresh the
            // home notification badge.
            if ("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE".equals(intent.getAction())
                    || "tw.com.quavazo.android.pi.TalkServices.BCAST_READ_MESSAGE".equals(intent.getAction())) {
                activity.refreshTalkBadge();
            } else if ("tw.com.quavazo.android.pi.services.PiNotificationService.BCAST_UPDATED".equals(intent.getAction())) {
                activity.homeFragment.updateNotificationBadge();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE".equals(intent.getAction())) {
                DashboardFragment dashboard = activity.homeFragment;
                // Makes sure the shared holder exists before BalanceRow is read. The points text
                // then goes into the home adapter, and the mine tab refreshes its balance.
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                BalanceRow balance = BalanceRow.getInstance();
                DashboardAdapter adapter = dashboard.dashboardAdapter;
                adapter.pointsText = balance.getPointsAmoutText();
                adapter.notifyDataSetChanged();
                activity.mineFragment.updateBalance();
            } else if ("tw.com.quavazo.android.pi.services.PiGcmListenerService.SHOW_DIALOG".equals(intent.getAction())) {
                // A push that asks for a dialog opens CardBindSuccessActivity on top of the
                // dashboard.
                Intent dialogIntent = new Intent(activity, CardBindSuccessActivity.class);
                activity.startActivity(dialogIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(dashboardReceiver != null) {
            // Pairs with the registration in onCreate; the pending handler callbacks and location
            // updates are also cleared so nothing runs after destruction.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dashboardReceiver);
            dashboardReceiver = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        stopLocationUpdates();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Maps each nav item id to its tab position (home 0, store 1, chat 2, mine 3).
            // Returning true marks the item selected, and an unknown id returns false so the
            // selection stays as it was.
            switch (item.getItemId()) {
                case R.id.nav_home:
                    selectedMenuId = item.getItemId();
                    selectTab(0);
                    return true;
                case R.id.nav_mine:
                    selectedMenuId = item.getItemId();
                    selectTab(3);
                    return true;
                case R.id.nav_store:
                    selectedMenuId = item.getItemId();
                    selectTab(1);
                    selectedMenuId = item.getItemId();
                    return true;
                case R.id.nav_talk:
                    selectedMenuId = item.getItemId();
                    selectTab(2);
                    return true;
            }
            return false;
        }
    };

    @Override
    public final void onReady() {
        // Called once the home fragment can act. The current intent's deep link is replayed so
        // that setStep or the eligibility check reaches a ready fragment.
        handleDeepLink(getIntent());
    }

    /**
     * Selects a tab of the main bottom navigation.
     *
     * @param position The position of tab in main bottom navigation
     *                 0 -> home, 1 -> store, 2 -> chat, 3 -> mine
     */
    public final void selectTab(int position) {
        // remember the selected tab
        AppUtil.EncryptedPrefs menuPref = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
        // The position, from 0 to 3, is written on every call, even when the tab does not change.
        menuPref.putString("menu_selected", String.valueOf(position));
        if (menuPref.editor != null) {
            menuPref.editor.apply();
        }

        // Example: going from 0 to 2 hides home, adds the chat fragment on its first visit, and
        // shows it. commitAllowingStateLoss lets this run from onNewIntent or onActivityResult
        // after the state has been saved.
        if (currentTab != position) {
            // If this is first time to load selected fragment, add to activity before show or hide
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments[currentTab]);
            if (!fragments[position].isAdded()) {
                transaction.add(R.id.content, fragments[position]);
            }
            transaction.show(fragments[position]).commitAllowingStateLoss();
            // Visibility hints tell each fragment whether it is the one on screen.
            fragments[currentTab].setUserVisibleHint(false);
            fragments[position].setUserVisibleHint(true);
        }

        menu = bottomNav.getMenu();
        switch (position) {
            case 0:
                // The home background is picked again only when arriving from another tab, not
                // when home is selected again.
                if(currentTab != 0) {
                    homeFragment.pickBackground();
                }
                currentTab = 0;
                webContainer.setVisibility(View.GONE);
                updateMenuIcons();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_default_focus));
                }else{
                    menu.getItem(0).setIcon(R.drawable.ic_tabbar_default_focus);
                }
                menu.getItem(0).setChecked(true);
                break;
            case 1:
                currentTab = 1;
                // The store tab shows the web container and turns the toolbar action into a reload
                // of the store page.
                webContainer.setVisibility(View.VISIBLE);
                setToolbarTitle("");
                resetToolbar();
                setupWebView();
                setRefreshListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storeFragment.webView.reload();
                    }
                });
                updateMenuIcons();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_store_focus));
                }else{
                    menu.getItem(1).setIcon(R.drawable.ic_tabbar_store_focus);
                }
                menu.getItem(1).setChecked(true);

                break;
            case 2:
                currentTab = 2;
                // The chat tab uses the web container and a toolbar titled "聊天" whose action icon
                // adds a friend.
                webContainer.setVisibility(View.VISIBLE);
                setToolbarTitle("聊天");
                resetToolbar();
                setupTalkToolbar();
                updateMenuIcons();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menu.getItem(2).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_chat_focus));
                }else{
                    menu.getItem(2).setIcon(R.drawable.ic_tabbar_chat_focus);
                }
                menu.getItem(2).setChecked(true);
                break;
            case 3:
                // Each visit to the mine tab requests a new balance and starts an order fetch
                // before the tab is drawn.
                BalanceHelper.enqueueBalanceUpdate(this);
                PaymentOrderService.startFetch(this);

                currentTab = 3;
                webContainer.setVisibility(View.GONE);
                updateMenuIcons();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tabbar_mine_focus));
                }else{
                    menu.getItem(3).setIcon(R.drawable.ic_tabbar_mine_focus);
                }
                menu.getItem(3).setChecked(true);
                break;
        }
    }

    /**
     * With limitReached true, the message is "limit reached", there is no title, and the cancel
     * button and content area are hidden, leaving only confirm. With false, the title says the
     * limit is reached, the message asks the user to delete a card first, and both buttons show.
     */
    void showCardBindingLimitDialog(boolean limitReached) {
        String message;
        if (limitReached) {
            AppUtil.getInstance();
            message = "信用卡綁卡張數已達上限";
        } else {
            AppUtil.getInstance();
            message = "請先刪除任一張卡片後，再重新操作一次。";
        }
        String title;
        if (limitReached) {
            title = "";
        } else {
            AppUtil.getInstance();
            title = "信用卡綁卡張數已達上限";
        }
        MessageDialog dialog = new MessageDialog(this, message, title);
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        if (limitReached) {
            dialog.cancelButton.setVisibility(View.GONE);
            dialog.contentLayout.setVisibility(View.GONE);
        }
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel2() {
            }
        };
        dialog.show();
    }

    /**
     * A confirm-only notice that card edits have hit today's limit; the cancel button and content
     * area are hidden.
     */
    void showCardEditLimitDialog() {
        AppUtil.getInstance();
        MessageDialog dialog = new MessageDialog(this, "信用卡編輯次數已達本日上限，請隔日再試。", "");
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        dialog.cancelButton.setVisibility(View.GONE);
        dialog.contentLayout.setVisibility(View.GONE);
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel2() {
            }
        };
        dialog.show();
    }

    /**
     * A known code shows its mapped message, including any text the response supplies. isCode819
     * shows the identity dialog instead of a ConfirmDialog. Any other code shows a generic "data
     * processing error".
     */
    void showApiErrorDialog(String errCode, JSONObject response) {
        ConfirmDialog dialog = null;
        if (ErrorCodeHelper.isKnownErrorCode(errCode)) {
            String message = ErrorCodeHelper.getInstance().withErrorMessage(response).getErrorMessage(errCode);
            dialog = new ConfirmDialog(this, message);
        } else if (ErrorCodeHelper.isCode819(errCode)) {
            showIdentityDialog();
        } else {
            dialog = new ConfirmDialog(this, "資料處理錯誤");
        }
        if (dialog != null) {
            AppUtil.getInstance();
            dialog.confirmButton.setText("確定");
            dialog.show();
        }
    }

    /**
     * The store tab's page: storeFragment's partners web page, loaded on the first visit. It shows
     * through web_container, which is transparent.
     */
    private void setupWebView() {
        // load is called each time the store tab is selected.
        storeFragment.load();
    }

    /**
     * The toolbar's action icon becomes the refresh button of the store tab's page.
     */
    private void setRefreshListener(View.OnClickListener listener) {
        setActionIconResource(android.R.drawable.ic_menu_rotate);
        setActionIconListener(listener);
        showActionIcon();
    }

    /**
     * The chat tab's toolbar: its action icon adds a friend, whose rooms then appear in the list.
     */
    private void setupTalkToolbar() {
        setActionIconResource(android.R.drawable.ic_menu_add);
        setActionIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewDashboardActivity.this, AddFriendActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        showActionIcon();
    }

    /** Refreshes the balance and points from the server; BCAST_BALANCE_UPDATE then updates the views. */
    private void refreshBalance() {
        // Balance results arrive through the BCAST_BALANCE_UPDATE branch of
        // DashboardBroadcastReceiver.
        BalanceHelper.enqueueBalanceUpdate(this);
    }

    /** Keeps the profile that the basic-info answer filled in; the mine tab shows it when it resumes. */
    final void refreshProfile() {
        ProfileRow.getInstance().save();
    }

    // Accessors through which the listener classes of this package (ScanQueryResponseListener,
    // CardBindingConfirmListener and the rest) reach this screen.
    static NewDashboardActivity getActivity(NewDashboardActivity activity) {
        // Returns the argument unchanged; getHostActivity, getTopActivity and getOwnerActivity
        // below do the same.
        return activity;
    }

    static Context getContext(NewDashboardActivity activity) {
        // The context field is null until onCreate sets it.
        return activity.context;
    }

    static Context getAppContext(NewDashboardActivity activity) {
        return activity.getApplicationContext();
    }

    static NewDashboardActivity getHostActivity(NewDashboardActivity activity) {
        return activity;
    }

    static NewDashboardActivity getTopActivity(NewDashboardActivity activity) {
        return activity;
    }

    static NewDashboardActivity getOwnerActivity(NewDashboardActivity activity) {
        return activity;
    }

    static void setCardLimitState(NewDashboardActivity activity, boolean limitReached) {
        // Shows the card-binding limit dialog with the given flag; see showCardBindingLimitDialog
        // for the two layouts.
        activity.showCardBindingLimitDialog(limitReached);
    }

    static void handleCode609(NewDashboardActivity activity) {
        activity.showCardEditLimitDialog();
    }

    static void handleErrorResponse(NewDashboardActivity activity, String errCode, JSONObject response) {
        activity.showApiErrorDialog(errCode, response);
    }

    static void openProfileSetup(NewDashboardActivity activity) {
        activity.showIdentityDialog();
    }

    /**
     * Reads the flag that onResolutionStarted sets; nothing in this class clears it again.
     */
    static boolean isLocationDialogShown(NewDashboardActivity activity) {
        return activity.locationDialogShown;
    }

    static void onResolutionStarted(NewDashboardActivity activity) {
        activity.locationDialogShown = true;
    }

    // Decodes a string stored in encryptedData.
    private static String decryptString(byte key, int index, short shift, int lengthOffset, int firstCharOffset) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBase + lengthOffset;
        // A length sum of -1 means the segment stores its own length at its first byte, offset by
        // lengthBase, and the characters begin one byte later.
        boolean lengthInData = length == -1;
        if (lengthInData) {
            length = (byte) (encryptedData[dataOffset + index] + lengthBase);
        }
        if (length > 0) {
            // Reading starts at the segment's last character byte and moves down by one for each
            // character.
            int position = index + length - 2 + dataOffset + (lengthInData ? 1 : 0);
            char c = (char) (charBase + firstCharOffset);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                // The byte cast wraps the shifted value into the range -128 to 127 before the XOR
                // with key, and the char cast then keeps the sum within 16 bits.
                c = (char) (((byte) (encryptedData[position--] + shift) ^ key) + c);
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
