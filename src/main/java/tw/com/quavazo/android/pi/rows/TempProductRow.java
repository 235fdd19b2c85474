/*
 * Keeps a product as a raw JSON string in the temp_products table, keyed by a string id. Both
 * fields start as empty strings and getTitle always returns "", so the class stores and returns
 * the text without parsing it.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "temp_products")
public class TempProductRow extends Row {

    @DatabaseField(columnName = "id",dataType = DataType.STRING, id = true)
    public String id = "";

    @DatabaseField(columnName = "json_product",dataType = DataType.STRING)
    public String jsonProduct = "";

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonProduct(String jsonProduct){
        this.jsonProduct = jsonProduct;
    }

    public String getJsonProduct(){
        return this.jsonProduct;
    }
}
