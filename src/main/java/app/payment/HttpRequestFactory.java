/*
 * Builds HTTP requests for a method and a URL, optionally with headers, and accepts a certificate
 * pin configuration.
 */
package app.payment;

import io.fabric.sdk.android.services.network.HttpRequest;

import java.util.Map;

public interface HttpRequestFactory {
    HttpRequest createRequest(HttpMethod method, String url);

    HttpRequest createRequest(HttpMethod method, String url, Map<String, String> headers);

    void attachListener(CertificatePinConfig config);
}
