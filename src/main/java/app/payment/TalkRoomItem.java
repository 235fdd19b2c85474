/*
 * Wraps a TalkRoomRow with a selected flag that starts false.
 */
package app.payment;

import tw.com.quavazo.android.pi.rows.TalkRoomRow;

public final class TalkRoomItem {
    public boolean selected;
    public TalkRoomRow row;

    public TalkRoomItem(TalkRoomRow talkRoomRow) {
        this.row = talkRoomRow;
    }
}
