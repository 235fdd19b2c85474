/*
 * Uploads an avatar file to the server as a multipart POST that also carries an encrypted copy of
 * a JSON payload, then decrypts the server's reply and passes the parsed JSON to the listener. The
 * constructor builds the multipart entity once, and getBody and getBodyContentType serialize it.
 * parseNetworkResponse turns the raw bytes into a String, which Volley then passes to
 * deliverResponse. Decryption tries the stored key first and a day key with fallback keys second.
 * Only a reply that decrypts, parses and has a non-error status reaches the listener.
 */
package app.payment;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;

public final class AvatarUploadRequest extends Request {
	/**
	 * Static, so one executor is shared by every instance, and all reset tasks below are queued on
	 * it.
	 */
	private static MainThreadExecutor taskExecutor = new MainThreadExecutor();
	private final Response.Listener<JSONObject> mListener;
	private final String mUrl;
	private final File mFile;
	private HttpEntity multipartEntity;
	private MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
	private JSONObject requestJson;

	@Override
	protected final void deliverResponse(Object data) {
		// The cast works because parseNetworkResponse puts a String into its success Response.
		String responseString = (String) data;
		String originalResponse = new String(responseString);
		// Cleared so that a failed first decryption leaves an empty string, which triggers the
		// fallback below.
		responseString = "";
		try {
			String skey = AppUtil.getInstance().new EncryptedPrefs().getString("C2", "");
			AccountCipher crypto = new AccountCipher(skey);
			responseString = crypto.decrypt(originalResponse);
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
		
		// Second attempt with the day key and its fallback keys, reached only when the stored key
		// produced nothing.
		if (responseString.length() == 0) {
			try {
				String serverKey = DeviceUtil.getTodayKey();
				AccountCipher crypto = new AccountCipher(serverKey);
				responseString = crypto.decryptWithFallbackKeys(originalResponse);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}

		// Both decryptions came back empty, so reset tasks are queued and neither listener is
		// called.
		if (responseString.isEmpty()) {
			taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
			taskExecutor.execute(new FlagResetTask(AvatarUploadRequest.this));
		}

		if (responseString.length() > 0) {
			try {
				JSONObject resp = new JSONObject(responseString);
				AppUtil.logDebug();
				resp.toString(4);
				AppUtil.logDebug();
				String result = resp.getString("status");
				// An InvalidClientException error logs the user out instead of being reported. Any
				// other error status is thrown and caught below, so the success listener is
				// skipped. Example: {"status":"error","err_type":"X",...} throws
				// InvalidRequestException, lands in the catch and is reported. A missing key
				// throws JSONException and takes the same path.
				if ("error".equals(result) && "InvalidClientException".equals(resp.getString("err_type"))) {
					Context context = AppUtil.getInstance().getApplicationContext();
					AccountService.startLogout(context, null);
				} else if ("error".equals(result)) {
					throw new InvalidRequestException(resp.getString("err_message"), resp.getString("err_code"), resp.getString("err_type"));
				} else {
					taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
					mListener.onResponse(resp);
				}
			} catch (Exception e) {
				// Reached on malformed JSON, a missing key, a thrown error status or an exception
				// from the listener.
				taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
				taskExecutor.execute(new FlagResetTask(AvatarUploadRequest.this));
				AppUtil.reportException(e);
			}
		}
	}

	public AvatarUploadRequest(String url, JSONObject requestJson, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mUrl = url;
		this.requestJson = requestJson;
		mFile = file;
		try {
			multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			String skey = AppUtil.getInstance().new EncryptedPrefs().getString("C2", "");
			AccountCipher crypto = new AccountCipher(skey);
			String data = crypto.encrypt(requestJson.toString());
			String keyValue = ResourceWrapper.formatPair();
			keyValue = new String(Base64.encode(keyValue.getBytes(), Base64.DEFAULT));
			
			multipartBuilder.addTextBody("0", data);
			multipartBuilder.addTextBody("1", keyValue);
			multipartBuilder.addBinaryBody("avatar", mFile);
			
			// multipartEntity is assigned only if every step above succeeds, and both getBody and
			// getBodyContentType read it.
			multipartEntity = multipartBuilder.build();
		} catch (Exception e) {
			taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
		}
	}

	@Override
	public final byte[] getBody() {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipartEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	public final String getBodyContentType() {
		return multipartEntity.getContentType().getValue();
	}

	@Override
	protected final VolleyError parseNetworkError(VolleyError volleyError) {
		taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
		AppUtil.getInstance().isNetworkAvailable();
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected final Response<String> parseNetworkResponse(NetworkResponse response) {

		String parsed;
		try {
			taskExecutor.execute(new FullResetTask(AvatarUploadRequest.this));
			// Volley's parseCharset uses ISO-8859-1 when the Content-Type header names no charset.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}

		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

	}
}
