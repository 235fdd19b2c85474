/*
 * Serves as the common base for the app's payment screens. Each screen owns one progress dialog,
 * one error dialog and one update dialog, and the many show/hide aliases funnel into onFinish,
 * showErrorDialog and the two update-dialog builders, so a new dialog of each kind replaces the
 * old one. onCreate registers an ActionReceiver with LocalBroadcastManager, and onDestroy
 * unregisters it; broadcasts in between can close the screen, restart after logout, or raise
 * update and connectivity dialogs. onResume reads the stored "S0" value and sends the user to
 * WelcomeActivity when it is not an accepted state. checkProfile and routeByProfile walk a user
 * with an incomplete profile to the screen for the first missing item.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public abstract class BaseActivity2 extends AppCompatActivity implements StatusCallback {

    /**
     * At most one snackbar is kept; onSnackbar dismisses the old one before holding a new one.
     */
    private Snackbar snackbar;
    /**
     * Null whenever no progress dialog is open; onFinish runs before every show, so two progress
     * dialogs never stack.
     */
    protected ProgressDialog progressDialog;
    /**
     * Every path that builds an error dialog first calls dismissErrorDialog, so a new one replaces
     * the old one instead of stacking on it.
     */
    protected ConfirmDialog errorDialog;
    private ActionReceiver actionReceiver;
    /**
     * True from onResume until onPause, and set back to false when onResume sends the user away;
     * isVisible returns it and ActionReceiver reads it on logout.
     */
    protected boolean         resumed            = false;
    protected int             themeResId         = R.string.screen_default;
    /**
     * The screen's name (a string resource) that a screen sets before super.onCreate; onCreate
     * reports the screen under it. 0: the screen reports itself.
     */
    protected int             DAMAGE_SCORE       = 0;
    /**
     * Shared by the force and the recommend dialog, so showing either one closes the other; its
     * dismiss listener sets it back to null.
     */
    protected MessageDialog   forceUpdateDialog;
    /**
     * A Volley error handler that a request can be given. It does nothing once the screen is
     * finishing; otherwise it closes the progress dialog and replaces any error dialog with the
     * connection-failed message.
     */
    protected Response.ErrorListener errorListener  = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(final VolleyError error) {
            final BaseActivity2 activity = BaseActivity2.this;
            if (!activity.isFinishing()) {
                activity.onFinish();
                activity.dismissErrorDialog();
                activity.errorDialog = new ConfirmDialog(activity, R.string.err_connection_failed);
                activity.errorDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DAMAGE_SCORE != 0) {
            PaymentVerifier.trackScreen(this, DAMAGE_SCORE);
        }

        // The null check keeps one receiver per activity, and it stays registered until onDestroy.
        // Only five of the eight actions have their own branch in ActionReceiver.onReceive.
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_FORCED_UPDATED");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_RECOMMAND_UPDATED");
            filter.addAction("network_no_connection");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LOGOUT");
            filter.addAction("tw.com.quavazo.android.pi.setting.ProfileSettingActivity.avatar_updated");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_AVATAR_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        }

        // The URL case is checked first, so when both are set the force-update dialog is the one
        // shown.
        if (PendingContent.isUrlSet()) {
            showForceUpdateDialog(PendingContent.getUrl());
        } else if (PendingContent.isHtmlSet()) {
            showRecommendUpdateDialog(PendingContent.getHtml());
        }
    }

    /**
     * Subclasses override this. onResume skips its "S1"/"SD"/"SA" check for page types 4 and 5,
     * while the default 0 gets the check.
     */
    protected int getPageType() {
        return 0;
    }

    /**
     * Keeps the given snackbar so a later call can dismiss it: the current one is dismissed if
     * shown and dropped, and a null bar only clears it.
     */
    public final void onSnackbar(final Snackbar bar) {
        if (snackbar != null) {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }

        if (bar != null) {
            snackbar = bar;
        }
    }

    /**
     * The progress, error and update dialogs are closed and the receiver unregistered before
     * super.onDestroy, so no later broadcast reaches this finished activity.
     */
    @Override
    protected void onDestroy() {
        if (errorDialog != null) {
            boolean isShowing = errorDialog.dialog != null ? errorDialog.dialog.isShowing() : false;
            if (isShowing) {
                dismissErrorDialog();
            }
        }
        errorDialog = null;
        onFinish();

        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            forceUpdateDialog.dismiss();
        }
        forceUpdateDialog = null;

        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Dismisses only when the inner dialog is showing, but the reference is cleared in every case
     * so the next error dialog starts fresh.
     */
    protected final void dismissErrorDialog() {
        if (errorDialog != null) {
            boolean isShowing = errorDialog.dialog != null ? errorDialog.dialog.isShowing() : false;
            if (isShowing) {
                errorDialog.dialog.dismiss();
                errorDialog.dialog = null;
            }
        }
        errorDialog = null;
    }

    @Override
    public void onFinish() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Closes any earlier progress dialog first; when the activity is finishing nothing is shown
     * and progressDialog stays null. The dialog is not cancelable, so only onFinish or one of its
     * aliases closes it.
     */
    @Override
    public void showProgress() {
        onFinish();

        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "讀取中", "請稍候");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Null or empty texts fall back to the defaults: onResult(null, "Saving") shows the title
     * "讀取中" with the message "Saving". Otherwise it behaves as showProgress does.
     */
    @Override
    public final void onResult(final String title, final String message) {
        onFinish();

        String progressTitle   = TextUtils.isEmpty(title)   ? "讀取中" : title;
        String progressMessage = TextUtils.isEmpty(message) ? "請稍候" : message;
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, progressTitle, progressMessage);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The same progress dialog as showProgress.
     */
    public void showLoading() {
        showProgress();
    }

    /**
     * Closes the progress dialog, as onFinish does.
     */
    public void hideLoading() {
        onFinish();
    }

    /**
     * Closes the progress dialog, as onFinish does.
     */
    public void dismissProgress() {
        onFinish();
    }

    /**
     * Another alias for onFinish.
     */
    public void hideProgress() {
        onFinish();
    }

    /**
     * Shows the message in the error dialog.
     */
    public void showMessage(final String message) {
        showErrorDialog(message);
    }

    /**
     * Resolves the string resource with getString, then shows it through showErrorDialog.
     */
    public void showMessage(final int messageResId) {
        showErrorDialog(getString(messageResId));
    }

    /**
     * The progress dialog with the caller's title and message, as onResult shows it.
     */
    public final void showProgress(final String title, final String message) {
        onResult(title, message);
    }

    public void showErrorMessage(final String message) {
        showErrorDialog(message);
    }

    /**
     * Alias for showProgress.
     */
    public void showProgressDialog() {
        showProgress();
    }

    /**
     * Alias for onFinish.
     */
    public void dismissProgressDialog() {
        onFinish();
    }

    public void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces any current error dialog; unlike errorListener, it shows even when the activity is
     * finishing.
     */
    public void showErrorDialog(final String message) {
        dismissErrorDialog();
        errorDialog = new ConfirmDialog(this, message);
        errorDialog.show();
    }

    @Override
    public final void showConnectionError() {
        dismissErrorDialog();

        errorDialog = new ConfirmDialog(this, R.string.err_connection_failed);
        errorDialog.show();
    }

    /**
     * The cancel button and content layout are hidden. Both the confirm and the cancel callback
     * broadcast BCAST_CLIENT_LEAVE, so either choice finishes every BaseActivity2 whose receiver
     * is still registered.
     */
    protected final void showForceUpdateDialog(final String content) {
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            forceUpdateDialog.dismiss();
        }
        forceUpdateDialog = null;

        final BaseActivity2 activity = this;
        forceUpdateDialog = new MessageDialog(this, content);
        forceUpdateDialog.cancelButton.setVisibility(View.GONE);
        forceUpdateDialog.contentLayout.setVisibility(View.GONE);
        // The identity check stops the dismissal of an older dialog from clearing a newer one that
        // has already taken the field.
        forceUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialog) {
                if (forceUpdateDialog == dialog) {
                    forceUpdateDialog = null;
                }
            }
        });
        forceUpdateDialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                final String appPackageName = activity.getPackageName();
                // The store app is tried first through the market URI built from this package
                // name; if no activity handles it, ActivityNotFoundException switches to the web
                // page of the same listing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));           // Play Store 打开应用
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));    // Google Play 网页版
                }
                // Sent after the store is opened, so the app's screens finish while the store is
                // in front.
                Intent notify = new Intent();
                notify.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(notify);
            }

            @Override
            public final void onCancel2() {
                Intent notify = new Intent();
                notify.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(notify);
            }};
        forceUpdateDialog.show();

        // Runs on every call, whether the content came from PendingContent in onCreate or from a
        // broadcast.
        PendingContent.init();
    }

    /**
     * Uses the same replacement and store logic as showForceUpdateDialog, but the cancel button
     * and content layout stay visible. Confirm sends no leave broadcast and cancel does nothing,
     * so the user may keep using the app.
     */
    protected final void showRecommendUpdateDialog(final String content) {
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            forceUpdateDialog.dismiss();
        }
        forceUpdateDialog = null;

        final BaseActivity2 activity = this;
        forceUpdateDialog = new MessageDialog(this, content);
        forceUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialog) {
                if (forceUpdateDialog == dialog) {
                    forceUpdateDialog = null;
                }
            }
        });
        forceUpdateDialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                final String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));           // Play Store 打开应用
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));    // Google Play 网页版
                }
            }

            @Override
            public final void onCancel2() {}
        };
        forceUpdateDialog.show();

        PendingContent.init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * The "S0" check runs on every resume, before the page-type check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // The default "SH" means an absent "S0" value is handled the same as "SH".
        String s1 = AppUtil.getInstance().new EncryptedPrefs().getString("S0", "SH");
        // For "SH" the screen opens WelcomeActivity with no animation, and System.exit(0) then
        // ends the process, so nothing after it runs.
        if ("SH".equals(s1)) {
            final Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            System.exit(0);

            resumed = false;
        }

        // Page types 4 and 5 skip this check. On any other page, a value other than "S1", "SD" or
        // "SA" starts WelcomeActivity and finishes the screen. For example, "S2" on page type 0
        // leaves, while on page type 4 it stays.
        if (getPageType() != 4 && getPageType() != 5) {
            if (!"S1".equals(s1) && !"SD".equals(s1) && !"SA".equals(s1)) {
                final Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();

                resumed = false;
            }
        }

        System.gc();
    }

    /**
     * A profile is complete when the real name and ID number are non-empty and a pay password
     * exists; then "P17" is stored as "TRUE". Otherwise the flags decide. With "P19" and "P20"
     * both "FALSE" (their defaults), "P20" is set and the fill-in dialog is shown. With "P19"
     * "FALSE" and "P20" "TRUE", nothing happens. With "P19" not "FALSE", the user is routed
     * straight away. A null profile does nothing, and any exception is reported rather than
     * thrown.
     */
    public final void checkProfile() {
        try {
            ProfileRow profile = ProfileRow.getInstance();
            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            if (profile != null) {
                if (profile.getRealname() != null && !profile.getRealname().equals("")
                && profile.getIdno() != null && !profile.getIdno().equals("")
                && profile.isHavePayPassward()) {
                    prefs = AppUtil.getInstance().new EncryptedPrefs();
                    prefs.putString2("P17", "TRUE");
                    if (prefs.editor != null) {
                        prefs.editor.apply();
                    }
                }
                else {
                    String s2 = prefs.getString("P19", "FALSE");
                    if (s2.equals("FALSE")) {
                        String s3 = prefs.getString("P20", "FALSE");
                        if (s3.equals("FALSE")) {
                            prefs = AppUtil.getInstance().new EncryptedPrefs();
                            // "P20" is written before the dialog shows, so a later call does not
                            // show it again even if this one is never confirmed.
                            prefs.putString2("P20", "TRUE");
                            if (prefs.editor != null) {
                                prefs.editor.apply();
                            }

                            BaseActivity2 activity = this;

                            final StringBuilder builder = new StringBuilder();
                            builder.append("您的會員資料缺少重要資訊，");
                            builder.append("請依照畫面指示補齊相關資料，");
                            builder.append("以避免交易發生錯誤或是無法獲得回饋，");
                            builder.append("填寫完成即可繼續使用 Pi 拍錢包，");
                            builder.append("謝謝您！");
                            MessageDialog dialog = new MessageDialog(
                                    getActivity(),
                                    builder.toString(),
                                    "請填寫完整會員資料"
                            );
                            // Hiding cancel and content leaves only the "開始填寫" button.
                            dialog.cancelButton.setVisibility(View.GONE);
                            dialog.contentLayout.setVisibility(View.GONE);
                            dialog.confirmButton.setText("開始填寫");
                            dialog.listener = new MessageDialog.ConfirmListener() {
                                @Override
                                public final void onConfirm() {
                                    AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                                    // Setting "P19" here makes later checkProfile calls route
                                    // directly instead of reaching the dialog branch.
                                    prefs.putString2("P19", "TRUE");
                                    if (prefs.editor != null) {
                                        prefs.editor.apply();
                                    }

                                    activity.routeByProfile(profile);
                                }
                                @Override
                                public final void onCancel2() {}
                            };
                            dialog.show();
                        }
                    } else {
                        routeByProfile(profile);
                    }
                }
            }
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Acts on the first match, in this order. An empty real name opens SetNameActivity. An empty
     * ID number with auth-cert status "N" opens PasswordVerifyActivity2 if a login password is
     * set, or else a dialog leading to ForgotPasswordActivity. A missing pay password opens
     * PaymentCodeActivity2. With all present, "P17" becomes "TRUE". An empty ID number with any
     * other status falls through to the pay-password check. Exceptions, such as from a null
     * status, are reported.
     */
    private void routeByProfile(ProfileRow profile) {
        try
        {
            Intent intent = new Intent();
            if (profile.getRealname() == null || profile.getRealname().equals("")) {
                intent.setClass(getActivity(), SetNameActivity.class);
                getActivity().startActivity(intent);
            } else if ((profile.getIdno() == null || profile.getIdno().equals("")) && profile.getAuthCertStatus().equals("N")) {
                if (profile.getPasswdSet()) {
                    intent = new Intent(getActivity(), PasswordVerifyActivity2.class);
                    getActivity().startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                } else {
                    BaseActivity2 activity = this;
                    MessageDialog dialog = new MessageDialog(
                            getActivity(),
                            R.string.err_no_lead_to_session
                    );
                    dialog.confirmButton.setText("設定登入密碼");
                    dialog.cancelButton.setText("取消");
                    dialog.listener = new MessageDialog.ConfirmListener() {
                        @Override
                        public final void onConfirm() {
                            Intent intent = new Intent(activity.getActivity(), ForgotPasswordActivity.class);
                            activity.getActivity().startActivity(intent);
                            activity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                        }
                        @Override
                        public final void onCancel2() {}
                    };
                    dialog.show();
                }
            } else if (!profile.isHavePayPassward()) {
                intent = new Intent(getActivity(), PaymentCodeActivity2.class);
                intent.putExtra("payment_code", "");
                getActivity().startActivity(intent);
            } else {
                AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                prefs.putString2("P17", "TRUE");
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }
            }
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Returns resumed, which is true only between onResume and onPause.
     */
    public final boolean isVisible() {
        return resumed;
    }

    /**
     * Starting and finishing screens go through this hook rather than using this directly.
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Created once in onCreate and bound to this activity, so each registered BaseActivity2
     * receives every broadcast through its own copy.
     */
    public final class ActionReceiver extends BroadcastReceiver {
        private BaseActivity2 activity;

        public ActionReceiver() {
            activity = BaseActivity2.this;
        }
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Every registered screen finishes on logout, but only a resumed one calls
            // AccountService.startRestart.
            if ("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LOGOUT".equals(intent.getAction())) {
                if (activity.resumed) {
                    AccountService.startRestart(activity.getActivity());
                }
                activity.getActivity().overridePendingTransition(0, 0);
                activity.finish();

            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE".equals(intent.getAction())) {
                activity.getActivity().overridePendingTransition(0, 0);
                activity.getActivity().finish();

            } else if ("network_no_connection".equals(intent.getAction())) {
                // This dialog is not kept in errorDialog, so dismissErrorDialog and onDestroy do
                // not close it, and it shows whether or not the screen is resumed.
                new ConfirmDialog(activity, R.string.err_no_connectivity).show();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_FORCED_UPDATED".equals(intent.getAction())) {
                // The dialog text comes from the "content" extra.
                activity.showForceUpdateDialog(intent.getStringExtra("content"));
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_RECOMMAND_UPDATED".equals(intent.getAction())) {
                activity.showRecommendUpdateDialog(intent.getStringExtra("content"));
            } else {
                // The avatar, profile-avatar and balance actions are registered but reach this
                // branch, which only reads the action.
                intent.getAction();
            }
        }
    }
}
