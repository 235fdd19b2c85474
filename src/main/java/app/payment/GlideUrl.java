package app.payment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The model of an image on the network: a URL, kept as given (string or {@link URL}), and the
 * headers sent with the request. Two models are equal when their URL text and headers are.
 */
public final class GlideUrl {
    public final URL url;
    public final String stringUrl;
    public final Headers headers;

    public GlideUrl(String url) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("String url must not be empty or null: " + url);
        }
        this.stringUrl = url;
        this.url = null;
        this.headers = Headers.NONE;
    }

    public GlideUrl(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("URL must not be null!");
        }
        this.url = url;
        this.stringUrl = null;
        this.headers = Headers.NONE;
    }

    /**
     * The string form wins when present; otherwise the URL's text.
     */
    public String toUrlString() {
        return stringUrl != null ? stringUrl : url.toString();
    }

    public URL toURL() throws MalformedURLException {
        return url != null ? url : new URL(stringUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideUrl) {
            GlideUrl other = (GlideUrl) o;
            return toUrlString().equals(other.toUrlString()) && headers.equals(other.headers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * toUrlString().hashCode() + headers.hashCode();
    }

    @Override
    public String toString() {
        return toUrlString();
    }

    /**
     * The request headers of a model, by name.
     */
    public interface Headers {
        /**
         * No headers.
         */
        Headers NONE = new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.emptyMap();
            }
        };

        Map<String, String> getHeaders();
    }
}
