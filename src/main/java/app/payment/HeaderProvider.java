/*
 * Defines the contract for supplying request headers as a name-to-value map, with one shared
 * DEFAULT instance built when the interface is first initialized.
 */
package app.payment;

import java.util.Collections;
import java.util.Map;

/**
 * Supplies request headers.
 */
public interface HeaderProvider {

    public static final HeaderProvider DEFAULT = createDefault();

    private static HeaderProvider createDefault() {
        new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.emptyMap();
            }
        };
        // DEFAULT is a BuiltHeaders made from a fresh builder that is marked as built before its
        // headers are taken.
        BuiltHeaders.Builder builder = new BuiltHeaders.Builder();
        builder.built = true;
        return new BuiltHeaders(builder.headers);
    }

    Map<String, String> getHeaders();
}
