/*
 * Pairs a text label with an image resource id; a plain holder with getters and setters that,
 * unlike the other rows, does not extend Row.
 */
package tw.com.quavazo.android.pi.rows;

public class DrawerItemRow {
    String ItemName;
    int imgResID;

    public DrawerItemRow(String itemName, int imgResID) {
        super();
        ItemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }
}
