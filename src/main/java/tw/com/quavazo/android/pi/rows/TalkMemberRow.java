package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member of a chat room in talk_members, read from the room's "members" array. The id joins
 * room and user, so a room sent again updates its members instead of adding them twice.
 */
@DatabaseTable(tableName = "talk_members")
public class TalkMemberRow {

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "talk_room_id", dataType = DataType.STRING, index = true)
    public String talkRoomId;

    @DatabaseField(columnName = "user_id", dataType = DataType.STRING)
    public String userId;

    public TalkMemberRow() {
    }

    public TalkMemberRow(TalkRoomRow room, JSONObject member) throws JSONException {
        talkRoomId = room.getId();
        userId = member.getString("user_id");
        id = talkRoomId + "_" + userId;
    }
}
