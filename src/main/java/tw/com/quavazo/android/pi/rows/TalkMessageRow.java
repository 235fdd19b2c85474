/*
 * Stores one chat message in the talk_messages table through ORMLite and builds it from a server
 * JSON object. The delivery status is set by comparing the sender with the signed-in profile from
 * ProfileRow. Names, phone and avatar come from FriendDao lookups, with fixed fallbacks when a
 * lookup fails. getContentHtml turns the message text into display HTML: it swaps digit runs for
 * placeholder tokens, HTML-encodes the rest, then restores phone links, plain long numbers and
 * money links in their original order.
 */
package tw.com.quavazo.android.pi.rows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.payment.Constants2;
import app.payment.FriendDao;
import app.payment.AppUtil;
import app.payment.TransactionDao;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

@DatabaseTable(tableName = "talk_messages")
public class TalkMessageRow extends tw.com.quavazo.android.pi.rows.Row {

    /**
     * Types are numeric strings, and the constructor compares them as integers, so the order of
     * these values decides which types keep metadata.
     */
    public static final String TYPE_CHAT = "1"; // 文字訊息
    public static final String TYPE_TRANSACTION = "2"; // 系統交易
    public static final String TYPE_GROUPBUY = "3"; // 開團
    public static final String TYPE_VIDEO = "4"; // 影片

    /**
     * Statuses 2 and 4 describe messages the current user sent, and 5 and 6 describe messages
     * received; the constructor picks only among these four.
     */
    public static final String STATUS_READ = "2"; //正常(對方已讀)
    public static final String STATUS_UNSEND = "3"; //送出中
    public static final String STATUS_SENT = "4"; //(對方未讀)
    public static final String STATUS_INCOMING_UNREAD = "5"; //( 未讀)
    public static final String STATUS_INCOMING_READ = "6"; //(已讀)
    public static final String STATUS_HIDE = "7";

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "room_id", index = true, dataType = DataType.STRING)
    public String roomId;

    @DatabaseField(columnName = "sender_id", dataType = DataType.STRING)
    public String senderId;

    @DatabaseField(columnName = "receiver_id", dataType = DataType.STRING)
    public String receiverId;

    @DatabaseField(columnName = "transaction_id", dataType = DataType.STRING)
    public String transactionId;

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    public String type;

    @DatabaseField(columnName = "content", dataType = DataType.STRING)
    public String content;

    @DatabaseField(columnName = "meta_data", dataType = DataType.STRING)
    public String metaData;

    /**
     * Holds the readers' ids as the server sent them; the constructor searches this as text for
     * the current profile id instead of splitting it.
     */
    @DatabaseField(columnName = "read_user_ids", dataType = DataType.STRING)
    public String readUserIds;

    @DatabaseField(columnName = "read_count", dataType = DataType.INTEGER)
    public int readCount;

    @DatabaseField(columnName = "status", dataType = DataType.STRING, index = true)
    public String status;

    /**
     * Defaults to the moment the object is built and is stored as yyyy-MM-dd HH:mm:ss text, so
     * milliseconds are lost on save.
     */
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();


    /**
     * Not a database column, so it starts empty after every load from the table.
     */
    private TransactionRow transaction;
    private boolean trans_fetched = false;

    public TalkMessageRow() {
    }

    /**
     * Each key is read with getString, so a missing key throws JSONException; a non-numeric
     * read_count or type throws NumberFormatException. Dates are parsed in the device's default
     * time zone.
     */
    public TalkMessageRow(JSONObject data) throws java.text.ParseException, JSONException {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        setId(data.getString("id"));
        setType(data.getString("type"));
        setRoomId(data.getString("room_id"));
        setSenderId(data.getString("user_id"));
        setReceiverId(data.getString("listener_user_id"));
        setTransactionId(data.getString("transaction_id"));
        setContent(data.getString("content"));
        setReadUserIds(data.getString("read_user_ids"));
        setReadCount(Integer.valueOf(data.getString("read_count")));
        // Metadata is kept only for types numerically at or above the group-buy type (for example
        // "3" and "4") and only when the key is present; other messages leave metaData null.
        if (
                getType() != null &&
                        Integer.parseInt(getType()) >= Integer.parseInt(TalkMessageRow.TYPE_GROUPBUY) &&
                        data.has("metadata")
        ) {
            setMetaData(data.getString("metadata"));
        }

        // The direction checks read senderId, so this block must stay after setSenderId. Example:
        // an outgoing message with read_count 0 becomes STATUS_SENT, and with read_count 1 it
        // becomes STATUS_READ.
        if (isOutgoing() && this.getReadCount() == 0) {
            setStatus(STATUS_SENT);
        } else if (isOutgoing() && this.getReadCount() > 0) {
            setStatus(STATUS_READ);
        } else if (isIncoming() && Pattern.compile("(?<![\\w-])" + Pattern.quote(ProfileRow.getInstance().getId()) + "(?![\\w-])").matcher(this.getReadUserIds()).find()) {
            setStatus(STATUS_INCOMING_READ);
        } else {
            setStatus(STATUS_INCOMING_UNREAD);
        }
        setCreatedAt(formatter.parse(data.getString("created_at")));
        setUpdatedAt(formatter.parse(data.getString("updated_at")));

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String room_id) {
        this.roomId = room_id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String sender_id) {
        this.senderId = sender_id;
    }

    public String getReceiverId() {
        return receiverId == null ? "" : receiverId;
    }

    public void setReceiverId(String receiver_id) {
        this.receiverId = receiver_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Like getReceiverId, this returns an empty string instead of null, so getTransaction passes
     * "" to the lookup when no id is set.
     */
    public String getTransactionId() {
        return transactionId == null ? "" : transactionId;
    }

    public void setTransactionId(String transaction_id) {
        this.transactionId = transaction_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadUserIds() {
        return readUserIds;
    }

    public void setReadUserIds(String readUserIds) {
        this.readUserIds = readUserIds;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
     * Any exception from the lookup, including one from calling getUsername on a null result,
     * yields the text "unnamed".
     */
    public String getReceiverName() {
        try {
            return FriendDao.getInstance().findById(this.receiverId).getUsername();
        } catch (Exception e) {
            return "unnamed";
        }
    }

    public String getSenderName() {
        try {
            return FriendDao.getInstance().findById(this.senderId).getUsername();
        } catch (Exception e) {
            return "unnamed";
        }
    }

    public String getSenderMbbileNumber() {
        try {
            return FriendDao.getInstance().findById(this.senderId).getMobilePhone();
        } catch (Exception e) {
            return "unnamed";
        }
    }

    /**
     * When the lookup fails, it decodes the bundled ic_name_after drawable anew on each call.
     */
    public Bitmap getSenderAvatar() {
        try {
            return FriendDao.getInstance().findById(this.senderId).getAvatarImage();
        } catch (Exception e) {
            return BitmapFactory.decodeResource(AppUtil.getInstance().getResources(), R.drawable.ic_name_after);
        }
    }

    public boolean isVideo() {
        return TalkMessageRow.TYPE_VIDEO.equals(this.type);
    }

    public boolean isChat() {
        return TalkMessageRow.TYPE_CHAT.equals(this.type);
    }

    public boolean isTransaction() {
        return TalkMessageRow.TYPE_TRANSACTION.equals(this.type);
    }

    public boolean isGroupBuy() {
        return TalkMessageRow.TYPE_GROUPBUY.equals(this.type);
    }

    /**
     * Both direction checks compare senderId with the profile id, and they throw
     * NullPointerException when senderId is null; exactly one of them is true for a message.
     */
    public boolean isIncoming() {
        return !this.senderId.equals(ProfileRow.getInstance().getId());
    }

    public boolean isOutgoing() {
        return this.senderId.equals(ProfileRow.getInstance().getId());
    }

    /**
     * Queries at most once per instance: the flag is set even when nothing is found, so a null
     * result is returned from then on without another query.
     */
    public TransactionRow getTransaction() {
        if (this.transaction == null && this.trans_fetched == false) {
            TransactionDao.getInstance();
            this.transaction = TransactionDao.findById(this.getTransactionId());
            this.trans_fetched = true;
        }
        return this.transaction;
    }


    /**
     * Each number class is replaced by a token, and its rendering is stored under a running
     * counter; after encoding, replaceFirst puts back the n-th value at the n-th token. Example:
     * "pay 250 to 0912345678, ref 12345" gives a mobile link, a plain 12345 and a money link for
     * 250 carrying transaction_id. content must be non-null.
     */
    public String getContentHtml(String transaction_id){

        int ctmobile = 0;
        int ctmoney = 0;
        int ctmumber = 0;
        int cvmobile = 0;
        int cvmoney = 0;
        int cvumber = 0;

        HashMap<Integer, String> map_mobile = new HashMap<Integer, String>();
        HashMap<Integer, String> map_money = new HashMap<Integer, String>();
        HashMap<Integer, String> map_number = new HashMap<Integer, String>();

        String target = this.content;

        ArrayList<String> youtube_vids = new ArrayList<String>();

        Matcher m;
        //先把電話號碼找出來搬走
        m = Pattern.compile("(?<![0-9])09[0-9]{8}(?![0-9])").matcher(target);
        while (m.find()) {
            String match = target.substring(m.start(), m.end());
            String anchor = "<a href=\"com.pi.android://dashboardactivity?mobile=" + match + "\">" + match + "</a>";
            map_mobile.put(ctmobile++, anchor);
        }
        //先把所有的電話號碼換成com_pi_android_match_mobile
        target = target.replaceAll("(?<![0-9])09[0-9]{8}(?![0-9])", "com_pi_android_match_mobile");

        //再把所有大於三的數字號碼找出來搬走
        m = Pattern.compile("[0-9]{4,}").matcher(target);
        while(m.find()){
            String match = target.substring(m.start(), m.end());
            if(match.equals("0"))
                match = "0";
            map_number.put(ctmumber++, match);
        }
        //先把所有大於3數字的號碼換成com_pi_android_match_number
        target = target.replaceAll("[0-9]{4,}", "com_pi_android_match_number");

        //再把1000的掰出來
        m = Pattern.compile("1000").matcher(target);
        while(m.find()){
            String match = target.substring(m.start(), m.end());
            match = "<a href=\"com.pi.android://dashboardactivity?mobile=" + transaction_id + "&money=" + match + "\">" + match + "</a>";
            map_money.put(ctmoney++, match);

        }
        //再把1000換掉
        target = target.replaceAll("1000", "com_pi_android_match_money");

        //再把所有小於最數字的搬出來 (其中把零元不轉成連接)
        m = Pattern.compile("[0-9]{1,3}").matcher(target);
        while (m.find()) {
            String match = target.substring(m.start(), m.end());
            String checks = match.substring(0, 1);

            if (checks.equals("0")) {
                match = match;
            } else if (match.equals("0")) {
                match = "0";
            } else {
                match = "<a href=\"com.pi.android://dashboardactivity?mobile=" + transaction_id + "&money=" + match + "\">" + match + "</a>";
            }
            map_money.put(ctmoney++, match);
        }
        //把match_money 換掉

        target = target.replaceAll("[0-9]{1,3}", "com_pi_android_match_money");

        // Encoding runs after every number is tokenised and before the tokens are put back. User
        // text like "<" becomes "&lt;", but the inserted anchors are not escaped. The tokens are
        // only letters and underscores, so encoding leaves them unchanged.
        target = TextUtils.htmlEncode(target);

        if(youtube_vids.size() > 0){
            //有影片時依序替換佔位字串
            m = Pattern.compile(Constants2.youtubeMatchKey).matcher(target);
            for(String va : youtube_vids){
                if(m.find()){
                    target = target.replaceFirst(Constants2.youtubeMatchKey, va);
                }
            }
        }

        // m counts the tokens before any replacement is made, and each find is paired with one
        // replaceFirst on the leftmost remaining token, so cvmobile walks map_mobile from 0
        // upward.
        if(ctmobile > 0) {
            m = Pattern.compile("com_pi_android_match_mobile").matcher(target);

            while (m.find()) {
                target = target.replaceFirst("com_pi_android_match_mobile", map_mobile.get(cvmobile));
                cvmobile++;
            }
        }

        if(ctmumber > 0) {
            m = Pattern.compile("com_pi_android_match_number").matcher(target);
            while (m.find()) {
                target = target.replaceFirst("com_pi_android_match_number", map_number.get(cvumber));
                cvumber++;
            }
        }

        if(ctmoney > 0) {
            m = Pattern.compile("com_pi_android_match_money").matcher(target);
            while (m.find()) {
                target = target.replaceFirst("com_pi_android_match_money", map_money.get(cvmoney));
                cvmoney++;
            }
        }
        //找找\\n alone
        target = target.replaceAll("\\n", "<br>");

        return target;

    }

}
