/*
 * Holds one contact as a row of the ORMLite table friends, built empty or from server JSON. Its
 * title is the nickname, and getUsername falls back to the real name. getTalkRoom looks up the
 * stored room id through RoomStore. getAvatarImage loads a bitmap from a local file named after
 * the last path segment of avatar the first time it is needed and caches it.
 */
package tw.com.quavazo.android.pi.rows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.payment.ImageEncoder;
import app.payment.AppUtil;
import app.payment.RoomStore;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

@DatabaseTable(tableName = "friends")
public class FriendRow extends Row {
	@DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
	public String id;
	@DatabaseField(columnName = "user_id", dataType = DataType.STRING)
	public String userId;
	@DatabaseField(columnName = "realname", dataType = DataType.STRING)
	public String realname;
	@DatabaseField(columnName = "nickname", dataType = DataType.STRING)
	public String nickname;
	@DatabaseField(columnName = "mobile_phone", dataType = DataType.STRING)
	public String mobilePhone;
	@DatabaseField(columnName = "avatar", dataType = DataType.STRING)
	public String avatar;
	@DatabaseField(columnName = "talk_room_id", dataType = DataType.STRING)
	public String talkRoomId;
	@DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date createdAt = new Date();
	@DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date updatedAt = new Date();

	/**
	 * Not a DatabaseField, so the cached bitmap is never written to the table.
	 */
	private Bitmap imageAvatar = null;

	public FriendRow() {

	}

	/**
	 * A JSON null or missing nickname leaves the field null instead of storing text. Every "http:"
	 * in the avatar is replaced with "https:". A null or missing updated_at reuses created_at,
	 * since isNull is true in both cases.
	 */
	public FriendRow(JSONObject json) throws ParseException, JSONException {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setId(json.getString("id"));
		setUserId(json.getString("user_id"));
		setRealname(json.getString("real_name"));
		if (!json.isNull("nickname"))
			setNickname(json.getString("nickname"));
		setAvatar(json.getString("avatar").replace("http:", "https:"));
		setMobilePhone(json.getString("mobile_phone"));
		setTalkRoomId(json.getString("talk_room_id"));
		setCreatedAt(format.parse(json.getString("created_at")));
		setUpdatedAt(format.parse(json.getString(json.isNull("updated_at") ? "created_at" : "updated_at")));
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getTitle() {
		return this.nickname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Falls back to the real name when the nickname is null, empty or the literal text "null",
	 * which is what getString returns for a JSON null.
	 */
	public String getUsername() {
		if (nickname == null || nickname.equals("null") || nickname.length() == 0) {
			return this.getRealname();
		} else {
			return nickname;
		}
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTalkRoomId() {
		return talkRoomId;
	}

	public void setTalkRoomId(String talkRoomId) {
		this.talkRoomId = talkRoomId;
	}

	/**
	 * findTalkRoom is static; getInstance is called first and its result is discarded.
	 */
	public TalkRoomRow getTalkRoom() {
		RoomStore.getInstance();
		return RoomStore.findTalkRoom(this.getTalkRoomId());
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

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * The file name is the text after the last '/': avatar "a/b/c.png" gives "c.png", looked up in
	 * the app's files directory. A missing file caches the placeholder drawable, so later calls
	 * never check the file again. A failed load reports the error and returns null without
	 * caching, so the next call tries again. avatar must be non-null.
	 */
	public Bitmap getAvatarImage() {
		if (imageAvatar != null) {
			return imageAvatar;
		}
		int index = avatar.lastIndexOf('/');
		String fileName = avatar.substring(index + 1, avatar.length());
		File file = new File(AppUtil.getInstance().getFilesDir(), fileName);
		if (file.exists()) {
			try {
				imageAvatar = ImageEncoder.loadScaledBitmap(file);
				return imageAvatar;
			} catch (Exception ex) {
				AppUtil.reportException(ex);
			}
		} else {
			imageAvatar = BitmapFactory.decodeResource(AppUtil.getInstance().getResources(),
					R.drawable.ic_name_after);
		}

		return imageAvatar;
	}

}
