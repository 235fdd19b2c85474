/*
 * Stores a chat room in the talk_rooms table and builds it from server JSON, filling a blank title
 * or avatar from the FriendRow passed in. The unread counter, alarm and last-message fields change
 * only through setters and incrementUnreadMessageCount. The stored update time can only move
 * forward.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "talk_rooms")
public class TalkRoomRow extends tw.com.quavazo.android.pi.rows.Row {

    /**
     * isAlarm treats any value other than "off", including null, as on.
     */
    public static final String ALARM_OFF = "off";
    public static final String ALARM_ON = "on";

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;


    @DatabaseField(columnName = "title", dataType = DataType.STRING, index = true)
    public String title;

    @DatabaseField(columnName = "avatar", dataType = DataType.STRING)
    public String avatar;

    @DatabaseField(columnName = "unread_message_count", dataType = DataType.INTEGER)
    public int unreadMessageCount = 0;

    @DatabaseField(columnName = "alarm", dataType = DataType.STRING)
    public String alarm;

    @DatabaseField(columnName = "last_message_content", dataType = DataType.STRING)
    public String lastMessageContent;

    /**
     * Stored as yyyy-MM-dd HH:mm:ss text; it stays null until setLastMessagedAt is called, because
     * the JSON constructor never sets it.
     */
    @DatabaseField(columnName = "last_messaged_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date lastMessagedAt;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt;

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt;

    public TalkRoomRow() {

    }

    /**
     * id, title and created_at are read with getString, so a missing key throws JSONException.
     * friend is used only when the title is empty or the avatar is absent or empty, and it must be
     * non-null in those cases.
     */
    public TalkRoomRow(FriendRow friend, JSONObject data) throws java.text.ParseException, JSONException {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String _title = data.getString("title");


        if("".equals(_title) || _title.isEmpty()){
            _title = friend.getUsername();
        }

        String _avatar = "";
        // The avatar key is optional. For example, JSON without "avatar", or with an empty one,
        // takes friend.getAvatar().
        if(!data.has("avatar") || data.getString("avatar").isEmpty()) {
            _avatar = friend.getAvatar();
        }else{
            _avatar = data.getString("avatar");
        }

        setId(data.getString("id"));
        setTitle(_title);
        setAvatar(_avatar);
        setCreatedAt(formatter.parse(data.getString("created_at")));
        setUpdatedAt(formatter.parse(data.getString("created_at")));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unread_message_count) {
        this.unreadMessageCount = unread_message_count;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Keeps the later of the stored time and the given time, and the first value is always
     * accepted. Example: with 10:00 stored, setting 09:00 leaves 10:00 and setting 11:00 replaces
     * it. A null argument throws NullPointerException once a time is stored.
     */
    public void setUpdatedAt(Date updatedAt) {
        if(this.updatedAt == null) {
            this.updatedAt = updatedAt;
        }
        else if( updatedAt.getTime() > this.updatedAt.getTime()) {
            this.updatedAt = updatedAt;
        }
    }

    public String getLastMessageContent() {
        return lastMessageContent;
    }

    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    public Date getLastMessagedAt() {
        return lastMessagedAt;
    }

    public void setLastMessagedAt(Date lastMessagedAt) {
        this.lastMessagedAt = lastMessagedAt;
    }

    /**
     * The count changes only in memory and reaches the table when the row is saved.
     */
    public void incrementUnreadMessageCount() {
        this.unreadMessageCount ++;
    }




    public boolean isAlarm() {
        return !TalkRoomRow.ALARM_OFF.equals(this.alarm);
    }
}
