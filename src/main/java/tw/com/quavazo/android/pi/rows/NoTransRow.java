/*
 * Placeholder row with no data; both getId and getTitle return null.
 */
package tw.com.quavazo.android.pi.rows;

/**
 * 類別功能說明：完全無交易明細時顯示一行告知沒有交易資訊
 */
public class NoTransRow extends Row {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
