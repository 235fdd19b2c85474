/*
 * Pairs a talk message row with an int type, plus a store name, code and label that default to
 * empty strings.
 */
package app.payment;

import tw.com.quavazo.android.pi.rows.TalkMessageRow;

public final class TalkMessageItem {
    public TalkMessageRow row;
    public int type;
    public String storeName = "";
    public String storeCode = "";
    public String storeLabel = "";

    public TalkMessageItem(TalkMessageRow  talkMessageRow, int type) {
        this.row = talkMessageRow;
        this.type = type;
    }
}
