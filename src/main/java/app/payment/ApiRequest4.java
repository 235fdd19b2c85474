/*
 * Sends an encrypted POST through Volley and decrypts and parses the reply. getParams turns the
 * body into JSON (a JSONObject as is, any other object through Gson, null as "{}"), encrypts it
 * with the key stored under "C2", and sends it as form fields "0" and "1". getHeaders adds the
 * session token and a hash of the profile id. parseNetworkResponse runs decryption, first with the
 * stored key and then with getTodayKey's fallback keys, and then Gson parsing. Each stage that
 * fails writes its stage into the shared errorCode. reportError then reads that code, from
 * parseNetworkError, from getParams, or from deliverResponse when the parsed result is null.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.netdata.response.BaseResponse;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public final class ApiRequest4<P, T> extends Request<T> {
  /**
   * Shared by every request; reportError hands ErrorNotifier jobs to it instead of calling the
   * callback directly.
   */
  private static MainThreadExecutor executor = new MainThreadExecutor();
  private static Gson gson = new Gson();
  /**
   * Used only by the first constructor, so those requests time out after 30 seconds.
   */
  private static int defaultTimeoutSeconds = 30;
  ErrorCallback callback;
  // Failure stage passed to the callback: 1-2 decryption, 3 empty body or no network,
  // 4 logged out, 5 parsing, 6 building params, 7 network error
  int errorCode = 0;
  private String mUrl;
  private Response.Listener<T> mListener;
  private P requestBody;
  private Class<T> responseClass;
  private int timeoutSeconds;

  public ApiRequest4(P p, String str, Class<T> cls, Response.Listener<T> listener, ErrorCallback errorCallback) {
    this(str, defaultTimeoutSeconds);
    this.responseClass = cls;
    this.mListener = listener;
    this.requestBody = p;
    this.callback = errorCallback;
  }

  /**
   * The byte argument is never read; it only selects this overload, which gives a 600-second
   * (ten-minute) timeout.
   */
  public ApiRequest4(P p, String str, Class<T> cls, Response.Listener<T> listener, ErrorCallback errorCallback, byte b) {
    this(str, 600);
    this.responseClass = cls;
    this.mListener = listener;
    this.requestBody = p;
    this.callback = errorCallback;
  }

  private ApiRequest4(String str, int i) {
    // The Volley error listener does nothing, so failures reach callers only through reportError.
    super(Request.Method.POST, str, new Response.ErrorListener() {
      @Override
      public final void onErrorResponse(VolleyError volleyError) {
      }
    });
    this.mUrl = str;
    this.timeoutSeconds = i;
    // Zero retries and a backoff of 1.0, so for example 30 seconds gives one 30000 ms attempt and
    // a timeout fails at once.
    setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis((long) this.timeoutSeconds), 0, 1.0f));
  }

  @Override
  public final Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();
    // Volley's base Request.getHeaders returns the immutable Collections.emptyMap(), so a new
    // HashMap is needed before put can be called.
    if (headers == null || headers.equals(Collections.emptyMap())) {
      headers = new HashMap<>();
    }
    String sha1 = AccountCipher.sha1(ProfileRow.getInstance().getId());
    headers.put("via", AppUtil.sessionToken);
    headers.put("uToken", sha1);
    return headers;
  }

  @Override
  protected final VolleyError parseNetworkError(VolleyError volleyError) {
    // Code 3 when the device reports no network and code 7 for any other transport error; both are
    // reported before Volley's default handling.
    if (!AppUtil.getInstance().isNetworkAvailable()) {
      this.errorCode = 3;
    } else {
      this.errorCode = 7;
    }
    reportError();
    return super.parseNetworkError(volleyError);
  }

  @Override
  protected final Map<String, String> getParams() {
    Map<String, String> buildRequestParams = buildRequestParams();
    // buildRequestParams sets code 6 when it catches an exception, so the request is reported and
    // cancelled rather than sent with partial fields.
    if (this.errorCode == 6) {
      reportError();
      cancel();
    }
    return buildRequestParams;
  }

  private Map<String, String> buildRequestParams() {
    String encrypt;
    HashMap hashMap = new HashMap();
    try {
      AppUtil instance = AppUtil.getInstance();
      // With no stored key the default is an empty string, which is still passed to AccountCipher.
      String read = instance.new EncryptedPrefs((byte) 0).getString("C2", "");
      AccountCipher cryptoUtils = new AccountCipher(read);
      if (this.requestBody == null) {
        encrypt = "{}";
      } else if (this.requestBody instanceof JSONObject) {
        encrypt = ((JSONObject) this.requestBody).toString();
      } else {
        encrypt = gson.toJson(this.requestBody);
      }
      encrypt = cryptoUtils.encrypt(encrypt);
      // "1" carries the client value, "0" the encrypted body
      hashMap.put("1", new String(Base64.encode(ResourceWrapper.formatPair().getBytes(), 0)));
      hashMap.put("0", encrypt);
    } catch (Exception e) {
      e.printStackTrace();
      this.errorCode = 6;
    }
    return hashMap;
  }

  private T parseResponseBody(String str) {
    // The client value and the URL are logged before decryption, so they appear even when the
    // reply cannot be read.
    StringBuilder sb = new StringBuilder("CLIENT:");
    String encodeToString = Base64.encodeToString(ResourceWrapper.formatPair().getBytes(), 0);
    sb.append(encodeToString);
    AppUtil.logMessage(sb.toString());
    StringBuilder sb2 = new StringBuilder("URL:");
    sb2.append(getUrl());
    AppUtil.logMessage(sb2.toString());
    String str2 = "";
    try {
      AppUtil instance = AppUtil.getInstance();
      // If this throws, str2 stays "" and code 1 is recorded, which sends control to the fallback
      // below.
      String read = instance.new EncryptedPrefs((byte) 0).getString("C2", str2);
      str2 = new AccountCipher(read).decrypt(str);
    } catch (Exception e2) {
      AppUtil.reportException(e2);
      this.errorCode = 1;
    }
    // Fall back to the alternative keys when the configured key fails
    if (str2.length() == 0) {
      try {
        str2 = new AccountCipher(DeviceUtil.getTodayKey()).decryptWithFallbackKeys(str);
      } catch (Exception e3) {
        AppUtil.reportException(e3);
        this.errorCode = 2;
      }
    }
    // An empty result overwrites code 1 or 2 with 3. A fallback that succeeds leaves code 1 in
    // place and parsing goes on.
    if (TextUtils.isEmpty(str2)) {
      this.errorCode = 3;
      return null;
    }
    try {
      // When the caller asks for String, the decrypted text is returned without Gson.
      if (this.responseClass == String.class) {
        return (T) str2;
      }
      T response = gson.fromJson(str2, this.responseClass);
      if (response != null && (response instanceof BaseResponse)) {
        BaseResponse baseResponse = (BaseResponse) response;
        if (baseResponse.isError()) {
          // An invalid-client error starts logout and returns null with code 4, which reportError
          // skips, so the caller gets no error callback.
          if (baseResponse.isInvalidClientException()) {
            AccountService.startLogout(AppUtil.getInstance().getApplicationContext(), null);
            this.errorCode = 4;
            return null;
          }
          // Thrown inside this try, so it lands in the catch below as code 5 and null.
          throw new InvalidRequestException(baseResponse.getErrMessage(), baseResponse.getErrCode(), baseResponse.getErrType());
        }
      }
      return response;
    } catch (Exception e4) {
      AppUtil.reportException(e4);
      this.errorCode = 5;
      return null;
    }
  }

  @Override
  protected final Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
    try {
      // Volley's parseCharset falls back to ISO-8859-1 when the headers name no charset. A null
      // result is still wrapped in success and handled by deliverResponse.
      T parseResponseBody = parseResponseBody(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)));
      if (networkResponse != null) {
        return Response.success(parseResponseBody, HttpHeaderParser.parseCacheHeaders(networkResponse));
      }
      return null;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return Response.error(new VolleyError(e));
    }
  }

  @Override
  protected final void deliverResponse(T t) {
    // Null means parseResponseBody failed, and errorCode holds the stage that failed.
    if (t != null) {
      this.mListener.onResponse(t);
    } else {
      reportError();
    }
  }

  private void reportError() {
    // With a callback, the report goes through the executor. Without one, every code except 4
    // sends the same "network_no_connection" local broadcast.
    if (this.errorCode != 4) {
      if (this.callback != null) {
        executor.execute(new ErrorNotifier(this));
      } else {
        Intent intent = new Intent();
        intent.setAction("network_no_connection");
        LocalBroadcastManager.getInstance(AppUtil.getInstance()).sendBroadcast(intent);
      }
    }
  }

  /**
   * The integer comes from the failing stage; reportError passes this request to ErrorNotifier
   * rather than calling onError itself.
   */
  public interface ErrorCallback {
    void onError(int i);
  }
}
