/*
 * Feeds a chat-style RecyclerView from a list of TalkMessageItem entries: each item's type chooses
 * a layout and holder, and onBindViewHolder fills that holder from the item's TalkMessageRow based
 * on the holder's class. Most holders belong to one of two families. BaseCardHolder rows show the
 * sender's avatar, name and time. BaseTalkHolder rows show a time and a status line whose
 * visibility follows the row status. Button clicks in note, store-text and action rows go to the
 * TextCallback given to the constructor, using ids copied from the item at bind time. removeAll
 * and add change the items and refresh the whole list.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TalkMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gives the full year form, used for date headings from any year other than the current one.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Month and day without leading zeros, plus the abbreviated weekday name. Used only for rows
     * from the current year. ("E", not Android's own standalone "c", which the JDK's formatter
     * refuses; both give the same short weekday here.)
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("M/d (EEE)");
    /**
     * A 12-hour clock with an AM/PM marker, used for every message time; all three formatters use
     * the default locale and are shared by every binding, and SimpleDateFormat is not thread-safe,
     * so binding stays on one thread.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * getItemCount, getItemViewType and onBindViewHolder all index into this list, so any change
     * made outside add and removeAll needs its own notify call before RecyclerView sees it.
     */
    public ArrayList<TalkMessageItem> items = new ArrayList<>();

    /** Shows no messages. */
    public final void removeAll() {
        items.clear();
        // A full refresh: RecyclerView rebinds every visible row and runs no item animations.
        notifyDataSetChanged();
    }

    /** Shows these messages after the ones shown. */
    public final void add(ArrayList<TalkMessageItem> newItems) {
        // Appends after the current items, so adding the same list twice shows its entries twice.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Receives showTitle, showError and dismiss from button clicks and is also passed to each
     * transaction card view; only the two store-text holders check it for null.
     */
    TextCallback listener;

    public TalkMessageAdapter(TextCallback listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type values come from getItemViewType: 1 gives the date heading, 2 and 3 transactions, 4
        // the sender row, 5 friend text, 6 and 7 store text, 10 and 11 notes, 8 the action card;
        // any other value, including the -1 for an out-of-range position, falls through to the
        // plain action layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_date, parent, false);
            return new DateHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_transaction_card, parent, false);
            return new TransactionCardHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_transaction_mine, parent, false);
            return new TransactionTalkHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_sender, parent, false);
            return new SenderTalkHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_friend_text, parent, false);
            return new FriendTalkHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_your_text, parent, false);
            return new YourTextHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_my_text, parent, false);
            return new MyTextHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_note_card, parent, false);
            return new NoteCardHolder(view);
        } else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_note, parent, false);
            return new NoteHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_action_card, parent, false);
            return new ActionCardHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.talk_item_action, parent, false);
            return new ActionHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        TalkMessageItem item = items.get(position);
        TalkMessageRow row = item.row;
        // Dispatch goes by holder class, not by type number, so remapping a type in
        // onCreateViewHolder changes what gets bound here; action holders have no branch and bind
        // nothing for each item.
        if (holder instanceof DateHolder) {
            DateHolder dateHolder = (DateHolder) holder;
            Calendar rowCalendar = Calendar.getInstance();
            rowCalendar.setTime(row.getCreatedAt());
            // Compares only the calendar year with the current one: rows from this year get the
            // short month/day/weekday form, and rows from any other year get yyyy/MM/dd.
            if (rowCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                dateHolder.dateText.setText(shortDateFormat.format(row.getCreatedAt()));
            } else {
                dateHolder.dateText.setText(dateFormat.format(row.getCreatedAt()));
            }
        } else if (holder instanceof TransactionCardHolder) {
            TransactionCardHolder cardHolder = (TransactionCardHolder) holder;
            // The header is bound even when the row has no transaction; in that case the row
            // becomes INVISIBLE, which keeps its space in the list, rather than GONE.
            bindHeader(cardHolder, row);
            TransactionRow transactionRow = row.getTransaction();
            if (transactionRow != null) {
                // Visibility is set in both branches because holders are recycled: a holder hidden
                // for an empty row has to be shown again.
                cardHolder.itemView.setVisibility(View.VISIBLE);
                cardHolder.tailCard.setRow(transactionRow);
            } else {
                cardHolder.itemView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof TransactionTalkHolder) {
            TransactionTalkHolder talkHolder = (TransactionTalkHolder) holder;
            bindStatus(talkHolder, row);
            TransactionRow currentRow = row.getTransaction();
            if (currentRow != null) {
                talkHolder.itemView.setVisibility(View.VISIBLE);
                talkHolder.tailCard.setRow(currentRow);
            } else {
                talkHolder.itemView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof SenderTalkHolder) {
            SenderTalkHolder senderHolder = (SenderTalkHolder) holder;
            senderHolder.avatar.setImageBitmap(row.getSenderAvatar());
            senderHolder.nameText.setText(row.getSenderName());
            // The content HTML is built from the sender's own phone number, and LinkMovementMethod
            // makes any links in the resulting text clickable.
            senderHolder.contentText.setText(Html.fromHtml(
                    row.getContentHtml(row.getSenderMbbileNumber())));
            senderHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            senderHolder.timeText.setText(timeFormat.format(row.getCreatedAt()));
        } else if (holder instanceof FriendTalkHolder) {
            FriendTalkHolder friendHolder = (FriendTalkHolder) holder;
            // The friend for this room provides the phone number passed to getContentHtml; its
            // result is used directly, so a friend has to exist for the room id.
            FriendRow friendRow = FriendDao.getInstance().findByTalkRoomId(row.getRoomId());
            friendHolder.contentText.setText(Html.fromHtml(
                    row.getContentHtml(friendRow.getMobilePhone())));
            friendHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            friendHolder.timeText.setText(timeFormat.format(row.getCreatedAt()));
            // Uses the same status rules as bindStatus, written out here because this holder does
            // not extend BaseTalkHolder.
            if ("4".equals(row.getStatus()) ||
                    "2".equals(row.getStatus())) {
                friendHolder.timeText.setVisibility(View.VISIBLE);
            } else {
                friendHolder.timeText.setVisibility(View.GONE);
            }
            if ("2".equals(row.getStatus())) {
                friendHolder.statusText.setVisibility(View.VISIBLE);
            } else {
                friendHolder.statusText.setVisibility(View.GONE);
            }
        } else if (holder instanceof YourTextHolder) {
            YourTextHolder yourHolder = (YourTextHolder) holder;
            bindHeader(yourHolder, row);
            // The store code and name come from the item, not the row; the code stays on the
            // holder so a later button click reports the item bound most recently.
            yourHolder.messageId = item.storeCode;
            yourHolder.storeNameText.setText(item.storeName);
        } else if (holder instanceof MyTextHolder) {
            MyTextHolder myHolder = (MyTextHolder) holder;
            bindStatus(myHolder, row);
            myHolder.messageId = item.storeCode;
            myHolder.storeNameText.setText(item.storeName);
        } else if (holder instanceof NoteCardHolder) {
            NoteCardHolder noteCardHolder = (NoteCardHolder) holder;
            bindHeader(noteCardHolder, row);
            FriendDao.getInstance().findByTalkRoomId(row.getRoomId());
            // Sender name and message content, on two lines.
            noteCardHolder.contentText.setText(row.getSenderName() + '\n' + row.getContent());
            noteCardHolder.itemId = item.storeLabel;
        } else if (holder instanceof NoteHolder) {
            NoteHolder noteHolder = (NoteHolder) holder;
            bindStatus(noteHolder, row);
            // The profile's display name takes the place of the sender name used by the card form
            // of the note.
            noteHolder.contentText.setText(ProfileRow.getInstance().getDisplayName() + '\n' +
                    row.getContent());
            // The label is kept on the holder and read when the detail button is clicked.
            noteHolder.itemId = item.storeLabel;
        }
    }

    /**
     * Fills the avatar, name and time that every BaseCardHolder has, from the row's sender fields;
     * it changes no visibility, so these views stay as the layout declares them.
     */
    private void bindHeader(BaseCardHolder holder, TalkMessageRow row) {
        holder.avatar.setImageBitmap(row.getSenderAvatar());
        holder.nameText.setText(row.getSenderName());
        holder.timeText.setText(timeFormat.format(row.getCreatedAt()));
    }

    /**
     * Shows the time for status "4" or "2" and the status text only for "2": "4" shows the time
     * alone, "2" shows both, and any other status hides both; both views are set every time so a
     * recycled holder never keeps the previous row's visibility.
     */
    private void bindStatus(BaseTalkHolder holder, TalkMessageRow row) {
        holder.timeText.setText(timeFormat.format(row.getCreatedAt()));
        if ("4".equals(row.getStatus()) ||
            "2".equals(row.getStatus())) {
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        if ("2".equals(row.getStatus())) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // An out-of-range position returns -1, which onCreateViewHolder turns into a plain action
        // row.
        if (position >= 0 && position < items.size()) {
            return items.get(position).type;
        } else {
            return -1;
        }
    }

    /**
     * Talk-form note row; its detail button sends itemId, copied from the item's storeLabel at
     * bind time, to listener.showTitle.
     */
    public final class NoteHolder extends BaseTalkHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public String itemId;
        public TextView contentText;
        private Button detailButton;

        public NoteHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.memo_text);
            detailButton = (Button) itemView.findViewById(R.id.detail_button);
            detailButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            adapter.listener.showTitle(itemId);
        }
    }

    /**
     * Card-form note row; its detail button works the same way as in NoteHolder.
     */
    public final class NoteCardHolder extends BaseCardHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public String itemId;
        public TextView contentText;
        private Button detailButton;

        public NoteCardHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.memo_text);
            detailButton = (Button) itemView.findViewById(R.id.detail_button);
            detailButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            adapter.listener.showTitle(itemId);
        }
    }

    /**
     * Card-form action row; its button calls listener.dismiss no matter which item the row shows.
     */
    public final class ActionCardHolder extends BaseCardHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        private Button actionButton;

        public ActionCardHolder(View itemView) {
            super(itemView);
            actionButton = (Button) itemView.findViewById(R.id.action_button);
            actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            adapter.listener.dismiss();
        }
    }

    /**
     * Talk-form action row, created for every type value that no other branch matches; its button
     * also calls listener.dismiss.
     */
    public final class ActionHolder extends BaseTalkHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        private Button actionButton;

        public ActionHolder(View itemView) {
            super(itemView);
            actionButton = (Button) itemView.findViewById(R.id.action_button);
            actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            adapter.listener.dismiss();
        }
    }

    /**
     * Talk-form store-text row; the tail drawable is set once here because binding never changes
     * it, and the button sends messageId to listener.showError.
     */
    public final class MyTextHolder extends BaseTalkHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public String messageId;
        public TextView storeNameText;
        private Button actionButton;

        public MyTextHolder(View itemView) {
            super(itemView);
            storeNameText = (TextView) itemView.findViewById(R.id.store_name);
            actionButton = (Button) itemView.findViewById(R.id.store_button);

            tailImage.setImageResource(R.drawable.ic_friend_talk_tail_me);

            actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The click is dropped when the adapter has no listener.
            if (adapter.listener != null) {
                adapter.listener.showError(messageId);
            }
        }
    }

    /**
     * Card-form store-text row with its own tail drawable; its button click works as in
     * MyTextHolder.
     */
    public final class YourTextHolder extends BaseCardHolder
            implements View.OnClickListener {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public String messageId;
        public TextView storeNameText;
        private Button actionButton;

        public YourTextHolder(View itemView) {
            super(itemView);
            storeNameText = (TextView) itemView.findViewById(R.id.store_name);
            actionButton = (Button) itemView.findViewById(R.id.store_button);

            tailImage.setImageResource(R.drawable.ic_friend_talk_tail_you_ededed);

            actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (adapter.listener != null) {
                adapter.listener.showError(messageId);
            }
        }
    }

    /**
     * A standalone holder with its own time and status views that belongs to neither base family,
     * so onBindViewHolder repeats the status rules for it.
     */
    public final class FriendTalkHolder extends RecyclerView.ViewHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public TextView contentText;
        public TextView timeText;
        public TextView statusText;

        public FriendTalkHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
        }
    }

    /**
     * Sender row that binds its avatar, name, content and time directly instead of through
     * bindHeader, since it is not a BaseCardHolder and has no tail image.
     */
    public final class SenderTalkHolder extends RecyclerView.ViewHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;

        public SenderTalkHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.sender_name_label);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }

    /**
     * Talk-form transaction row; the tail image found by BaseTalkHolder goes to the
     * TransactionView through setTailImageView.
     */
    public final class TransactionTalkHolder extends BaseTalkHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public TransactionView tailCard;

        public TransactionTalkHolder(View itemView) {
            super(itemView);
            tailCard = (TransactionView) itemView.findViewById(R.id.tail_card);
            tailCard.setTailImageView(tailImage);
        }
    }

    /**
     * Card-form transaction row; the card view also gets the adapter's listener through
     * setEnabledCardCheck, which reads the field when the holder is built, after the constructor
     * has set it.
     */
    public final class TransactionCardHolder extends BaseCardHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public TransactionView tailCard;

        public TransactionCardHolder(View itemView) {
            super(itemView);
            tailCard = (TransactionView) itemView.findViewById(R.id.tail_card);
            tailCard.setTailImageView(tailImage);
            tailCard.setEnabledCardCheck(listener);
        }
    }

    /**
     * Views shared by card-form rows, filled by bindHeader; every card layout needs the avatar,
     * sender name, tail image and time ids, otherwise findViewById returns null and binding fails.
     */
    public class BaseCardHolder extends RecyclerView.ViewHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public ImageView avatar;
        public TextView nameText;
        public ImageView tailImage;
        public TextView timeText;

        public BaseCardHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.sender_name_label);
            tailImage = (ImageView) itemView.findViewById(R.id.tail_image);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }

    /**
     * Views shared by talk-form rows, filled by bindStatus; subclasses use tailImage in their own
     * constructors, which works because it is looked up here before their code runs.
     */
    public class BaseTalkHolder extends RecyclerView.ViewHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public TextView timeText;
        public ImageView tailImage;
        public TextView statusText;

        public BaseTalkHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            tailImage = (ImageView) itemView.findViewById(R.id.tail_image);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
        }
    }

    /**
     * Date heading row; onBindViewHolder sets only its date text.
     */
    public final class DateHolder extends RecyclerView.ViewHolder {

        private TalkMessageAdapter adapter = TalkMessageAdapter.this;
        public TextView dateText;

        public DateHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date_label);
        }
    }
}
