/*
 * Builds an OkHttpClient that trusts a single certificate read from the raw backend resource and
 * pins two API hosts to one SHA-256 key hash. The trust manager comes from a fresh KeyStore
 * holding only that certificate. The same trust manager backs TlsSocketFactory and is passed
 * alongside it to OkHttp. Failures while loading the certificate are printed, and construction
 * carries on to build the client with 15-second connect and write timeouts and a 30-second read
 * timeout.
 */
package app.payment;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/**
 * HTTP client configured with certificate pinning for secure API communication.
 */
public final class PinnedHttpClient {

    static PinnedHttpClient instance;
    OkHttpClient client;

    public PinnedHttpClient(Context context) {
        // A connection to either host must, on top of the normal trust checks, present a chain
        // with a certificate whose key matches the pinned hash.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("sdk-dev.payments.example", "sha256/gX0TdE4pyO8nTo3BFLU6y+bU4cQhb2c66Vs2RhFs8Ww=")
                .add("sdk.payments.example", "sha256/gX0TdE4pyO8nTo3BFLU6y+bU4cQhb2c66Vs2RhFs8Ww=")
                .build();

        TlsSocketFactory sslContext = null;
        X509TrustManager trustManager = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream inputStream = context.getResources().openRawResource(R.raw.backend);
            Certificate cert = cf.generateCertificate(inputStream);
            inputStream.close();

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore, so the bundled certificate is its
            // only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("pi", cert);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            // The cast below needs exactly one X509TrustManager. Any other result is thrown here
            // and then printed by the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            trustManager = (X509TrustManager) trustManagers[0];
            sslContext = new TlsSocketFactory(trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        client = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext, trustManager)
                .certificatePinner(certificatePinner)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
