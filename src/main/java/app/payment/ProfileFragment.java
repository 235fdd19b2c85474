/*
 * Builds the profile tab: it inflates the layout, wires each row and icon to a listener that opens
 * another screen, and shows the name, masked mobile number, points, deposit and avatar. Both
 * constructors build the same set of listeners, and only the one-argument form stores an Activity
 * in mActivity. onCreateView registers an avatar-sync receiver on the application context, and
 * onDestroy removes it. onResume refreshes the displayed data and starts PaymentOrderService
 * fetching, and onActivityResult handles request codes 227 and 228. The payment-code row chains a
 * PaymentCodeInputDialog, a validation request on AppUtil's queue and validateResponseListener,
 * which opens PaymentSettingsActivity on success.
 */
package app.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class ProfileFragment extends Fragment {
    /**
     * Holds at most the latest payment-code dialog. A new tap on the row and onResume both dismiss
     * the previous one before anything else happens.
     */
    PaymentCodeInputDialog paymentCodeDialog;
    private TextView depositView;
    private LinearLayout transferLayout;
    private ImageView cardIcon;
    private BroadcastReceiver receiver;
    private ImageView iconView1;
    private ImageView iconView2;
    /**
     * Read only by the Volley error listener. The one-argument constructor fills it from its
     * argument.
     */
    Activity mActivity;
    private LinearLayout cardLayout;
    private TextView nameView;
    private TextView profileLinkView;
    private TextView pointsTextView;
    private TextView logoutView;
    private LinearLayout paymentCodeLayout;
    private LinearLayout bankLayout;
    private ProfileRow profileRow;
    private LinearLayout helpLayout;
    private TextView faqView;
    /**
     * Package-private because the image-loader targets in loadAvatar write the rounded drawable
     * into it.
     */
    ImageView avatarView;
    private LinearLayout historyLayout;
    private TextView pointsView;
    private TextView mobilePhoneView;
    /**
     * Set in onAttach and cleared in onDestroy.
     */
    private Context mContext;
    private View.OnClickListener transferClickListener;
    /**
     * Shared by the points, FAQ and logout text rows for pressed-state feedback.
     */
    private View.OnTouchListener touchHighlightListener;
    private View.OnClickListener profileClickListener;
    private View.OnClickListener paymentCodeClickListener;
    private View.OnClickListener pointsClickListener;
    private View.OnClickListener historyClickListener;
    private View.OnClickListener iconClickListener2;
    private View.OnClickListener logoutClickListener;
    private View.OnClickListener couponClickListener;
    private View.OnClickListener iconClickListener1;
    private View.OnClickListener bankClickListener;
    private View.OnClickListener cardClickListener;
    /**
     * Shared by every validation request the payment-code dialog sends; the reply's nested JSON
     * decides the next screen.
     */
    Response.Listener<JSONObject> validateResponseListener;
    private View.OnClickListener faqClickListener;
    /**
     * Shared with validateResponseListener in every validation request and called by the queue
     * when the request fails.
     */
    Response.ErrorListener volleyErrorListener;
    private View.OnClickListener helpClickListener;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay. It leaves mActivity null, so the Volley error listener falls back to getActivity().
     */
    public ProfileFragment() {
        // Gives pressed feedback: the background darkens on ACTION_DOWN and returns to the light
        // colour on up, move or cancel, so any movement clears the highlight while the finger is
        // still down. Returning false leaves the event unconsumed, so the click listener still
        // gets the tap.
        touchHighlightListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#e7e7e7"));
                }
                return false;
            }
        };
        // Started from the fragment with code 227, so the result comes back to this fragment's
        // onActivityResult, where an OK result opens the mail composer.
        pointsClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent();
                connect_intent.setClass(ProfileFragment.this.getActivity(), WebViewActivity.class);
                connect_intent.putExtra("connect_url", "https://www.wallet.example/card/points");
                ProfileFragment.this.startActivityForResult(connect_intent, 227);
            }
        };
        profileClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), IdentityActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                // The slide pair must be set right after startActivity to apply to that
                // transition, and every navigation listener below repeats this pattern.
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        bankClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), BalanceBankActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        cardClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), CreditCardListActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        transferClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentSelectActivity.class);
                // Started through the Activity rather than the fragment, so the result is
                // delivered to the Activity's onActivityResult rather than directly to this
                // fragment's case 228.
                ProfileFragment.this.getActivity().startActivityForResult(connect_intent, 228);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        helpClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // This listener is attached to help_layout and opens PointsActivity.
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PointsActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        faqClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), AboutActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        // The logout flow lives in its own class, which is given this fragment so it can reach the
        // Activity when a dialog button is pressed.
        logoutClickListener = new LogoutClickListener(this);
        couponClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), TransactionHistoryActivity.class);
                // Shares request code 228 with the transfer screen, so an OK result from either
                // screen leads to the same handling.
                ProfileFragment.this.getActivity().startActivityForResult(connect_intent, 228);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        iconClickListener1 = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PhoneBarcodeActivity2.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        iconClickListener2 = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentNoticeActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        // This reads mActivity and falls back to getActivity() when it is null. Only the
        // one-argument constructor sets mActivity. Any exception while showing the dialog is
        // reported rather than thrown.
        volleyErrorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    new ConfirmDialog(ProfileFragment.this.mActivity != null ? ProfileFragment.this.mActivity : ProfileFragment.this.getActivity(), R.string.msg_setting_failed).show();
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
        // Reloads the avatar on each sync broadcast. It is registered in onCreateView and
        // unregistered in onDestroy.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ProfileFragment.this.loadAvatar();
            }
        };
        // The body's response field holds a JSON string that is parsed a second time. Only a
        // result of exactly success opens PaymentSettingsActivity, and any other result shows the
        // failure dialog. For example, a response string of {"result":"success"} navigates, and
        // {"result":"fail"} shows the dialog. A missing field or malformed JSON lands in the catch
        // and is only reported.
        validateResponseListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if ("success".equals(new JSONObject(response.getString("response")).getString("result"))) {
                        final Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentSettingsActivity.class);
                        ProfileFragment.this.getActivity().startActivity(connect_intent);
                        ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else {
                        new ConfirmDialog(ProfileFragment.this.getActivity(), R.string.msg_setting_failed).show();
                    }
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
        paymentCodeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the old dialog first stops two dialogs from stacking when the row is
                // tapped twice. Allowing state loss avoids an exception if the state was already
                // saved.
                if (ProfileFragment.this.paymentCodeDialog != null) {
                    ProfileFragment.this.paymentCodeDialog.dismissAllowingStateLoss();
                }
                ProfileFragment.this.paymentCodeDialog = new PaymentCodeInputDialog();
                // The listener is attached before show, so the first entered code is already
                // handled.
                ProfileFragment.this.paymentCodeDialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener() {
                    @Override
                    public void onCodeEntered(final String code) {
                        try {
                            // only a four-digit code is sent for validation
                            if (code.length() != 4 || !Pattern.compile("^[0-9]{4}$").matcher(code).matches()) {
                                return;
                            }
                            final JSONObject postData = new JSONObject();
                            postData.put("payment_code", code);
                            // The code goes out as a payment_code JSON field. The outcome arrives
                            // later on the two shared listeners, not in this method.
                            AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/user/validate-payment-code"), postData, ProfileFragment.this.validateResponseListener, ProfileFragment.this.volleyErrorListener, null, null), false);
                        }
                        catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                };
                // The tag names this dialog in the Activity's support fragment manager.
                ProfileFragment.this.paymentCodeDialog.show(ProfileFragment.this.getActivity().getSupportFragmentManager(), "PaymentCodeDialog");
            }
        };
        historyClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentInstrumentListActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
    }

    /**
     * Builds the same listeners as the no-argument constructor and then keeps the given Activity
     * for the error listener.
     */
    public ProfileFragment(final Activity activity) {
        this.touchHighlightListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(Color.parseColor("#fefffe"));
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#e7e7e7"));
                }
                return false;
            }
        };
        this.pointsClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent();
                connect_intent.setClass(ProfileFragment.this.getActivity(), WebViewActivity.class);
                connect_intent.putExtra("connect_url", "https://www.wallet.example/card/points");
                ProfileFragment.this.startActivityForResult(connect_intent, 227);
            }
        };
        this.profileClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), IdentityActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.bankClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), BalanceBankActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.cardClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), CreditCardListActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.transferClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentSelectActivity.class);
                ProfileFragment.this.getActivity().startActivityForResult(connect_intent, 228);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.helpClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PointsActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.faqClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), AboutActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.logoutClickListener = new LogoutClickListener(this);
        this.couponClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), TransactionHistoryActivity.class);
                ProfileFragment.this.getActivity().startActivityForResult(connect_intent, 228);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.iconClickListener1 = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PhoneBarcodeActivity2.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.iconClickListener2 = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentNoticeActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        this.volleyErrorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                try {
                    // Passes mActivity with no fallback. Through this constructor it holds the
                    // Activity argument, because the listener runs only after construction has
                    // finished.
                    new ConfirmDialog(ProfileFragment.this.mActivity, R.string.msg_setting_failed).show();
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ProfileFragment.this.loadAvatar();
            }
        };
        this.validateResponseListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if ("success".equals(new JSONObject(response.getString("response")).getString("result"))) {
                        final Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentSettingsActivity.class);
                        ProfileFragment.this.getActivity().startActivity(connect_intent);
                        ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else {
                        new ConfirmDialog(ProfileFragment.this.getActivity(), R.string.msg_setting_failed).show();
                    }
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
        this.paymentCodeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (ProfileFragment.this.paymentCodeDialog != null) {
                    ProfileFragment.this.paymentCodeDialog.dismissAllowingStateLoss();
                }
                ProfileFragment.this.paymentCodeDialog = new PaymentCodeInputDialog();
                ProfileFragment.this.paymentCodeDialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener() {
                    @Override
                    public void onCodeEntered(final String code) {
                        try {
                            // only a four-digit code is sent for validation
                            if (code.length() != 4 || !Pattern.compile("^[0-9]{4}$").matcher(code).matches()) {
                                return;
                            }
                            final JSONObject postData = new JSONObject();
                            postData.put("payment_code", code);
                            AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/user/validate-payment-code"), postData, ProfileFragment.this.validateResponseListener, ProfileFragment.this.volleyErrorListener, null, null), false);
                        }
                        catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                };
                ProfileFragment.this.paymentCodeDialog.show(ProfileFragment.this.getActivity().getSupportFragmentManager(), "PaymentCodeDialog");
            }
        };
        this.historyClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent connect_intent = new Intent(ProfileFragment.this.getActivity(), PaymentInstrumentListActivity.class);
                ProfileFragment.this.getActivity().startActivity(connect_intent);
                ProfileFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        // Assigned last. The listeners read it only when they run, so this ordering does not
        // affect them.
        this.mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDestroy clears it.
        this.mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the container adds the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Cached for onResume, which reads the name and mobile number from it.
        this.profileRow = ProfileRow.getInstance();
        final IntentFilter filter = new IntentFilter("tw.com.quavazo.android.pi.newui.fragments.ACTION_AVATAR_SYNC");
        // Registered on the application context rather than the Activity, so onDestroy must
        // unregister it from that same context.
        this.getActivity().getApplicationContext().registerReceiver(this.receiver, filter);
        (this.avatarView = (ImageView) rootView.findViewById(R.id.p_avatar)).setOnClickListener(this.profileClickListener);
        this.nameView = (TextView) rootView.findViewById(R.id.p_display_name);
        this.mobilePhoneView = (TextView) rootView.findViewById(R.id.p_mobile_phone);
        (this.helpLayout = (LinearLayout) rootView.findViewById(R.id.help_layout)).setOnClickListener(this.helpClickListener);
        this.pointsTextView = (TextView) rootView.findViewById(R.id.points_amount_textview);
        this.depositView = (TextView) rootView.findViewById(R.id.deposit_textview);
        (this.cardIcon = (ImageView) rootView.findViewById(R.id.veggie_card)).setOnClickListener(this.couponClickListener);
        (this.iconView1 = (ImageView) rootView.findViewById(R.id.point_barcode)).setOnClickListener(this.iconClickListener1);
        (this.iconView2 = (ImageView) rootView.findViewById(R.id.point_history)).setOnClickListener(this.iconClickListener2);
        (this.pointsView = (TextView) rootView.findViewById(R.id.points_text)).setOnTouchListener(this.touchHighlightListener);
        this.pointsView.setOnClickListener(this.pointsClickListener);
        (this.faqView = (TextView) rootView.findViewById(R.id.faq_text)).setOnTouchListener(this.touchHighlightListener);
        this.faqView.setOnClickListener(this.faqClickListener);
        (this.logoutView = (TextView) rootView.findViewById(R.id.logout_text)).setOnTouchListener(this.touchHighlightListener);
        this.logoutView.setOnClickListener(this.logoutClickListener);
        (this.profileLinkView = (TextView) rootView.findViewById(R.id.profile_link_text)).setOnClickListener(this.profileClickListener);
        (this.bankLayout = (LinearLayout) rootView.findViewById(R.id.bank_amount_layout)).setOnClickListener(this.bankClickListener);
        (this.cardLayout = (LinearLayout) rootView.findViewById(R.id.credit_card_amount_layout)).setOnClickListener(this.cardClickListener);
        (this.transferLayout = (LinearLayout) rootView.findViewById(R.id.transfer_amount_layout)).setOnClickListener(this.transferClickListener);
        (this.paymentCodeLayout = (LinearLayout) rootView.findViewById(R.id.payment_code_barcode_layout)).setOnClickListener(this.paymentCodeClickListener);
        (this.historyLayout = (LinearLayout) rootView.findViewById(R.id.payment_code_history_layout)).setOnClickListener(this.historyClickListener);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A payment-code dialog left open while the screen was away is closed when the screen
        // comes back.
        if (this.paymentCodeDialog != null) {
            this.paymentCodeDialog.dismissAllowingStateLoss();
        }
        this.loadAvatar();
        // The real name is shown only when the nickname is an empty string. A nickname made only
        // of spaces still counts as set.
        if (this.profileRow.getNickname().isEmpty()) {
            this.nameView.setText(this.profileRow.getRealname());
        }
        else {
            this.nameView.setText(this.profileRow.getNickname());
        }
        // The number is passed through AccountCipher's masking before it is displayed.
        this.mobilePhoneView.setText(AccountCipher.maskTaiwanMobile(this.profileRow.getMobilePhone()));
        this.updateBalance();
        // A fetch is started again on each resume, after the balance text has been updated from
        // the stored row.
        PaymentOrderService.startFetch(this.getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 227: {
                // opens a mail composer for a customer service request
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final String mobilePhone = ProfileRow.getInstance().getMobilePhone();
                        final String model = DeviceUtil.getModel();
                        // Stays empty if the package lookup fails, so the body then shows a blank
                        // version.
                        String version = "";
                        try {
                            final PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
                            version = pInfo.versionName;
                        }
                        catch (PackageManager.NameNotFoundException ex) {}
                        // hh is the 12-hour field, so 13:05:09 on March 2 formats as 0302010509,
                        // and that becomes the suffix of the mail subject.
                        final SimpleDateFormat s = new SimpleDateFormat("MMddhhmmss");
                        final Date date = Calendar.getInstance().getTime();
                        final String format = s.format(date);
                        final StringBuilder sb = new StringBuilder();
                        sb.append("\u5ba2\u670d\u9700\u6c42 - #EOR00");
                        sb.append(format);
                        final String subject = sb.toString();
                        // The body is pre-filled with the mobile number, device model, OS release
                        // and app version; the other fields are left for the user.
                        final String body = "\u8acb\u8a73\u7d30\u8aaa\u660e\u60a8\u7684\u7591\u554f\u6216\u9047\u5230\u7684\u554f\u984c\uff0c\n\u4e26\u63d0\u4f9b\u60a8\u7684\u806f\u7d61\u65b9\u5f0f\uff0c\n\u5ba2\u670d\u4eba\u54e1\u6703\u76e1\u5feb\u70ba\u60a8\u8655\u7406\uff0c\u8b1d\u8b1d\uff01\n\n\u806f\u7d61\u59d3\u540d\uff1a\n\u624b\u6a5f\u865f\u78bc(\u6703\u54e1\u5e33\u865f)\uff1a " + mobilePhone + "\n\u96fb\u5b50\u4fe1\u7bb1\uff1a\n\u624b\u6a5f\u578b\u865f\uff1a" + model + "\n\u624b\u6a5f\u4f5c\u696d\u7cfb\u7d71\uff1a" + Build.VERSION.RELEASE + "\nPi APP \u7248\u672c\uff1a " + version + " \n\u554f\u984c\u767c\u751f\u6642\u9593\uff1a\n\u554f\u984c\u63cf\u8ff0\uff1a\n\n\n \u5f9e\u6211\u7684Android\u50b3\u9001";
                        final Intent emailIntent = new Intent("android.intent.action.SEND");
                        // The message/rfc822 type narrows the chooser to apps that handle mail.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"service@wallet.example"});
                        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                        emailIntent.putExtra("android.intent.extra.TEXT", body);
                        // A chooser is always shown. If no app can handle the intent, the
                        // ActivityNotFoundException is reported rather than thrown.
                        this.getActivity().startActivity(Intent.createChooser(emailIntent, "\u767c\u9001 Email..."));
                    }
                    catch (ActivityNotFoundException e) {
                        AppUtil.reportException(e);
                    }
                }
                break;
            }
            case 228: {
                if (resultCode == Activity.RESULT_OK) {
                    ((NewDashboardActivity)this.getActivity()).openTalkRoom(data);
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void updateBalance() {
        // Skipped until onCreateView has set the text views, so calls made before that do nothing.
        if (this.pointsTextView != null) {
            // The holder is created before BalanceRow is read.
            if (BalanceRowHolder.instance == null) {
                BalanceRowHolder.instance = new BalanceRowHolder();
            }
            final String str = BalanceRow.getInstance().getPointsAmoutText();
            this.pointsTextView.setText(str);
            if (BalanceRowHolder.instance == null) {
                BalanceRowHolder.instance = new BalanceRowHolder();
            }
            final String depositedAmountStr = BalanceRow.getInstance().getDepositedAmountText();
            // Strings of up to six characters get 20 units times density and longer ones get 16,
            // truncated to whole pixels. At density 2.0, 12,345 (six characters) is 40 px and
            // 123,456 (seven) is 32 px.
            if (depositedAmountStr.length() <= 6) {
                this.depositView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0f * DisplayDensity.density));
            }
            else {
                this.depositView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16.0f * DisplayDensity.density));
            }
            // The dollar sign is added here, so the stored text carries only the number.
            this.depositView.setText("$" + depositedAmountStr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the application-context registration in onCreateView, and getActivity must
        // still be non-null at this point.
        this.getActivity().getApplicationContext().unregisterReceiver(this.receiver);
        this.mContext = null;
    }

    void loadAvatar() {
        // A local avatar file takes priority over the URL. With neither, the default drawable is
        // shown, and any exception, including a null URL, is reported.
        try {
            final File avatarFile = ProfileRow.getInstance().getAvatarFile();
            final String avatarFileUrl = ProfileRow.getInstance().getAvatar();
            if (avatarFile.exists()) {
                final DrawableRequest<File> fileRequest = ImageLoader.with(this.getActivity()).from(File.class).load(avatarFile);
                // Disk caching is off so that a rewritten avatar file is not served from cache,
                // but the memory cache is still used in this branch.
                new BitmapRequest<>(fileRequest, fileRequest.inputStreamLoader, fileRequest.fileDescriptorLoader, fileRequest.imageRequestManager).centerCrop().diskCacheStrategy(DiskCacheMode.NONE).dontAnimate().into(new BitmapImageViewTarget(this.avatarView) {
                    @Override
                    protected void showBitmap(final Bitmap resource) {
                        final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ProfileFragment.this.getResources(), resource);
                        // A fixed 30 px corner radius rounds the corners. It gives a full circle
                        // only when the bitmap side is 60 px.
                        circularBitmapDrawable.setCornerRadius(30.0f);
                        ProfileFragment.this.avatarView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            else {
                // An empty URL means there is no remote avatar, so the default drawable is used
                // instead.
                if (!avatarFileUrl.equals("")) {
                    final DrawableRequest<String> urlRequest = ImageLoader.with(this.getActivity()).from(String.class).load(avatarFileUrl);
                    // Skips both memory and disk caches, so each call fetches the URL again.
                    new BitmapRequest<>(urlRequest, urlRequest.inputStreamLoader, urlRequest.fileDescriptorLoader, urlRequest.imageRequestManager).centerCrop().skipMemoryCache().diskCacheStrategy(DiskCacheMode.NONE).dontAnimate().into(new BitmapImageViewTarget(this.avatarView) {
                        @Override
                        protected void showBitmap(final Bitmap resource) {
                            final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ProfileFragment.this.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(30.0f);
                            ProfileFragment.this.avatarView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                    // Returns so that the default drawable below does not overwrite the pending
                    // load.
                    return;
                }
                this.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
