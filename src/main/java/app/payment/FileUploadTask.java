/*
 * Runs one multipart upload on a background thread and hands the outcome to a listener on the main
 * thread. doInBackground builds the form from the params and the file, and wraps it in a
 * ProgressRequestBody that reports back through onProgress. It sends the form with a client that
 * trusts only the bundled certificate. When the result is null, onPostExecute reads the error code
 * that doInBackground set; a cancelled task goes through onCancelled instead.
 */
package app.payment;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file with its form fields (a multipart POST) in the background and reports the
 * upload's progress in percent. The server's JSON answer, read as the given response type, goes
 * to the listener; a failure goes there with its code: 1 no connection, 2 cancelled, 3 no answer.
 * Like the app's request queues, it trusts the server certificate bundled as raw resource "pi".
 */
public final class FileUploadTask extends AsyncTask<Void, Integer, Object> implements ProgressRequestBody.ProgressListener {

    public interface UploadListener {
        void onVideoUploaded(Object response);

        void onRequestError(int errCode, String errorMessage);

        void setUploadProgress(int progress);
    }

    private final File file;
    private final String fieldName;
    private final String url;
    private final Map<String, String> params;
    private final Class<?> responseClass;
    private final UploadListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private int errorCode;
    private String errorMessage = "";

    public FileUploadTask(File file, String fieldName, String url, Map<String, String> params,
                          Class<?> responseClass, UploadListener listener) {
        this.file = file;
        this.fieldName = fieldName;
        this.url = url;
        this.params = params;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... nothing) {
        // Without a network no request is built, and code 1 reaches the listener through
        // onPostExecute.
        if (!AppUtil.getInstance().isNetworkAvailable()) {
            errorCode = 1;
            return null;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Text fields are added first, in the map's iteration order, and then the file part, under
        // fieldName with the file's own name.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        form.addFormDataPart(fieldName, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // The wrapping body calls onProgress on this task as the form's bytes are written.
        Request request = new Request.Builder().url(url).post(new ProgressRequestBody(form.build(), this)).build();
        // try-with-resources closes the response and its body on every path, including the
        // exceptions caught below.
        try (Response response = client().newCall(request).execute()) {
            // Either a non-2xx answer or JSON that Gson reads as null gives a null result and
            // error code 3.
            Object result = response.isSuccessful() ? new Gson().fromJson(response.body().string(), responseClass) : null;
            if (result == null) {
                errorCode = 3;
            }
            return result;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            AppUtil.reportException(e);
            errorCode = 3;
            errorMessage = "";
            return null;
        }
    }

    /** A client that trusts only the bundled server certificate. */
    private static OkHttpClient client() throws IOException, GeneralSecurityException {
        // An empty key store holding only the bundled certificate becomes the only trust anchor,
        // so a server chain that does not lead to it fails the handshake. That failure is an
        // IOException, caught in doInBackground.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = AppUtil.getInstance().getResources().openRawResource(R.raw.pi)) {
            keyStore.setCertificateEntry("pi", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        X509TrustManager trustManager = (X509TrustManager) trust.getTrustManagers()[0];
        // client() runs once for each upload, so every upload reads the certificate again and
        // builds a new client.
        return new OkHttpClient.Builder().sslSocketFactory(new TlsSocketFactory(trustManager), trustManager).build();
    }

    @Override
    public void onProgress(int progress) {
        // This runs on the upload thread, and publishProgress moves the value to the main thread,
        // where onProgressUpdate passes it on.
        publishProgress(progress);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        listener.setUploadProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Object response) {
        // Only a null result counts as a failure; the listener then gets the code that
        // doInBackground left, 1 or 3.
        if (response != null) {
            listener.onVideoUploaded(response);
        } else {
            listener.onRequestError(errorCode, errorMessage);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so
        // cancellation is reported here with code 2.
        listener.onRequestError(2, "");
    }
}
