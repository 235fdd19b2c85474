/*
 * Lets a type build its JSON form for a given SettingsRequest.
 */
package app.payment;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson(SettingsRequest request);
}
