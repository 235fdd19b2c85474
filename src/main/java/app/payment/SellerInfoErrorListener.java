/*
 * Handles a failed seller-info request sent by TransferFragment by reporting the Volley error,
 * leaving the fragment's fields and buttons as they were.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SellerInfoErrorListener implements Response.ErrorListener {
    private TransferFragment owner;

    SellerInfoErrorListener(TransferFragment owner){
        this.owner = owner;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
