/*
 * Handles a failed account lookup sent by TransferFragment by reporting the Volley error, leaving
 * the fragment's fields and buttons as they were.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserLookupErrorListener implements Response.ErrorListener {
    private TransferFragment owner;

    UserLookupErrorListener(TransferFragment owner){
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
