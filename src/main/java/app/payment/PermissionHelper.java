/*
 * Static helpers for runtime permissions and the settings screens that go with them: checking and
 * requesting grants, deciding whether to show a rationale, and opening the app-details or
 * write-settings pages. makeSnackbar builds, styles and shows a snackbar, and showSnackbar hands
 * one to the activity when the activity implements SnackbarCallback.
 */
package app.payment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.quavazo.android.pi.R;

public final class PermissionHelper {
    static {
        String[] locationPermissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    public static void showSnackbar(Activity activity, Snackbar snack) {
        // Does nothing unless the activity implements SnackbarCallback.
        if (activity instanceof SnackbarCallback) {
            ((SnackbarCallback)activity).onSnackbar(snack);
        }
    }

    public static void openWriteSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI points the settings screen at this app.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The result comes back to the activity's onActivityResult with request code 341.
        activity.startActivityForResult(intent, 341);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        // A short toast is shown right after the settings screen is launched.
        Toast.makeText(activity, "前往應用程式設定", Toast.LENGTH_SHORT).show();
    }

    public static Snackbar makeSnackbar(@NonNull View view, @StringRes int resId, int duration, int actionResId, View.OnClickListener onClickListener) {
        // Below API 23 no snackbar is made and null is returned, so callers must check the result
        // before using it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Snackbar snack = Snackbar.make(view, resId, duration);
        View snackView = snack.getView();
        ((TextView) snackView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        Button button = (Button) snackView.findViewById(R.id.snackbar_action);
        if (button != null) {
            button.setTextColor(Color.YELLOW);
        }
        // The action is attached only when a listener is given; otherwise actionResId is ignored.
        if (onClickListener != null) {
            snack = snack.setAction(actionResId, onClickListener);
        }
        // The snackbar is already showing when it is returned.
        snack.show();
        return snack;
    }

    public static boolean hasLocationPermissions(@NonNull Activity activity) {
        // True only when both coarse and fine location are granted.
        return (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... strArr) {
        // The varargs array is passed on as the permission list, and the results arrive in the
        // activity's onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, strArr, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // A null activity returns false instead of being passed to ActivityCompat.
        if (activity == null) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
