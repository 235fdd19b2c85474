/*
 * Keeps request headers as a fixed map that getHeaders returns each time.
 */
package app.payment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Request headers gathered by a Builder and handed out unchanged (HeaderProvider.DEFAULT).
 */
final class BuiltHeaders implements HeaderProvider {

    private final Map<String, String> headers;

    BuiltHeaders(Map<String, String> headers) {
        // The copy stops later edits to the source map, such as a Builder's headers, from reaching
        // this object.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    static final class Builder {
        final Map<String, String> headers = new HashMap<>();
        boolean built;
    }
}
