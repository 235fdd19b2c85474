/*
 * Sends a JSON body as an encrypted form POST and turns the encrypted reply back into JSON for a
 * listener. Volley calls getParams, which encrypts the body with the key stored under "C2" and
 * adds Base64 client info. It also calls getHeaders, which adds the session token and a SHA-1 of
 * the profile id. The reply is decoded to text in parseNetworkResponse, decrypted in
 * deliverResponse (first with the stored key, then with a date-derived key) and dispatched by its
 * status and err_type. View and status changes are posted as runnables on one static executor,
 * reaching a button and a StatusCallback through weak references.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class ApiRequest2 extends Request<String> {
    /**
     * Shared by every request; all button and callback work below is posted to it rather than done
     * inline.
     */
    private static MainThreadExecutor executor;
    private final Response.Listener<JSONObject> mListener;
    /**
     * When non-empty, DisableViewsRunnable hands it to the callback's onResult instead of calling
     * showProgress.
     */
    public String message;
    /**
     * Must hold a StatusCallback, because the runnables cast it. The weak reference lets the
     * screen be collected while the request is still queued.
     */
    public WeakReference<?> contextRef = null;
    /**
     * False stops DisableViewsRunnable from showing progress or the message.
     */
    public boolean showMessage = true;
    /**
     * Must hold a BottomButtonBar, which the runnables cast to.
     */
    public WeakReference<?> mViewRef = null;
    private int timeoutSeconds;
    private JSONObject jsonBody;
    private String mUrl;
    /**
     * Starts true. EnableViewsRunnable calls onFinish only while it is true, and each failure path
     * sets it again.
     */
    public boolean failed = true;
    /**
     * Read when a constructor runs, so changing it affects only requests built afterwards.
     */
    public static int defaultTimeout = 30;
    /**
     * When the device is offline and the callback is alive, the error listener is told only if
     * this is set.
     */
    public boolean notifyOnNoConnection = false;

    static {
        executor = new MainThreadExecutor();
    }

    public ApiRequest2(String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeoutSeconds) {
        super(Method.POST, url, errorListener);

        this.jsonBody = jsonBody;
        this.mListener = listener;
        this.mUrl = url;
        this.timeoutSeconds = timeoutSeconds;
        // For example, 30 seconds becomes 30000 ms; the policy allows no retries, so the single
        // attempt times out after that.
        int timeoutMs = (int) TimeUnit.SECONDS.toMillis(this.timeoutSeconds);
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public ApiRequest2(String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, jsonBody, listener, errorListener, defaultTimeout);
    }

    /**
     * Without an error listener: failures only reach the views and the status callback.
     */
    public ApiRequest2(String url, JSONObject jsonBody, Response.Listener<JSONObject> listener) {
        this(url, jsonBody, listener, null, defaultTimeout);
    }

    public ApiRequest2(String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, BottomButtonBar view, StatusCallback callback) {
        this(url, jsonBody, listener, errorListener, defaultTimeout);


        // Stored even when callback is null; the runnables then see get() return null and skip the
        // callback.
        this.contextRef = new WeakReference<StatusCallback>(callback);

        if (view != null) {
            this.mViewRef = new WeakReference<>(view);
        } else {
            this.mViewRef = null;
        }
    }

    public ApiRequest2(String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeoutSeconds, byte useless2) {
        this(url, jsonBody, listener, errorListener, timeoutSeconds);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's default is an immutable empty map, so it is replaced before any put.
        Map<String, String> map = super.getHeaders();

        if (map == null || map.equals(Collections.emptyMap())) {
            map = new HashMap<>();
        }

        String setId = (ProfileRow.getInstance().getId());
        // uToken carries the AccountCipher.sha1 value of the profile id, and via carries the
        // session token.
        String sha1 = AccountCipher.sha1(setId);
        map.put("via", AppUtil.sessionToken);
        map.put("uToken", sha1);
        return map;
    }

    @Override
    protected void deliverResponse(String response) {

        // Stays empty when every decryption attempt throws, and that is how failure is detected
        // below.
        String decryptedString = "";
        String responseString = response;
        AppUtil.logMessage("CLIENT:" + new String(Base64.encode(ResourceWrapper.formatPair().getBytes(), Base64.DEFAULT)));
        AppUtil.logMessage("URL:" + mUrl);
        AppUtil.logMessage("RESP:" + responseString);
        try {
            AppUtil app = AppUtil.getInstance();
            String key = app.new EncryptedPrefs((byte) 0).getString("C2", "");

            String fixKey = key;
            AccountCipher crypto = new AccountCipher(fixKey);
            decryptedString = crypto.decrypt(responseString);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        // retry with the date-derived key when the configured key fails
        if (decryptedString.length() == 0) {
            try {
                String dateKey = DeviceUtil.getTodayKey();
                String fixKey = dateKey;
                AccountCipher crypto = new AccountCipher(fixKey);
                decryptedString = crypto.decryptWithFallbackKeys(responseString);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
        // For an undecryptable reply this re-enables the button, shows the connection error and
        // sends the error listener a VolleyError with "not connect"; the success listener is not
        // called.
        if (decryptedString.isEmpty()) {
            failed = true;
            executor.execute(new EnableViewsRunnable(this));
            executor.execute((new ResetWaitingRunnable(this)));
            executor.execute(new ErrorNotifier(this, "not connect"));
        }
        if (decryptedString.length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(decryptedString);
                AppUtil.logDebug();
                jsonResponse.toString(4);
                AppUtil.logDebug();
                // An InvalidClientException error logs the user out and tracks an event; neither
                // listener is called.
                if ("error".equals(jsonResponse.getString("status")) && "InvalidClientException".equals(jsonResponse.getString("err_type"))) {
                    AccountService.startLogout(AppUtil.getInstance().getApplicationContext(), null);

                    PaymentVerifier.trackEvent(AppUtil.getInstance().getApplicationContext(), "DebugGA", "API回傳請求Client登出", "無", "無");

                } else if ("error".equals(jsonResponse.getString("status")) && "ErrorException".equals(jsonResponse.getString("err_type"))) {
                    // For ErrorException, the error listener's VolleyError carries the whole
                    // decrypted JSON text as its message.
                    executor.execute(new ErrorNotifier(this, decryptedString));
                } else if ("error".equals(jsonResponse.getString("status")) && mUrl.contains("scan_event_qrcode")) {
                    // For scan_event_qrcode URLs an error status is not treated as failure: the
                    // success listener gets the error JSON after the views are re-enabled.
                    if (mUrl.contains("/api/creditcard/get-creditcard-bin-code-by-bank-code")) {
                        executor.execute((new ErrorNotifier(this, "not invalid_request")));
                    }
                    executor.execute(new EnableViewsRunnable(this));
                    this.mListener.onResponse(jsonResponse);
                } else if ("error".equals(jsonResponse.getString("status"))) {
                    if (mUrl.contains("/api/creditcard/get-creditcard-bin-code-by-bank-code")) {
                        executor.execute((new ErrorNotifier(this, "not invalid_request")));
                    }
                    // Thrown only to land in the catch below, which marks failure, re-enables
                    // views and shows the connection error; the error listener is not called for
                    // this case.
                    throw new InvalidRequestException(
                            jsonResponse.getString("err_message"),
                            jsonResponse.getString("err_code"),
                            jsonResponse.getString("err_type")
                    );
                } else {
                    // Any status other than "error" counts as success.
                    executor.execute(new EnableViewsRunnable(this));
                    this.mListener.onResponse(jsonResponse);
                }
            } catch (Exception e) {
                // Reached by the InvalidRequestException above and by any JSON error, such as a
                // reply without a "status" field.
                failed = true;
                executor.execute(new EnableViewsRunnable(this));
                executor.execute((new ResetWaitingRunnable(this)));

                AppUtil.reportException(e);
            }
        }
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
//       UI update
        failed = true;
        // Volley still delivers the returned error to the error listener itself, so these posts
        // only add the UI updates and the offline notices.
        executor.execute((new EnableViewsRunnable(this)));
        if (!AppUtil.getInstance().isNetworkAvailable()) {
            // With a live callback, the offline state is broadcast locally as
            // "network_no_connection" and the listener is told only when notifyOnNoConnection is
            // set. Without a callback, the listener is always told.
            if ((contextRef == null ? false : contextRef.get() == null ? false : true)) {
                Intent oMsgIntent = new Intent();
                oMsgIntent.setAction("network_no_connection");
                LocalBroadcastManager.getInstance(AppUtil.getInstance()).sendBroadcast(oMsgIntent);

                if (notifyOnNoConnection) {
                    executor.execute(new ErrorNotifier(this, "not connect"));
                }
            } else {
                executor.execute(new ErrorNotifier(this, "not connect"));
            }
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Posted for every HTTP reply, so the button is usable again before the body is
            // decrypted, whatever the outcome.
            executor.execute(new EnableViewsRunnable(this));
            // Uses the Content-Type charset, or HttpHeaderParser's default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Returns an empty map and cancels the request when the device is offline or encryption fails;
     * a cancelled Volley request delivers no response.
     */
    private Map<String, String> encryptParams(JSONObject jsonObject) {
        Map<String, String> params = new HashMap<>();

        if (AppUtil.getInstance().isNetworkAvailable()) {
            try {
                AppUtil.logDebug();
                jsonObject.toString(4);
                AppUtil.logDebug();

                AppUtil app = AppUtil.getInstance();

                String key = app.new EncryptedPrefs((byte) 0).getString("C2", "");

                String fixKey = key;

                String encryptedString = "";

                AccountCipher crypto = new AccountCipher(fixKey);

                String jsonString = jsonObject.toString();
                encryptedString = crypto.encrypt(jsonString);
                String clientInfo = ResourceWrapper.formatPair();
                // "1" carries the client info, "0" the encrypted body
                params.put("1", new String(Base64.encode(clientInfo.getBytes(), Base64.DEFAULT)));
                params.put("0", encryptedString);

                // Posted only after the body is built, so progress shows when the request is being
                // sent.
                executor.execute(new DisableViewsRunnable(this));
            } catch (Exception e) {
                AppUtil.reportTitledException(mUrl, e);
                cancel();
            }
        } else {
            cancel();
        }
        return params;
    }

    /**
     * Volley calls this while building the body, so encryption and view disabling happen at send
     * time, not at construction.
     */
    @Override
    protected Map<String, String> getParams() {
        return encryptParams(jsonBody);
    }
}
