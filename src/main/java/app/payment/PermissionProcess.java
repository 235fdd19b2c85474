/*
 * Runs an action only once its runtime permissions are held, guiding the user with snackbars when
 * they are not. Callers fill the fields through Builder, which rejects an incomplete setup, then
 * call a run method. When permissions are missing, requestPermission shows a rationale, a settings
 * link, or issues the system request. The activity must pass the answer to
 * onRequestPermissionsResult, which runs the action or shows the denied message.
 * showGrantedMessage carries the choice of the last run call into that callback.
 */
package app.payment;

import android.content.pm.PackageManager;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import tw.com.quavazo.android.pi.exceptions.PermissionProcessException;

public final class PermissionProcess extends PermissionTaskBase implements View.OnClickListener {

	@StringRes   public int rationaleMessageRes,
							deniedMessageRes,
							settingsMessageRes,
							requestMessageRes,
							grantedMessageRes;

	@StringRes private int rationaleActionRes = R.string.ok,
							settingsActionRes = R.string.action_settings;

	private boolean showGrantedMessage         = true;

	/**
	 * True as soon as any one permission needs an explanation according to PermissionHelper.
	 */
	private boolean shouldShowRationale() {
		for (String permission : permissions) {
			if (PermissionHelper.shouldShowRationale(activity, permission))
				return true;
		}
		return false;
	}

	/**
	 * The flag is set before the check because onRequestPermissionsResult reads it later to decide
	 * on the granted snackbar.
	 */
	public final void runIfGranted() {
		showGrantedMessage = true;
		if (!hasAllPermissions())
			requestPermission();
		else if (action != null) {
			if (showGrantedMessage && grantedMessageRes != 0)
				PermissionHelper.makeSnackbar(anchorView, grantedMessageRes, Snackbar.LENGTH_SHORT, 0, null);
			action.run();
		}
	}

	/**
	 * Same flow as runIfGranted but clears the flag, so neither this call nor a later permission
	 * result shows the granted snackbar.
	 */
	public final void runIfGrantedSilently() {
		showGrantedMessage = false;
		if (!hasAllPermissions())
			requestPermission();
		else if (action != null) {
			if (showGrantedMessage && grantedMessageRes != 0)
				PermissionHelper.makeSnackbar(anchorView, grantedMessageRes, Snackbar.LENGTH_SHORT, 0, null);
			action.run();
		}
	}

	/**
	 * When neither isGrantedWithoutPrompt nor hasAllPermissions holds, it returns without asking
	 * for anything.
	 */
	public final void runWhenReady() {
		showGrantedMessage = false;
		if (isGrantedWithoutPrompt())
			runIfGrantedSilently();
		else if (hasAllPermissions() && action != null) {
			if (showGrantedMessage && grantedMessageRes != 0)
				PermissionHelper.makeSnackbar(anchorView, grantedMessageRes, Snackbar.LENGTH_SHORT, 0, null);
			action.run();
		}
	}

	public final void onRequestPermissionsResult(int[] grantResults) {
		recordResults(grantResults);
		// Every entry must be PERMISSION_GRANTED; an empty array leaves granted true, so the
		// action runs.
		boolean granted = true;
		for (int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		if (!granted)
			PermissionHelper.makeSnackbar(anchorView, deniedMessageRes, Snackbar.LENGTH_SHORT, 0, null);
		else if (action != null) {
			if (showGrantedMessage && grantedMessageRes != 0)
				PermissionHelper.makeSnackbar(anchorView, grantedMessageRes, Snackbar.LENGTH_SHORT, 0, null);
			action.run();
		}
	}

	/**
	 * Reports the first missing setting in the same order build checks them; for example, a null
	 * anchorView with permissions set gives 2, and -1 means complete.
	 */
	public final int getSetupErrorCode() {
		if (permissions == null)		return 1;
		if (anchorView == null)			return 2;
		if (host == null)				return 3;
		if (activity == null)			return 4;
		if (action == null)				return 5;
		if (requestCode == 0)			return 6;
		if (rationaleMessageRes == 0)	return 7;
		if (settingsMessageRes == 0)	return 8;
		if (requestMessageRes == 0)		return 9;
		if (deniedMessageRes == 0)		return 10;
		return -1;
	}

	private void requestPermission() {

		AppUtil.NormalPrefs prefs = AppUtil.getInstance().new NormalPrefs();

		// Explain first if needed, point to the app settings if asking again is blocked, else ask directly
		if (shouldShowRationale()) {
			// The rationale button's listener is this object, so tapping it reaches onClick, which
			// issues the request.
			Snackbar snackbar = PermissionHelper.makeSnackbar(anchorView, rationaleMessageRes, Snackbar.LENGTH_INDEFINITE, rationaleActionRes, this);
			PermissionHelper.showSnackbar(activity, snackbar);
		}
		else if (hasPermanentlyDenied()) {
			Snackbar snackbar = PermissionHelper.makeSnackbar(anchorView, settingsMessageRes, Snackbar.LENGTH_INDEFINITE, settingsActionRes, new View.OnClickListener() {
				@Override public void onClick(View v) {
					PermissionHelper.openAppSettings(activity);
				}
			});
			PermissionHelper.showSnackbar(activity, snackbar);
		}
		else {
			PermissionHelper.makeSnackbar(anchorView, requestMessageRes, Snackbar.LENGTH_SHORT, 0, null);
			PermissionHelper.requestPermissions(activity, requestCode, permissions);
		}
	}

	private boolean hasPermanentlyDenied() {

		AppUtil.NormalPrefs prefs = AppUtil.getInstance().new NormalPrefs();

		boolean flag = false;
		for (String permission : permissions) {
			// Looks up a stored result keyed by permission name; the default -2 differs from
			// PERMISSION_DENIED (-1), so a permission with nothing stored is not counted as
			// denied.
			if (prefs.prefs.getInt(permission, -2) == PackageManager.PERMISSION_DENIED) {
				flag = true;
				break;
			}
		}
		return flag;
	}


	@Override
	public final void onClick(View v) {
		PermissionHelper.requestPermissions(activity, requestCode, permissions);
	}

	/**
	 * Callers set fields on process directly, then call build, which logs getSetupErrorCode to
	 * Answers as a custom event before throwing PermissionProcessException.
	 */
	public static final class Builder {
		public PermissionProcess process = new PermissionProcess();

		public final PermissionProcess build() {
			if (process.permissions == null       || process.anchorView == null
					|| process.host == null       || process.activity == null
					|| process.action == null     || process.requestCode == 0
					|| process.rationaleMessageRes == 0 || process.settingsMessageRes == 0
					|| process.requestMessageRes == 0   || process.deniedMessageRes == 0) {
				Answers.getInstance().logCustom(new CustomEvent("PermissionProcess set error").putCustomAttribute("error code", process.getSetupErrorCode()));
				throw new PermissionProcessException("set process not complete!!");
			}
			return process;
		}
	}
}
