package app.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.google.firebase.provider.FirebaseInitProvider;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Runs the app as a person would under Robolectric: started from the launcher against the
 * stand-in server, with the main looper turning while requests and queued work finish in the
 * background. Tests and the README's start (AppStart) share it; they run with JobSchedulerStandIn.
 */
public final class AppRunner {
    /** How long a step may take before a test gives up on it. */
    public static final long TIMEOUT_MS = 20000;

    private AppRunner() {
    }

    /**
     * A new install talking to a new stand-in server: what an earlier run left in the app's
     * singletons is dropped, Firebase starts as its provider starts it on a device, and the
     * server learns this device's key.
     */
    public static PiServer startServer() throws Exception {
        WorkQueue.release();
        for (Object[] singleton : new Object[][]{{ProfileRow.class, "sInstance"}, {BalanceRow.class, "sInstance"},
                {PiDatabaseHelper.class, "instance"}, {TempProductStore.class, "instance"},
                {android.support.v4.content.LocalBroadcastManager.class, "mInstance"}}) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ORMLite keeps the database helper it handed out, on the earlier test's database.
        Field helper = com.j256.ormlite.android.apptools.OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        // The process start's content provider from the manifest, which Robolectric does not run.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        PiServer server = new PiServer().start();
        server.state.deviceKey = DeviceUtil.getDeviceId();
        return server;
    }

    /**
     * An account set up as far as the code lets one be set up outside its sign-up screens: the
     * server holds a fully set-up user with this balance, and the app holds what LoginActivity
     * writes after signing such a user in (state "S1", the user's key, the profile's id and phone)
     * and what ManualGuideActivity writes once its guide was seen.
     */
    public static ServerState.User signIn(PiServer server, String phone, String password, long balance) {
        ServerState.User user = new ServerState.User();
        synchronized (server.state) {
            user.id = server.state.newId();
            user.phone = phone;
            user.password = password;
            user.status = "1";
            user.secretKey = "key" + user.id;
            user.balance = balance;
            server.state.users.put(user.id, user);
        }
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        prefs.putString2("S0", "S1");
        prefs.putString2("D3", user.secretKey);
        prefs.save();
        ProfileRow profile = ProfileRow.getInstance();
        profile.setId(user.id);
        profile.setMobilePhone(phone);
        profile.save();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("manual", Context.MODE_PRIVATE).edit().putBoolean("firstLogin", false).commit();
        return user;
    }

    /** The launcher's start: the activity of the manifest's MAIN/LAUNCHER intent, with that intent. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * From here on a screen is started as the system starts it: one that the manifest does not
     * declare, or an outside intent that no app answers, throws ActivityNotFoundException.
     */
    public static void strictStarts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        otherApp(app.getPackageManager().getPermissionControllerPackageName(), "android.content.pm.action.REQUEST_PERMISSIONS");
        otherApp("com.android.intentresolver", Intent.ACTION_CHOOSER);
    }

    /** Another app of the device (the system's permission request, its chooser) that answers an action. */
    private static void otherApp(String packageName, String action) {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        if (manager.resolveActivity(new Intent(action).setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return;
        }
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(manager);
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Starts the activity an intent names, as the system does. */
    public static Activity start(Intent intent) throws Exception {
        strictStarts();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen rebuilt as the system rebuilds it after a rotation: its state saved, the old
     * instance destroyed and a new one created from that state, which it returns.
     */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /**
     * The person answers the phone permission: confirms the app's dialog asking for it, and
     * allows or refuses it in the system's request that follows (which Robolectric records as a
     * started activity).
     */
    public static void answerPhonePermission(Activity activity, boolean allow) {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        shadowOf(activity).getNextStartedActivity();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (allow) {
            grant(asked);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The phone permission as a start after the first finds it: allowed. */
    public static void grantPhonePermission() {
        grant(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The person allows these permissions. A device grants only what the manifest asks for, so
     * each must be declared there.
     */
    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> declared;
        try {
            declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        for (String permission : permissions) {
            assertTrue(permission + " is not in the manifest", declared.contains(permission));
        }
        shadowOf(app).grantPermissions(permissions);
    }

    /** Turns the main looper until the condition holds; false when the time ran out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next screen that an activity starts, waiting for the background work that leads to it. */
    public static Intent nextStartedActivity(Activity from) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, TIMEOUT_MS);
        return next[0];
    }

    /** The texts that a screen shows, top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
