/*
 * Volley POST request whose body and reply are both encrypted with AccountCipher. getParams sends
 * the JSON parameters, encrypted with today's key, as a single form field, and getHeaders adds a
 * session token and a SHA-1 of the profile id. parseNetworkResponse only turns the bytes into a
 * string. deliverResponse then decrypts that string with today's key or fallback keys, decrypts
 * its "response" field again with the device id as key, and passes the patched JSON object to the
 * listener. A failure in either stage reaches the error listener as a VolleyError.
 */
package app.payment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class EncryptedJsonRequest extends Request<String> {

    private final Response.Listener<JSONObject> mListener;
    private JSONObject jsonParams;
    private final String mUrl;

    private EncryptedJsonRequest(final String url, final JSONObject params, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.jsonParams = params;
        this.mListener = listener;
        this.mUrl = url;
        AppUtil.initialize();
        // Ten seconds in milliseconds; zero retries with a backoff multiplier of 1.0 means a
        // single attempt that times out after 10 s.
        int timeoutMs = (int) TimeUnit.SECONDS.toMillis(10L);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1.0f);
        this.setRetryPolicy(retryPolicy);
    }

    /**
     * Public entry point; the byte argument is not used and only gives this constructor its own
     * signature.
     */
    public EncryptedJsonRequest(final String url, final JSONObject params, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final byte unused) {
        this(url, params, listener, errorListener);
    }

    protected final void deliverResponse(final String rawResponse) {
        String responseText = rawResponse;
        String encryptTokenTest = new String(responseText);
        AppUtil.logMessage(new StringBuilder("URL:")
                .append(mUrl).toString());
        AppUtil.logMessage("RESP:".concat(String.valueOf(rawResponse)));
        String decryptedJson = null;


        try {
            AppUtil.logDebug();
            // First stage: the whole body is decrypted with today's key, with AccountCipher trying
            // fallback keys if that fails.
            decryptedJson = new AccountCipher(DeviceUtil.getTodayKey()).decryptWithFallbackKeys(encryptTokenTest);

        } catch (final Exception e) {
            AppUtil.reportException(e);
            // A failed outer decryption is reported and becomes an error callback; the return
            // keeps the success listener from being called.
            if (this.getErrorListener() != null) {
                this.getErrorListener().onErrorResponse(new VolleyError("not connect"));
            }

            return;
        }

        try {

            // The decrypted text must be a JSON object with a string field "response"; otherwise a
            // JSONException leads to the error path below.
            JSONObject jsonObject = new JSONObject(decryptedJson);
            String responseKey = DeviceUtil.getDeviceId();
            final AccountCipher responseEncryption = new AccountCipher(responseKey);
            String encryptedResponse = jsonObject.getString("response");

            // Second stage: the inner payload uses a key taken from the device id rather than from
            // the day.
            String decryptedData = responseEncryption.decrypt(encryptedResponse);

            AppUtil.logDebug();
            jsonObject.toString(4);

            AppUtil.logDebug();
            // The ciphertext is replaced in place, so the listener receives the same object with
            // "response" as plain text.
            jsonObject.put("response", decryptedData);
            this.mListener.onResponse(jsonObject);

        } catch (final Exception e2) {
            AppUtil.reportException(e2);
            if (this.getErrorListener() != null) {
                this.getErrorListener().onErrorResponse(new VolleyError("not connect"));
            }
            return;
        }
    }


    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default getHeaders returns an immutable empty map, so a new HashMap is created
        // before entries are added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        // uToken carries a SHA-1 digest of the profile id, not the id itself.
        final String sha1 = AccountCipher.sha1(ProfileRow.getInstance().getId());

        headers.put("via", AppUtil.sessionToken);
        headers.put("uToken", sha1);
        return headers;
    }

    protected final Response<String> parseNetworkResponse(final NetworkResponse networkResponse) {

        try {
            // The charset comes from the Content-Type header, and HttpHeaderParser uses its
            // default charset when none is given.
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));

            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name becomes a ParseError, which Volley passes to the error
            // listener.
            return Response.error(new ParseError(e));
        }


    }

    /**
     * Builds the form body: the JSON text is encrypted with today's key and stored under the
     * single key "0". If encryption throws, the exception is reported and an empty map is
     * returned, so the request goes out with no parameters.
     */
    private static Map<String, String> encryptParams(JSONObject params) {
        Map<String, String> map = new HashMap<String, String>();

        try {
            AppUtil.logDebug();
            params.toString(4);

            AppUtil.logDebug();
            final AccountCipher cryptoUtils = new AccountCipher(DeviceUtil.getTodayKey());
            String encoded = cryptoUtils.encrypt(params.toString());
            map.put("0", encoded);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }

        return map;
    }

    protected final Map<String, String> getParams() {
        // The body is encrypted again on every call, using whatever key is today's at that moment.
        return EncryptedJsonRequest.encryptParams(this.jsonParams);
    }

}
