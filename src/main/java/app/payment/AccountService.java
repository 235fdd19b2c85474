/*
 * Runs account chores on a background queue: logout, token refresh, app version check and
 * restarting into the welcome screen. The static start methods wrap each request in an Intent with
 * a private action and enqueue it under one job ID, and onHandleWork then dispatches on that
 * action. Token refresh and online version checks only queue network requests, and the listener
 * classes handle the replies later. The update decision runs showForcedUpdate first and
 * showRecommendedUpdate only when no forced update was announced. Both announce results by local
 * broadcast, and several steps read or write the same encrypted preference keys.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

/**
 * An {@link JobIntentService} subclass handling queued logout, token refresh,
 * version check and restart requests.
 */
public class AccountService extends JobIntentService {
    // Broadcast actions.
    public static final String ACTION_BCAST_CLIENT_LOGOUT = "tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LOGOUT";
    /**
     * Receivers get the update text in a content extra; the recommended action is sent only on
     * every gap-th check of one version.
     */
    public static final String ACTION_BCAST_CLIENT_FORCED_UPDATED = "tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_FORCED_UPDATED";
    public static final String ACTION_BCAST_CLIENT_RECOMMAND_UPDATED = "tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_RECOMMAND_UPDATED";

    /**
     * These private actions are matched only in onHandleWork; an intent with any other or null
     * action does nothing.
     */
    private static final String ACTION_REFRESH_TOKEN = "tw.com.quavazo.android.pi.services.action.ACTION_REFRESH_TOKEN";
    private static final String ACTION_CHECK_VERSION = "tw.com.quavazo.android.pi.services.action.ACTION_CHECK_VERSION";
    private static final String ACTION_LOGOUT = "tw.com.quavazo.android.pi.services.action.ACTION_LOGOUT";
    private static final String ACTION_RESTART = "tw.com.quavazo.android.pi.services.action.ACTION_RESTART";
    private static final String ACTION_RESTART_WITH_SDK = "tw.com.quavazo.android.pi.services.action.ACTION_RESTART_WITH_SDK";

    private static final String EXTRA_MESSAGE = "message";

    /**
     * Every enqueueWork call here shares this ID, since JobIntentService needs one fixed ID per
     * service class, so queued actions are handled one at a time.
     */
    private static final int OWN_JOB_ID = 1006;

    /**
     * The public no-argument constructor lets the system create the service.
     */
    public AccountService() {
    }

    /**
     * The message becomes the notification text, but only if the logout actually clears data.
     */
    public static void startLogout(Context context, String message) {
        Intent intent = new Intent(context, AccountService.class);
        intent.setAction(ACTION_LOGOUT);
        intent.putExtra(EXTRA_MESSAGE, message);
        enqueueWork(context, AccountService.class, OWN_JOB_ID, intent);
    }

    /**
     * Queues a token refresh. The reply is handled by UserTokenResponseListener and
     * UserTokenErrorListener.
     */
    public static void startRefreshToken(Context context) {
        Intent intent = new Intent(context, AccountService.class);
        intent.setAction(ACTION_REFRESH_TOKEN);
        enqueueWork(context, AccountService.class, OWN_JOB_ID, intent);
    }

    public static void startCheckVersion(Context context) {
        Intent intent = new Intent(context, AccountService.class);
        intent.setAction(ACTION_CHECK_VERSION);
        enqueueWork(context, AccountService.class, OWN_JOB_ID, intent);
    }

    public static void startRestart(Context context) {
        Intent intent = new Intent(context, AccountService.class);
        intent.setAction(ACTION_RESTART);
        enqueueWork(context, AccountService.class, OWN_JOB_ID, intent);
    }

    /**
     * The request info travels under the third_way_info key and is forwarded as it is to
     * WelcomeActivity.
     */
    public static void startRestartWithSdk(Context context, TransacationRequestInfo transacationRequestInfo) {
        Intent intent = new Intent(context, AccountService.class);
        intent.setAction(ACTION_RESTART_WITH_SDK);
        intent.putExtra("third_way_info", transacationRequestInfo);
        enqueueWork(context, AccountService.class, OWN_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // This runs on the JobIntentService worker thread, so the disk work below stays off the
        // main thread.
        final String action = intent.getAction();
        if (ACTION_LOGOUT.equals(action)) {
            final String message = intent.getStringExtra(EXTRA_MESSAGE);

            // Check the user status.
            final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
            // S0 falls back to SI, so when S0 was never stored the test below fails and logout
            // does nothing at all; only a different stored value lets clearing go ahead.
            final String isPiStatusReadOnly = encryptor.getString("S0", "SI");
            if (!isPiStatusReadOnly.equals("SI")) {
                // Clear user data.
                AppUtil.getInstance().clearUserData();

                // Clear database.
                PiDatabaseHelper.getInstance().clearAllTables();

                // Clear profile.
                File file = ProfileRow.getInstance().getAvatarFile();
                if (file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }

                // Send logout broadcast.
                final Intent bcastIntent = new Intent();
                // The broadcast goes out after user data, tables and avatar are cleared, so
                // receivers already see the emptied state.
                bcastIntent.setAction(ACTION_BCAST_CLIENT_LOGOUT);
                LocalBroadcastManager.getInstance(this).sendBroadcast(bcastIntent);

                // Show notifications.
                PushIntentService.showNotification(this, message);

                // Logs a tracking event for the completed logout.
                PaymentVerifier.trackEvent(this, "DebugGA", "執行登出", "無", "無");
            }
        } else if (ACTION_REFRESH_TOKEN.equals(action)) {
            try {
                JSONObject jrequest = new JSONObject();
                final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                // The value stored under C3 is sent as token; the call returns at once, and
                // UserTokenResponseListener later replaces C3 with the returned token.
                jrequest.put("token", encryptor.getString("C3", ""));
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-token"), jrequest, new UserTokenResponseListener(this), new UserTokenErrorListener(this));
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                // Set-up failures are only reported, and no refresh is retried.
                AppUtil.reportException(e);
            }
        } else if (ACTION_CHECK_VERSION.equals(action)) {
            try {
                // When isNetworkAvailable returns false, the decision uses update values stored
                // earlier instead of a server reply.
                if (!AppUtil.getInstance().isNetworkAvailable()) {
                    final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();

                    String forcedUpdateVersion = encryptor.getString("C8", "");
                    String forcedUpdateContent = encryptor.getString("C9", "");
                    String recommandUpdateVersion = encryptor.getString("C4", "");
                    String recommandUpdateContent = encryptor.getString("C5", "");
                    String recommandUpdateAlert = encryptor.getString("C6", "");

                    // A forced update suppresses the recommended one for the same check.
                    boolean isForecdUpdate = showForcedUpdate(forcedUpdateVersion, forcedUpdateContent);
                    if (!isForecdUpdate) {
                        showRecommendedUpdate(recommandUpdateVersion, recommandUpdateContent, recommandUpdateAlert);
                    }

                } else {
                    JSONObject jrequest = new JSONObject();
                    // The body holds only an empty placeholder field, so the request still carries
                    // a JSON object.
                    jrequest.put("fake_input", "");

                    Request<JSONObject> request = new JsonObjectRequest(AppUtil.getApiUrl("/api/auth/mobile-version/check2/android"), jrequest, new VersionCheckResponseListener(this), new VersionCheckErrorListener(this));

                    // Timeout is ApiRequest2.defaultTimeout seconds in milliseconds (10 would
                    // become 10000), with zero retries and backoff multiplier 1, so a slow server
                    // yields one error callback.
                    request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(ApiRequest2.defaultTimeout), 0, 1));

                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception e) {
                // This also catches a NumberFormatException or ArithmeticException raised by the
                // gap handling in showRecommendedUpdate.
                AppUtil.reportException(e);
            }
        } else if (ACTION_RESTART.equals(action)) {
            // Welcome.
            final Intent intent_welcome = new Intent(this, WelcomeActivity.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // drops the existing back stack so WelcomeActivity becomes the only screen.
            intent_welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent_welcome);
        } else if (ACTION_RESTART_WITH_SDK.equals(action)) {
            final TransacationRequestInfo request = intent.getParcelableExtra("third_way_info");

            final Intent intent_welcome = new Intent(this, WelcomeActivity.class);
            intent_welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_welcome.putExtra("third_way_info", request);
            startActivity(intent_welcome);
        }
    }

    /**
     * Returns true and broadcasts only when isVersionGreater accepts the version; the content is
     * also handed to PendingContent.setUrl before the broadcast.
     */
    final boolean showForcedUpdate(String version, String content) {
        boolean toShow;

        // Show forced update when new version is available.
        toShow = PasswordRules.isVersionGreater(version);

        // Show proper dialog.
        if (toShow) {
            PendingContent.setUrl(content);
            Intent bcastIntent = new Intent();
            bcastIntent.putExtra("content", content);
            bcastIntent.setAction(AccountService.ACTION_BCAST_CLIENT_FORCED_UPDATED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bcastIntent);
        }

        return toShow;
    }

    /**
     * Announces the update on every gap-th call for the same version. With gap 3 and C7 holding 1,
     * successive calls see counter 1, 2, 3 and store 2, 3, 4, and only the third call passes,
     * since 3 % 3 is 0.
     */
    final boolean showRecommendedUpdate(String recommand_version, String content, String gap) {
        // 1. Check version.
        if (!PasswordRules.isVersionGreater(recommand_version)) {
            return false;
        }

        // 2. Count how often this version was checked; show only every "gap" times.
        final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
        // C4 is only read here, never written, so the version reset below relies on C4 being
        // stored elsewhere.
        final String exist_recommand_version = encryptor.getString("C4", "0.0.0");
        final String counterText = encryptor.getString("C7", "1");
        int counter;
        // An empty counter counts as 0, which passes the modulo test and shows the update at once.
        if (TextUtils.isEmpty(counterText)) {
            counter = 0;
        } else {
            counter = Integer.parseInt(counterText);
        }
        // A different stored version restarts counting at 0, so the first check of a new version
        // shows the update.
        if (!exist_recommand_version.equals(recommand_version)) {
            counter = 0;
        }
        // The increment is saved before gap is parsed, so a non-numeric or zero gap still advances
        // the counter even though the exception stops the broadcast.
        encryptor.putString("C7", Integer.toString(counter + 1));
        if (encryptor.editor != null) {
            encryptor.editor.apply();
        }
        // Integer.parseInt throws on a non-numeric gap and a gap of 0 throws ArithmeticException;
        // both propagate to onHandleWork.
        if (counter % Integer.parseInt(gap) != 0) {
            return false;
        }

        // Show proper dialog.
        PendingContent.setHtml(content);
        Intent bcastIntent = new Intent();
        bcastIntent.putExtra("content", content);
        bcastIntent.setAction(AccountService.ACTION_BCAST_CLIENT_RECOMMAND_UPDATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bcastIntent);

        return true;
    }
}
