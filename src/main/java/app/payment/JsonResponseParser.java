/*
 * Builds a Settings2 from a JSON object and an existing TimeSource.
 */
package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseParser {

    Settings2 parse(TimeSource ori_setting, JSONObject json) throws JSONException;
}
