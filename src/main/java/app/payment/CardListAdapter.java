/*
 * Shows a list of TalkRoomItem rows, each with a title, an avatar and a check box, and a tap on a
 * row flips that item's selected flag. The adapter keeps the list reference it was given, so the
 * caller sees the same items and their selected flags. The view holder changes that list through
 * its adapter field and then asks for a rebind, which makes onBindViewHolder redraw the check box.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

public final class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<TalkRoomItem> items;
    private Context mContext;

    public CardListAdapter(Context context, ArrayList<TalkRoomItem> datas) {
        this.items = datas;
        mContext = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_tray_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if (position < items.size()) {
            TalkRoomItem talkRoomItem = items.get(position);
            itemViewHolder.titleView.setText(talkRoomItem.row.getTitle());
            String avatar = talkRoomItem.row.getAvatar();
            if (avatar != null) {
                // Keeps only the text after the last '/', so "x/y/pic.png" gives "pic.png". With
                // no '/', lastIndexOf returns -1 and the whole string is kept.
                String str = avatar.substring(avatar.lastIndexOf('/') + 1, avatar.length());
                // The image is looked up by that bare name in the directory from
                // AppUtil.getInstance().getFilesDir(), not at the avatar's own path.
                File file = new File(AppUtil.getInstance().getFilesDir(), str);
                ImageRequestManager requests = BitmapUtil.with(mContext);
                ((ImageRequestBuilder) requests.asType(File.class).load(file.getAbsoluteFile())).placeholder(R.drawable.ic_default_avatar).into(itemViewHolder.avatarView);
            } else {
                itemViewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
            // Set on every bind because a recycled holder still shows the previous row's check
            // state.
            itemViewHolder.checkBox.setChecked(talkRoomItem.selected);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardListAdapter adapter;
        public TextView titleView;
        public ImageView avatarView;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            adapter = CardListAdapter.this;
            titleView = itemView.findViewById(R.id.talkroom_title);
            avatarView = itemView.findViewById(R.id.talkroom_avatar);
            checkBox = itemView.findViewById(R.id.check_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition gives -1 when the holder has no current position, and the size
            // check guards against an index past the end of the list.
            int index = getAdapterPosition();
            if (index != -1 && index < adapter.items.size()) {
                TalkRoomItem talkRoomItem = adapter.items.get(index);
                talkRoomItem.selected = !talkRoomItem.selected;
                // Rebinding this row is what updates the check box, because toggling the flag
                // alone leaves the view unchanged.
                adapter.notifyItemChanged(index);
            }
        }
    }
}
