/*
 * Persists one friend entry and everything attached to it; call() is what
 * TransactionManager.callInTransaction runs in both runnables. In order, it saves the friend row,
 * starts its avatar download, saves the talk room, starts fetching that room's messages, and saves
 * the room's members. Any failure throws out of call() and reaches the caller.
 */
package app.payment;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.TalkMemberRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

final class FriendSaveTask implements Callable {

    private JSONObject friendJson;
    private FriendSyncService service;

    FriendSaveTask(FriendSyncService service, JSONObject friendJson) {
        this.service = service;
        this.friendJson = friendJson;
    }

    @Override
    public final Object call() throws SQLException, ParseException, JSONException {
        return this.saveFriend();
    }

    private Void saveFriend() throws SQLException, ParseException, JSONException {
        // Entries without a friend object are rejected, with the whole entry pretty-printed in the
        // exception message.
        if (this.friendJson.has("friend") == false) {
            throw new JSONException(this.friendJson.toString(4));
        }

        // Save friend to database
        JSONObject friend = this.friendJson.getJSONObject("friend");
        FriendRow friendRow = new FriendRow(friend);
        FriendDao.getInstance().save(friendRow);
        String avatarURL = friendRow.getAvatar();

        // Download avatar
        String avatarFileName = avatarURL.substring(avatarURL.lastIndexOf('/') + 1, avatarURL.length());
        File avatarFile = new File(AppUtil.getInstance().getFilesDir(), avatarFileName);
        AvatarDownloader avatarDownloader = new AvatarDownloader(this.service);
        // The listener broadcasts the new-friend action once the download finishes.
        avatarDownloader.listener = new AvatarDownloadListener(this.service);
        avatarDownloader.execute(new String[]{avatarURL, avatarFile.getAbsolutePath()});

        // Save talk_room to database
        JSONObject jsonObject = this.friendJson.getJSONObject("talk_room");
        // The talk room is tied to the friend row just saved, and its members are tied to the
        // room.
        TalkRoomRow talkRoom = new TalkRoomRow(friendRow, jsonObject);
        RoomStore.getInstance();
        RoomStore.saveTalkRoom(talkRoom);

        TalkService.fetchRoomMessages(service, talkRoom);

        // Save members to database
        JSONArray members = jsonObject.getJSONArray("members");
        ArrayList<TalkMemberRow> memberList = new ArrayList<>();

        // An empty members array still reaches saveAll, as an empty list.
        for(int i = 0; i < members.length(); ++i) {
            JSONObject memberJson = members.getJSONObject(i);
            TalkMemberRow member = new TalkMemberRow(talkRoom, memberJson);
            memberList.add(member);
        }

        TalkMemberRepo.getInstance();
        TalkMemberRepo.saveAll(memberList);

        return null;
    }
}
