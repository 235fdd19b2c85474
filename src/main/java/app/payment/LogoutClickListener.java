/*
 * Handles taps on the profile screen's logout entry by showing a MessageDialog, and the button the
 * user picks decides between logging out and going to password setup. When ProfileRow reports that
 * a password is set, this object is the dialog's own listener and onConfirm runs the logout.
 * Otherwise an anonymous listener sends confirm to IdentityActivity and cancel to the same logout
 * sequence. That sequence clears the local tables, the avatar file, user data, cookies and WebView
 * storage, broadcasts a client-leave action and restarts at WelcomeActivity. Every Activity
 * reference comes from the owning ProfileFragment at the moment a button is pressed, so the
 * fragment must still be attached then.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.os.Build;

import java.io.File;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Implements both the click listener and the dialog's ConfirmListener, so the same instance can be
 * handed to the password-set dialog as its listener.
 */
final class LogoutClickListener implements View.OnClickListener, MessageDialog.ConfirmListener
{
    /**
     * The Activity is looked up through this fragment when a click or dialog callback runs, not
     * when the listener is built.
     */
    final ProfileFragment fragment;
    
    LogoutClickListener(final ProfileFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCancel2() {
    }
    
    @Override
    public void onClick(final View view) {
        // With a login password set, the dialog only asks for confirmation. Without one, the
        // dialog offers password setup and turns its other button into logout.
        if (ProfileRow.getInstance().getPasswdSet()) {
            final MessageDialog messageDialog = new MessageDialog(this.fragment.getActivity(), R.string.msg_confirm_logout);
            AppUtil.getInstance();
            // Only the button label is set in code here; the message itself comes from a string
            // resource.
            messageDialog.confirmButton.setText("\u78ba\u5b9a\u767b\u51fa");
            // Routes this dialog's confirm to onConfirm below and its cancel to the empty
            // onCancel2.
            messageDialog.listener = this;
            messageDialog.show();
        }
        else {
            final MessageDialog messageDialog2 = new MessageDialog(this.fragment.getActivity(), "\u60a8\u5c1a\u672a\u8a2d\u5b9a\u767b\u5165\u5bc6\u78bc\n\u662f\u5426\u524d\u5f80\u8a2d\u5b9a?");
            messageDialog2.confirmButton.setText("\u8a2d\u5b9a");
            // In this dialog the cancel button is relabelled and becomes the logout action, while
            // confirm opens setup.
            messageDialog2.cancelButton.setText("\u767b\u51fa");
            messageDialog2.listener = new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    final Context context = LogoutClickListener.this.fragment.getActivity();
                    // Confirm keeps the session and opens IdentityActivity so a password can be
                    // set.
                    context.startActivity(new Intent(context, IdentityActivity.class));
                }
                
                @Override
                public void onCancel2() {
                    // Runs the same steps in the same order as the outer onConfirm, so any change
                    // to the logout sequence has to be made in both places.
                    final FragmentActivity activity = LogoutClickListener.this.fragment.getActivity();
                    PiDatabaseHelper.getInstance().clearAllTables();
                    final File avatarFile = ProfileRow.getInstance().getAvatarFile();
                    // The avatar file is deleted only if it exists, so a missing file is skipped
                    // quietly.
                    if (avatarFile.exists()) {
                        avatarFile.delete();
                    }
                    AppUtil.getInstance().clearUserData();
                    final Intent intent = new Intent();
                    intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                    // Sent through LocalBroadcastManager, so only receivers registered with this
                    // process's local manager get the leave action.
                    LocalBroadcastManager.getInstance(LogoutClickListener.this.fragment.getActivity()).sendBroadcast(intent);
                    LogoutClickListener.this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(LogoutClickListener.this.fragment.getActivity().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK together with CLEAR_TASK replaces the whole task with
                    // WelcomeActivity, which drops the back stack holding the profile screen.
                    activity.startActivity(new Intent(LogoutClickListener.this.fragment.getActivity().getApplicationContext(), WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    activity.finish();
                    // The zero resource ids remove the transition animation for the finish that
                    // was just called.
                    activity.overridePendingTransition(0, 0);
                    PaymentVerifier.trackEvent(LogoutClickListener.this.fragment.getActivity(), "DebugGA", "\u624b\u52d5\u767b\u51fa", "\u7121", "\u7121");
                    // On API 21 and newer, cookies are removed directly and then flushed to
                    // storage. Older releases need a CookieSyncManager started around the removal
                    // and synced afterwards so that the deletion persists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    }
                    else {
                        final CookieSyncManager instance = CookieSyncManager.createInstance(LogoutClickListener.this.fragment.getActivity());
                        instance.startSync();
                        final CookieManager instance2 = CookieManager.getInstance();
                        instance2.removeAllCookie();
                        instance2.removeSessionCookie();
                        instance.stopSync();
                        instance.sync();
                    }
                    // Clears WebView web storage, such as localStorage, for all origins.
                    WebStorage.getInstance().deleteAllData();
                }
            };
            messageDialog2.show();
        }
    }
    
    @Override
    public void onConfirm() {
        // Taken once up front because finish is called on this same Activity further down.
        final FragmentActivity activity = this.fragment.getActivity();
        PiDatabaseHelper.getInstance().clearAllTables();
        final File avatarFile = ProfileRow.getInstance().getAvatarFile();
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
        AppUtil.getInstance().clearUserData();
        final Intent intent = new Intent();
        intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
        LocalBroadcastManager.getInstance(this.fragment.getActivity()).sendBroadcast(intent);
        this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(this.fragment.getActivity().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(new Intent(this.fragment.getActivity().getApplicationContext(), WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        activity.overridePendingTransition(0, 0);
        PaymentVerifier.trackEvent(this.fragment.getActivity(), "DebugGA", "\u624b\u52d5\u767b\u51fa", "\u7121", "\u7121");
        // Same API split for cookie clearing as in the no-password path above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else {
            final CookieSyncManager instance = CookieSyncManager.createInstance(this.fragment.getActivity());
            instance.startSync();
            final CookieManager instance2 = CookieManager.getInstance();
            instance2.removeAllCookie();
            instance2.removeSessionCookie();
            instance.stopSync();
            instance.sync();
        }
        WebStorage.getInstance().deleteAllData();
    }
}
