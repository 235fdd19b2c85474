/*
 * Replaces the stored shop info with the "stores" array of a success reply; nothing is broadcast
 * afterwards.
 */
package app.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ShopInfoRow;

final class ShopInfoParseTask implements Runnable {
    private ShopInfoResponseListener parent;
    private JSONObject jsonResponse;

    ShopInfoParseTask(ShopInfoResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            JSONObject body = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(body.getString("result"))) {
                JSONArray jsonArray = body.getJSONArray("stores");
                // Shops are cleared only when at least one store arrives, so an empty array keeps
                // the old rows.
                if (jsonArray.length() > 0) {
                    ShopInfoStore.getInstance().deleteAllShops();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dict = jsonArray.getJSONObject(i);
                    ShopInfoRow infoRow = new ShopInfoRow();
                    // One store object can expand into several rows through setShopInfoRows, and
                    // each store's rows are saved in a separate call, so an exception partway
                    // leaves earlier stores saved and later ones missing.
                    ArrayList<ShopInfoRow> rows = infoRow.setShopInfoRows(dict);
                    ShopInfoStore.getInstance().saveShops(rows);
                }
            } else {
                throw new JSONException(body.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }

    }
}
