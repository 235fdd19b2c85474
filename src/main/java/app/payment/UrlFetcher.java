/*
 * Fetches an image URL over HTTP. loadData starts a hop with the URL's headers and a redirect
 * count of 0. Each hop opens a connection, adds the headers, sets 2.5 s timeouts and connects. A
 * 2xx reply returns the body; a 3xx reply disconnects and recurses on the Location target. The
 * connection and stream fields hold the latest hop, which cleanup closes. cancel only sets a flag
 * that a hop checks after connecting.
 */
package app.payment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a {@link GlideUrl} over HttpURLConnection, following up to five redirects. Any status
 * other than 2xx or a redirect fails the load.
 */
public final class UrlFetcher implements AssetLoaderBase.Fetcher<InputStream> {
    private static final int MAXIMUM_REDIRECTS = 5;
    private static final int TIMEOUT_MS = 2500;
    private final GlideUrl glideUrl;
    private HttpURLConnection urlConnection;
    private InputStream stream;
    private volatile boolean isCancelled;

    public UrlFetcher(GlideUrl glideUrl) {
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(int priority) throws Exception {
        return loadDataWithRedirects(glideUrl.toURL(), 0, null, glideUrl.headers.getHeaders());
    }

    private InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl, Map<String, String> headers)
            throws IOException {
        // The first request runs with redirects 0. The call for the fifth Location target has
        // redirects 5 and throws before opening that URL.
        if (redirects >= MAXIMUM_REDIRECTS) {
            throw new IOException("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
        }
        // Only compares with the URL just left, so A→A is caught, but a longer cycle such as A→B→A
        // runs until the count limit.
        if (lastUrl != null && url.toString().equals(lastUrl.toString())) {
            throw new IOException("In re-direct loop");
        }
        // Overwrites the field on each hop; the previous hop's connection was disconnected before
        // recursing.
        urlConnection = (HttpURLConnection) url.openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            urlConnection.addRequestProperty(header.getKey(), header.getValue());
        }
        urlConnection.setConnectTimeout(TIMEOUT_MS);
        urlConnection.setReadTimeout(TIMEOUT_MS);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        // A cancel seen after connect returns null without reading the status. The open connection
        // is left for cleanup.
        if (isCancelled) {
            return null;
        }
        int statusCode = urlConnection.getResponseCode();
        // Integer division groups the codes: 204/100 = 2 returns the body, 302/100 = 3 redirects.
        // 404 or 500 fall through to the exception.
        if (statusCode / 100 == 2) {
            // getContentLength is -1 when the server sends no length.
            stream = new ContentLengthInputStream(urlConnection.getInputStream(), urlConnection.getContentLength());
            return stream;
        } else if (statusCode / 100 == 3) {
            String redirectUrlString = urlConnection.getHeaderField("Location");
            if (redirectUrlString == null || redirectUrlString.isEmpty()) {
                throw new IOException("Received empty or null redirect url");
            }
            URL redirectUrl = new URL(url, redirectUrlString);
            urlConnection.disconnect();
            return loadDataWithRedirects(redirectUrl, redirects + 1, url, headers);
        }
        throw new IOException("Request failed " + statusCode + ": " + urlConnection.getResponseMessage());
    }

    @Override
    public void cleanup() {
        // A close failure is ignored so that the disconnect below still runs.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do with this connection
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    @Override
    public String getId() {
        return glideUrl.toUrlString();
    }

    @Override
    public void cancel() {
        // volatile makes a cancel from another thread visible to the loading thread, which checks
        // it once per hop after connect.
        isCancelled = true;
    }
}
