package app.payment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * What a permission request needs before it can run: the permissions, the activity that asks for
 * them (and hosts the answer), the view its snackbars anchor on, the action to run once they are
 * granted, the request code, and one message key per permission, in the same order. Each answer
 * is recorded under the permission's name in the "normal" preferences, so that a permission the
 * user denied is later sent to the app settings.
 */
abstract class PermissionTaskBase {

    String[] permissions;
    Activity activity;
    Activity host;
    View anchorView;
    Task2 action;
    int requestCode;
    String[] messageKeys;

    public final void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
        this.host = activity;
    }

    public final void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public final void setAction(Task2 action) {
        this.action = action;
    }

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final void setMessageKeys(String[] messageKeys) {
        this.messageKeys = messageKeys;
    }

    final boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Before Android 6 every permission is granted at install, without a prompt.
     */
    final boolean isGrantedWithoutPrompt() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    final void recordResults(int[] grantResults) {
        AppUtil.NormalPrefs prefs = AppUtil.getInstance().new NormalPrefs();
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            prefs.putInt(permissions[i], grantResults[i]);
            if (messageKeys != null && i < messageKeys.length) {
                Answers.getInstance().logCustom(new CustomEvent("Permission result")
                        .putCustomAttribute(messageKeys[i], grantResults[i]));
            }
        }
    }
}
