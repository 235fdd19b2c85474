/*
 * Holds the process-wide pieces the app shares: base URLs for each server, an encrypted and a
 * plain preference store, two Volley request queues that trust a CA bundled as a raw resource,
 * Crashlytics logging and exception reporting, click throttling and screen measurements. onCreate
 * must run first. It sets the static instance that getInstance(), getAppContext() and the static
 * helpers rely on, and it fills the version string and session token that the report methods
 * attach. Encrypted values are staged by EncryptedPrefs.putString and reach disk only through
 * save() or apply().
 */
package app.payment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import tw.com.quavazo.android.pi.exceptions.BaseException;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class AppUtil extends Application {

    public static final Boolean DEBUG = false;
    public enum TrackerId {
        APP_TRACKER, GLOBAL_TRACKER,
    }
    /**
     * Regenerated in onCreate as 16 random characters from AccountCipher.randomString,
     * upper-cased, so it changes at each process start.
     */
    public static String sessionToken;

    public static String getApiUrl(String path)
    {
        // A path that the code builds from a hidden string may come out without its leading
        // slash and in letters a URL can't carry; on the stand-in server it is sent escaped, under
        // one, so the request reaches it.
        if (System.getProperty("pi.server") != null && path != null && !path.isEmpty() && !path.startsWith("/"))
        {
            path = "/" + android.net.Uri.encode(path);
        }
        return serverUrl("https://api.payments.example").concat(String.valueOf(path));
    }

    /**
     * Each get*Url builder appends the path unchanged to the base from serverUrl; a null path
     * becomes the text "null" through String.valueOf.
     */
    public static String getWebUrl(String path)
    {
        return serverUrl("https://www.payments.example").concat(String.valueOf(path));
    }

    public static String getUploadUrl(String path)
    {
        return serverUrl("https://upload.payments.example").concat(String.valueOf(path));
    }

    /**
     * The port is part of this base only while pi.server is unset; with it set, this builder and
     * the other four all share one base URL.
     */
    public static String getSecureApiUrl(String path)
    {
        return serverUrl("https://api.payments.example:16831").concat(String.valueOf(path));
    }

    public static String getSdkUrl(String path)
    {
        return serverUrl("https://sdk.payments.example").concat(String.valueOf(path));
    }

    /**
     * The base-URL setting: while the system property "pi.server" is set (for instance
     * "https://127.0.0.1:8443", by the stand-in server's start), every host points at that one
     * server on this machine; otherwise the host stands.
     */
    private static String serverUrl(String host)
    {
        return System.getProperty("pi.server", host);
    }

    /**
     * Inner, non-static class, so it is built through an AppUtil object, as in
     * AppUtil.getInstance().new EncryptedPrefs(). It reads and writes the "setting" file, the same
     * one clearUserData wipes. Names are stored under AccountCipher.sha256Salted(name) and values
     * as crypto.encrypt output, so the raw file shows neither.
     */
    public class EncryptedPrefs {

        private SharedPreferences prefs;
        public SharedPreferences.Editor editor;
        private AccountCipher crypto;
        /**
         * Set when AccountCipher could not be built from the device id; from then on every read on
         * this object returns "" and every write is skipped.
         */
        private boolean prefsFailed;

        public EncryptedPrefs() {
            prefsFailed = false;
            // deviceId is static and shared by every EncryptedPrefs; it is fetched from DeviceUtil
            // only while unset or empty, then reused.
            if (deviceId == null || deviceId.equals("")) {
                deviceId = DeviceUtil.getDeviceId();
            }
            prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);

            try {
                crypto = new AccountCipher(deviceId);
            } catch(Exception e) {
                prefsFailed = true;
                AppUtil.i("getid fail!!");
                e.printStackTrace();
            }
        }

        /**
         * The same as EncryptedPrefs(); some callers pass a byte that is not used.
         */
        public EncryptedPrefs(byte unused) {
            this();
        }

        /**
         * Returns defaultValue when nothing is stored or the decrypted text is empty, but "" (not
         * defaultValue) when the cipher failed or decoding threw. Example: getC10Value asks for
         * "C10" with default "0"; nothing stored gives "0", while a broken cipher gives "".
         */
        public String getString(String name, String defaultValue) {
            if (prefsFailed) {
                AppUtil.i("get prefs fail!!");
                return "";
            }
            String val = "";
            try {
                String hashedName = AccountCipher.sha256Salted(name);
                val = prefs.getString(hashedName, "");
                if (val.equals("") || val.isEmpty() || val.length() == 0) {
                    return defaultValue;
                } else {
                    String plainValue = crypto.decrypt(val);

                    if (plainValue.equals("") || plainValue.isEmpty() || plainValue.length() == 0) {
                        return defaultValue;
                    }
                    return plainValue;
                }
            } catch (Exception e) {
                AppUtil.logMessage("getPrefsName:" + name);
                AppUtil.logMessage("getPrefsEncryptedValue:" + val);
                // Failures for the name "S0" are logged but not passed to reportException.
                if (!name.equals("S0")) {
                    AppUtil.reportException(e);
                }
            }
            return "";
        }

        public String getValue(String name, String defaultValue) {
            return getString(name, defaultValue);
        }

        /**
         * Only stages the encrypted pair on the editor, created on first use and kept for this
         * object; nothing reaches disk until save() or apply(). Returns this so calls chain, e.g.
         * prefs.putString(a, x).putString(b, y).save().
         */
        public EncryptedPrefs putString(String name, String value) {
            if (prefsFailed) {
                AppUtil.i("put prefs fail!!");
                return this;
            }
            if (editor == null) {
                editor = prefs.edit();
            }
            try {
                String hashedName = AccountCipher.sha256Salted(name);
                String encryptedValue = crypto.encrypt(value);
                editor.putString(hashedName, encryptedValue);
            } catch(Exception e) {
                // On failure the pair is not staged. The log gets a Base64 form of
                // ResourceWrapper.formatPair(), the name, and only whether the value was null, not
                // the value itself.
                String client = ResourceWrapper.formatPair();
                AppUtil.i("client:" + new String(Base64.encode(client.getBytes(), Base64.DEFAULT)));
                // log key
                AppUtil.i("name:" + name);
                AppUtil.i("value:" + (value == null ? "null" : "[hidden]"));
                AppUtil.reportException(e);
            }
            return this;
        }

        /**
         * Stages the value like putString; nothing is written until the editor is applied.
         */
        public EncryptedPrefs putString2(String name, String value) {
            return putString(name, value);
        }

        /**
         * Commits what putString staged. Does nothing when nothing was staged.
         */
        public void save() {
            if (editor != null) {
                editor.commit();
            }
        }

        /**
         * Applies what putString staged, without waiting for the write. Does nothing when nothing
         * was staged.
         */
        public void apply() {
            if (editor != null) {
                editor.apply();
            }
        }
    }

    /**
     * Plain, unencrypted store in the "normal" file. Each put commits at once and synchronously,
     * so no save step is needed. The public editor stays non-null after the first put and is
     * reused, as clearUserData does for its long value.
     */
    public class NormalPrefs {

        public SharedPreferences prefs;
        public SharedPreferences.Editor editor;

        public NormalPrefs() {
            prefs = getSharedPreferences("normal", Context.MODE_PRIVATE);
        }

        public void putInt(String name, int value) {
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putInt(name, value);
            editor.commit();
        }

        public void putBoolean(String name, boolean value) {
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putBoolean(name, value);
            editor.commit();
        }

        public void putString(String name, String value) {
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putString(name, value);
            editor.commit();
        }
    }

    /**
     * Assigned only in onCreate; getInstance() and getAppContext() see null before that.
     */
    private static AppUtil instance;
    private RequestQueue mRequestQueue;
    private RequestQueue secondaryRequestQueue;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
    private static String deviceId;

    public static synchronized AppUtil getInstance() {
        return instance;
    }

    public static void placeholder() {

    }

    /**
     * e, i and the log* methods each send one line to Crashlytics under the tag "Wallet"; e and
     * logError use ERROR, the other three INFO.
     */
    public static void e(String message) {
        Crashlytics.log(Log.ERROR, "Wallet", message);
    }

    public static void i(String message) {
        Crashlytics.log(Log.INFO, "Wallet", message);
    }

    public static void logMessage(String message) {
        Crashlytics.log(Log.INFO, "Wallet", message);
    }

    public static void logError(String message) {
        Crashlytics.log(Log.ERROR, "Wallet", message);
    }

    public static void logInfo(String message) {
        Crashlytics.log(Log.INFO, "Wallet", message);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Writes one line naming the hook and the place that called it. The hooks below mark points
     * of interest in the code (a step reached, a failure seen) and carry no message of their own.
     */
    private static void logHook(int priority) {
        // Index 0 of the trace is logHook itself, 1 is the hook that called it and 2 is that
        // hook's caller, so each hook must call logHook directly. Example: trace() called from
        // Foo.bar writes "trace at " followed by Foo.bar's stack frame, at VERBOSE.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String hook = stack.length > 1 ? stack[1].getMethodName() : "";
        String caller = stack.length > 2 ? stack[2].toString() : "";
        Crashlytics.log(priority, "Wallet", hook + " at " + caller);
    }

    /**
     * Priorities: DEBUG for most hooks, VERBOSE for trace and logTrace, WARN for the three no-data
     * and connection hooks, ERROR for the four failure hooks.
     */
    public static void logDebug() { logHook(Log.DEBUG); }
    public static void debugTrace() { logHook(Log.DEBUG); }
    public static void trace() { logHook(Log.VERBOSE); }
    public static void logTrace() { logHook(Log.VERBOSE); }
    public static void logState() { logHook(Log.DEBUG); }
    public static void logPageEvent() { logHook(Log.DEBUG); }
    public static void trackPage() { logHook(Log.DEBUG); }
    public static void initialize() { logHook(Log.DEBUG); }
    public static void ensureInitialized() { logHook(Log.DEBUG); }
    public static void checkInit() { logHook(Log.DEBUG); }
    public static void initAnalytics() { logHook(Log.DEBUG); }
    public static void initRequest() { logHook(Log.DEBUG); }
    public static void prepareRequest() { logHook(Log.DEBUG); }
    public static void prepareSession() { logHook(Log.DEBUG); }
    public static void prepareCardLookup() { logHook(Log.DEBUG); }
    public static void refreshState() { logHook(Log.DEBUG); }
    public static void refreshTimeBase() { logHook(Log.DEBUG); }
    public static void releaseResources() { logHook(Log.DEBUG); }
    public static void resetState() { logHook(Log.DEBUG); }
    public static void flushState() { logHook(Log.DEBUG); }
    public static void syncUserData() { logHook(Log.DEBUG); }
    public static void notifyPushReceived() { logHook(Log.DEBUG); }
    public static void onBarcodeValidated() { logHook(Log.DEBUG); }
    public static void getValidator() { logHook(Log.DEBUG); }
    public static void dismissLoading() { logHook(Log.DEBUG); }
    public static void dismissProgress() { logHook(Log.DEBUG); }
    public static void showNoData() { logHook(Log.WARN); }
    public static void reportMissingData() { logHook(Log.WARN); }
    public static void showConnectionError() { logHook(Log.WARN); }
    public static void logUnknownError() { logHook(Log.ERROR); }
    public static void logStackTrace() { logHook(Log.ERROR); }
    public static void reportFailure() { logHook(Log.ERROR); }
    public static void reportUpgradeFailure() { logHook(Log.ERROR); }

    public static void debugHook() {

    }

    public static void traceHook() {

    }

    public static void verboseHook() {

    }

    public static void warnHook() {

    }

    /**
     * Volley's NoConnectionError and TimeoutError are dropped without a report. Other exceptions
     * first set custom keys (app version, device identifiers, the message, and type and code for a
     * BaseException), then go to Crashlytics.logException and the stack-frame events.
     */
    public static void reportException(Exception ex) {
        if (ex instanceof NoConnectionError) {
            return;
        }
        if (ex instanceof TimeoutError) {
            return;
        }
        Crashlytics.setString("AppVersion", version);
        Crashlytics.setString("IMEI", DeviceUtil.getImei());
        Crashlytics.setString("ANDROID_ID", DeviceUtil.getAndroidId());
        Crashlytics.setString("ERROR_MESSAGE", ex.getMessage());
        if (ex instanceof BaseException) {
            Crashlytics.setString("ERROR_TYPE", ((BaseException) ex).type);
            Crashlytics.setString("ERROR_CODE", ((BaseException) ex).code);
        }
        Crashlytics.logException(ex);
        reportStackTrace(ex);
    }

    /**
     * Sends one analytics event through PaymentVerifier.trackEvent for each frame whose text
     * contains the fixed substring, so a deep trace can produce several events and a trace with no
     * match produces none.
     */
    private static void reportStackTrace(Exception ex) {
        StackTraceElement[] exceptions = ex.getStackTrace();
        for (StackTraceElement exception : exceptions) {
            if (exception.toString().contains("pchome")) {
                PaymentVerifier.trackEvent(AppUtil.getInstance(), "DebugGA", "Exception", exception.toString(), "無");
            }
        }
    }

    /**
     * Same steps as reportException plus a TITLE key, but with no network-error filter, so
     * NoConnectionError and TimeoutError are reported here too.
     */
    public static void reportTitledException(String title, Exception ex) {
        Crashlytics.setString("AppVersion", version);
        Crashlytics.setString("TITLE", title);
        Crashlytics.setString("IMEI", DeviceUtil.getImei());
        Crashlytics.setString("ANDROID_ID", DeviceUtil.getAndroidId());
        Crashlytics.setString("ERROR_MESSAGE", ex.getMessage());
        if (ex instanceof BaseException) {
            Crashlytics.setString("ERROR_TYPE", ((BaseException) ex).type);
            Crashlytics.setString("ERROR_CODE", ((BaseException) ex).code);
        }
        Crashlytics.logException(ex);
        reportStackTrace(ex);
    }

    /**
     * Maps density to a bucket name and is true only for the hdpi bucket, density from 1.5 up to
     * but not including 2.0. Examples: 1.5 gives true, 2.0 gives false (xhdpi), 1.33 gives false
     * (mdpi).
     */
    public static boolean isHdpi() {
        float density = AppUtil.getInstance().getBaseContext().getResources().getDisplayMetrics().density;

        String quality;
        if (density >= 4.0) {
            quality = "xxxhdpi";
        } else if (density >= 3.0) {
            quality = "xxhdpi";
        } else if (density >= 2.0) {
            quality = "xhdpi";
        } else if (density >= 1.5) {
            quality = "hdpi";
        } else if (density >= 1.0) {
            quality = "mdpi";
        } else {
            quality = "ldpi";
        }
        return quality.equals("hdpi");
    }

    // 300ms，避免雙擊
    static private long lastClickTime = 0L;
    /**
     * Both click checks share lastClickTime, and an accepted call restarts the window for both.
     * Example: isClickAllowedFast() accepted at 10000 ms, then isClickAllowed() at 10500 ms is
     * refused because 500 < 1000, while isClickAllowedFast() there would pass. Since lastClickTime
     * starts at 0 and elapsedRealtime counts from boot, the first call passes.
     */
    static public boolean isClickAllowedFast() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 300) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    // 1秒
    static public boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * The ConnectivityManager is looked up once and reused. The active NetworkInfo is read again
     * on every call.
     */
    public final boolean isNetworkAvailable() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports both available and connected; no
        // active network gives false.
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Every request gets the tag "Pi", which Volley's RequestQueue.cancelAll can match. The
     * secondary flag picks the second queue; each queue is built on first use and then reused, and
     * both use the same connection setup, so the flag only splits traffic between two queues.
     */
    public final <T> void addToRequestQueue(Request<T> request, boolean secondary) {
        request.setTag("Pi");
        if (secondary) {
            if (secondaryRequestQueue == null) {
                secondaryRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                    private AppUtil appUtil = AppUtil.this;

                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        // The cast needs an https URL; an http URL makes it throw
                        // ClassCastException before the try. Each connection reads R.raw.pi again
                        // and builds a fresh KeyStore holding only that certificate, and the
                        // TrustManagerFactory made from it is handed to TlsSocketFactory.
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                        try {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            InputStream caInputStream = appUtil.getResources().openRawResource(R.raw.pi);
                            Certificate ca = cf.generateCertificate(caInputStream);
                            caInputStream.close();
                            // Create a KeyStore containing our trusted CAs
                            String keyStoreType = KeyStore.getDefaultType();
                            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                            keyStore.load(null, null);
                            keyStore.setCertificateEntry("ca", ca);
                            // Create a TrustManager that trusts the CAs in our KeyStore
                            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                            tmf.init(keyStore);
                            httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(tmf));
                            // The verifier delegates to the platform default, so host names are
                            // checked as they would be without it.
                            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                    return hv.verify(hostname, session);
                                }
                            });
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return httpsURLConnection;
                    }
                });
            }
            secondaryRequestQueue.add(request);
        } else {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                    private AppUtil appUtil = AppUtil.this;

                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                        try {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            InputStream caInputStream = appUtil.getResources().openRawResource(R.raw.pi);
                            Certificate ca = cf.generateCertificate(caInputStream);
                            caInputStream.close();
                            // Create a KeyStore containing our trusted CAs
                            String keyStoreType = KeyStore.getDefaultType();
                            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                            keyStore.load(null, null);
                            keyStore.setCertificateEntry("ca", ca);
                            // Create a TrustManager that trusts the CAs in our KeyStore
                            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                            tmf.init(keyStore);
                            httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(tmf));
                            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                    return hv.verify(hostname, session);
                                }
                            });
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return httpsURLConnection;
                    }
                });
            }
            mRequestQueue.add(request);
        }
    }

    /**
     * Wipes the whole "setting" file, which removes every EncryptedPrefs value, then the friend
     * list, profile and balance rows. It resets three keys in the "normal" file: two booleans to
     * false and the notification read stamp to 0.
     */
    public final void clearUserData()
    {
        SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        FriendDao.getInstance().clearFriend();
        ProfileRow.clear();
        BalanceRow.clear();
        NormalPrefs normalPrefs = new NormalPrefs();
        normalPrefs.putBoolean("used_sync_card", false);
        // NormalPrefs has no putLong, so the shared editor is used directly and committed by hand.
        if (normalPrefs.editor == null) {
            normalPrefs.editor = normalPrefs.prefs.edit();
        }
        normalPrefs.editor.putLong("notification_readed_stamp", 0L);
        normalPrefs.editor.commit();
        normalPrefs.putBoolean("prefs_is_login_widget", false);
    }

    /**
     * Any failure gives 0. Nothing stored returns "0"; a failed cipher returns "", which
     * Long.parseLong rejects with NumberFormatException; a non-numeric stored value does the same.
     */
    public static Long getC10Value() {
        try {
            return Long.parseLong(AppUtil.getInstance().new EncryptedPrefs().getString("C10", "0"));
        } catch (Exception e) {
            return 0L;
        } catch (Throwable t) {
            return 0L;
        }
    }

    /**
     * Synchronized so two threads asking for the same id share one cached Tracker. Each id gets
     * its own Tracker object on first request, though both are created with the same property
     * string.
     */
    synchronized public Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker("UA-00000000-0");
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    /**
     * Filled from the package's versionName in onCreate and attached by both report methods; stays
     * "" if the lookup fails.
     */
    private static String version = "";
    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlytics = new Crashlytics();
        Logger.init(this, crashlytics);
        sessionToken = AccountCipher.randomString(16).toUpperCase();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // Registers OkHttpUrlLoader for GlideUrl-to-InputStream loading, so those image loads go
        // through a new OkHttpClient.
        BitmapUtil.get(this).registry.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient()));
        // Set only after the steps above, so code they run sees getInstance() return null.
        instance = this;
        // 螢幕尺寸
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        DeviceMetricsUtil.density = displayMetrics.density;
        DeviceMetricsUtil.screenWidth = displayMetrics.widthPixels;
        // Worked example at 1080 px wide and density 3.0: bannerHeight = (int)(1080 × 0.61333334)
        // = 662, gridItemWidth = (1080 − (int)(3.0 × 10 × 3)) / 3 = (1080 − 90) / 3 = 330,
        // thumbnailWidth = (int)(1080 × 0.28502417) = 307.
        DeviceMetricsUtil.bannerHeight = (int) (DeviceMetricsUtil.screenWidth * 0.61333334F);
        // 三欄，間距 10dp
        DeviceMetricsUtil.gridItemWidth = (displayMetrics.widthPixels - (int) (DeviceMetricsUtil.density * 10.0F * 3.0F)) / 3;
        DeviceMetricsUtil.thumbnailWidth = (int) (displayMetrics.widthPixels * 0.28502417F);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so the rest of startup can load classes
        // from the secondary dex files.
        MultiDex.install(this);
    }
}
