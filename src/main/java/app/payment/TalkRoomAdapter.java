/*
 * Binds chat rooms to list rows. onCreateViewHolder inflates a row and caches its three text views
 * in a RoomHolder. onBindViewHolder fills those views from the room at the position and sets a
 * click handler that passes that room to the listener. The owner fills rooms and notifies; the
 * adapter never changes it.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

/**
 * The chat tab's list of rooms: each row shows the room's title, its last message and the count
 * of unread messages; a tap opens the room through the listener.
 */
public final class TalkRoomAdapter extends RecyclerView.Adapter<TalkRoomAdapter.RoomHolder> {

    public interface TalkRoomClickListener {
        void openRoom(TalkRoomRow room);
    }

    private final Context context;
    /**
     * Called on each row tap; a null listener passed in makes a tap throw a NullPointerException.
     */
    private final TalkRoomClickListener listener;
    /** The rooms shown, in order; the owner fills it and notifies. */
    public final List<TalkRoomRow> rooms = new ArrayList<>();

    public TalkRoomAdapter(Context context, TalkRoomClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new RoomHolder(LayoutInflater.from(context).inflate(R.layout.item_talk_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomHolder holder, int position) {
        // The room itself is captured for the click, so a tap opens the room this row was bound to
        // even if positions shift later.
        final TalkRoomRow room = rooms.get(position);
        holder.title.setText(room.getTitle());
        holder.lastMessage.setText(room.getLastMessageContent());
        int unread = room.getUnreadMessageCount();
        // A count of 0 or below hides the badge. The text is still set, so a recycled row never
        // keeps another room's number.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(unread));
        // Each bind replaces the handler a recycled holder had from its previous room.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openRoom(room);
            }
        });
    }

    static final class RoomHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView lastMessage;
        final TextView unread;

        RoomHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.talk_room_title);
            lastMessage = (TextView) view.findViewById(R.id.talk_room_last_message);
            unread = (TextView) view.findViewById(R.id.talk_room_unread);
        }
    }
}
