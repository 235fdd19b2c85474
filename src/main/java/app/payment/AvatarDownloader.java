/*
 * Downloads an image on a background thread and copies it to a path the caller gives, fetching it
 * through an HTTP client that trusts only a certificate bundled as a raw resource. doInBackground
 * builds a key store and trust manager from that certificate and wraps them in an OkHttp client.
 * It registers that client as a loader in BitmapUtil's registry, has the image request download to
 * a cache file, and streams that file into the destination. onPostExecute then notifies the
 * optional listener on the main thread.
 */
package app.payment;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class AvatarDownloader extends AsyncTask<String, Void, Void> {

    private Context context;

    public AvatarDownloader(Context ctx) {
        this.context = ctx;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Set this before execute. onFinish runs after any normal return from doInBackground,
     * including the early return and caught failures, so it marks that the task completed, not
     * that it succeeded.
     */
    public OnFinishListener listener;

    @Override
    protected final Void doInBackground(String... urls) {
        // Both the source URL and the destination path are required; any further entries are
        // ignored.
        if(urls == null || urls.length < 2) {
            throw new IllegalArgumentException("You should offer 2 params, the first for the image source url, and the other for the destination file save path");
        }

        String url = urls[0];
        String path = urls[1];

        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;
        try {
            // Load your self-signed CAs from raw resources.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // This bundled certificate becomes the only entry of the key store built below, so it
            // is the sole trust anchor.
            InputStream inputStream = this.context.getResources().openRawResource(R.raw.pi);
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            inputStream.close();

            // Create a KeyStore containing your trusted CAs.
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initializes an empty key store; setCertificateEntry fails on a key
            // store that has not been loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("pi", certificate);

            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The cast below needs exactly one trust manager of the X509 kind; anything else stops
            // trust setup.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];

            sslSocketFactory = new TlsSocketFactory(trustManager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Combines the socket factory and trust manager from above with 5-second connect and read
        // timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        try {
            // Register the OkHttp client as the loader for image URLs.
            BitmapUtil bitmapUtil = BitmapUtil.fromContext(this.context);
            OkHttpUrlLoader.Factory loaderFactory = new OkHttpUrlLoader.Factory(client);
            bitmapUtil.registry.register(GlideUrl.class, InputStream.class, loaderFactory);

            ImageRequestBuilder request = (ImageRequestBuilder) BitmapUtil.getRequestManager(this.context)
                            .forModel(String.class)
                            .load(url);
            // Downloads to a file instead of decoding the image. get() waits on this background
            // thread until the file is ready, and interruptions or load failures land in the outer
            // catch.
            File cacheFile = (File) new TranscodeRequest(File.class, request, request.streamLoader, InputStream.class, File.class, request.optionsApplier)
                            .asDownload()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
            File dest = new File(path);
            // If the destination neither exists nor can be created, the task ends without copying.
            if (!dest.exists() && !dest.createNewFile()) {
                return null;
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new BufferedInputStream(new FileInputStream(cacheFile));
                // Opening by path truncates an existing destination, so the copy replaces its old
                // contents.
                output = new BufferedOutputStream(new FileOutputStream(path));
                byte[] bit = new byte[1024];
                int cnt;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((cnt = input.read(bit)) > 0) {
                    output.write(bit, 0, cnt);
                }
                output.flush();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException | ExecutionException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(this.listener != null) {
            this.listener.onFinish();
        }
    }
}
