/*
 * Turns one shop's JSON object into rows for the shop_info table, one row per card issuer code
 * followed by one row per payment instrument provider. setShopInfoRows is an instance method, but
 * it only builds and returns new objects and leaves the receiver's own fields untouched. Every row
 * copies the shop's name and icon_url and gets its id from AccountCipher.randomString(10), so rows
 * of one shop are told apart only by useCode or useProvider.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import app.payment.AccountCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "shop_info")
public class ShopInfoRow {

    /**
     * Primary key; it is filled from AccountCipher.randomString(10) rather than from any shop
     * field.
     */
    @DatabaseField(columnName = "id", canBeNull = false, id = true, dataType = DataType.STRING)
    private String id;

    @DatabaseField(columnName = "iconUrl", dataType = DataType.STRING)
    private String iconUrl;

    @DatabaseField(columnName = "shopName", dataType = DataType.STRING)
    private String shopName;

    /**
     * Holds one issuer code; rows made from the provider list leave this null.
     */
    @DatabaseField(columnName = "useCode", dataType = DataType.STRING)
    private String useCode;

    /**
     * Holds one provider; issuer-code rows leave this null.
     */
    @DatabaseField(columnName = "useProvider", dataType = DataType.STRING)
    private String useProvider;

    /**
     * Issuer rows come first, then provider rows. For example, issuer codes ["A","B"] and
     * providers ["X"] give three rows: useCode A, useCode B, then useProvider X. Missing
     * credit_card_issuer_code, name or icon_url throws JSONException. The value is read with
     * getString and parsed again with new JSONArray, so text that is not a JSON array also throws.
     */
    public ArrayList<ShopInfoRow> setShopInfoRows(JSONObject json) throws JSONException {
        ArrayList<ShopInfoRow> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json.getString("credit_card_issuer_code"));
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ShopInfoRow item = new ShopInfoRow();
                item.setId(AccountCipher.randomString(10));
                item.setShopName(json.getString("name"));
                item.setIconUrl(json.getString("icon_url"));
                item.setUseCode(jsonArray.get(i).toString());
                list.add(item);
            }
        } else {
            // An empty issuer list still yields one row with useCode "", so the returned list is
            // never empty.
            ShopInfoRow item = new ShopInfoRow();
            item.setId(AccountCipher.randomString(10));
            item.setShopName(json.getString("name"));
            item.setIconUrl(json.getString("icon_url"));
            item.setUseCode("");
            list.add(item);
        }

        // 使用支付工具
        if (json.has("payment_instrument_provider")) {
            JSONArray ppJsonArray = new JSONArray(json.getString("payment_instrument_provider"));
            if (ppJsonArray.length() > 0) {
                for (int i = 0; i < ppJsonArray.length(); i++) {
                    ShopInfoRow item = new ShopInfoRow();
                    item.setId(AccountCipher.randomString(10));
                    item.setShopName(json.getString("name"));
                    item.setIconUrl(json.getString("icon_url"));
                    // These rows keep useCode null, unlike the "" given to the lone row of an
                    // empty issuer list.
                    item.setUseProvider(ppJsonArray.get(i).toString());
                    list.add(item);
                }
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return null;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public void setUseProvider(String useProvider) {
        this.useProvider = useProvider;
    }

    public String getUseProvider() {
        return useProvider;
    }

}
