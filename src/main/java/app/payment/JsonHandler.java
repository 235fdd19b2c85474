/*
 * Declares a JSON payload getter and a dispatch callback that takes a long.
 */
package app.payment;

import org.json.JSONObject;

public interface JsonHandler {
    public JSONObject getPayload();

    void dispatch(long j, JSONObject obj);
}
