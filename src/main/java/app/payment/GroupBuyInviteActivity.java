/*
 * Lets the user pick chat rooms and sends each one a group-buy invitation for a store named in the
 * launch intent. onCreate loads every talk room from RoomStore into allRooms and a parallel
 * filteredRooms list that backs the adapter. Both lists hold the same TalkRoomItem objects, so a
 * selection flag on an item is seen through either list. The search field's watcher rebuilds
 * filteredRooms from allRooms on each edit. The toolbar action gathers the selected rooms, saves
 * one invitation message per room through TalkMessageRepo, asks TalkService to send, and closes
 * with result code 1100.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

public class GroupBuyInviteActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CardListAdapter adapter;
    private EditText searchField;
    private String storeId, storeName;
    private ArrayList<TalkRoomItem> allRooms = new ArrayList<>();
    /**
     * The adapter is given this list object itself, so it must be cleared and refilled in place,
     * never replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<TalkRoomItem> filteredRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.style.AppTheme_Message_Default;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buy_invite);

        setActionIcon(R.drawable.ic_check);

        initViews();

        this.storeId = this.getIntent().getStringExtra("group_buy_store_id");
        // finish() does not leave onCreate, so the rest of the setup below still runs before the
        // activity closes.
        if(TextUtils.isEmpty(this.storeId)) {
            this.finish();
        }

        this.storeName = this.getIntent().getStringExtra("store_name");
        // A missing name becomes "" so the message text never contains the word null, and the
        // store_name key stays in the metadata, since org.json's put with a null value would
        // remove the key.
        if(this.storeName == null) {
            this.storeName = "";
        }

        List<TalkRoomRow> talkRooms = RoomStore.getInstance().getAllTalkRooms();
        this.allRooms.clear();
        this.filteredRooms.clear();
        for(TalkRoomRow r : talkRooms) {
            TalkRoomItem i = new TalkRoomItem(r);
            this.allRooms.add(i);
            this.filteredRooms.add(i);
        }

        this.recyclerView = (RecyclerView)this.findViewById(R.id.talk_room_list_view);

        // 设置列表相关属性
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        this.adapter = new CardListAdapter(this, filteredRooms);
        this.recyclerView.setAdapter(adapter);

        this.searchField = (EditText)this.findViewById(R.id.search_field);
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.ed_search);
        String hint = " _ Search";
        SpannableString hintSpan = new SpannableString(hint);
        // The span covers index 1 to 2 of " _ Search", which is the underscore, so ImageSpan draws
        // the search icon there and the hint reads as a space, the icon, then " Search".
        hintSpan.setSpan(imageSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchField.setHint(hintSpan);

        this.searchField.addTextChangedListener(searchWatcher);
        this.searchField.clearFocus();

        final Activity activity = this;
        // Runs 100 ms after setup on the UI thread and hides the soft keyboard for the search
        // field's window.
        this.searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }, 100L);

        this.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<TalkRoomRow> selectedRooms = new ArrayList<>();
                // Scans allRooms rather than filteredRooms, so rooms picked earlier but hidden by
                // the current search are still invited.
                for(TalkRoomItem item : allRooms) {
                    if(item.selected) {
                        selectedRooms.add(item.row);
                    }
                }

                // With nothing selected no message is built, but the activity still returns 1100
                // and closes.
                if(selectedRooms.size() != 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Every message in one send shares this second-resolution timestamp, and count
                    // keeps the ids distinct within the batch: three rooms give the timestamp
                    // followed by 0, 1 and 2, and an eleventh room would append 10.
                    String id = format.format(new Date());
                    int count = 0;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("store_id", storeId);
                        json.put("store_name", storeName);
                        String metaData = json.toString();
                        String message = "\"" + storeName + "\" 這家店太棒了，邀您一起團購";
                        ArrayList<TalkMessageRow> messages = new ArrayList<TalkMessageRow>();
                        for(TalkRoomRow room : selectedRooms) {
                            TalkMessageRow row = new TalkMessageRow();
                            row.setId(id + count);
                            count++;
                            row.setSenderId(ProfileRow.getInstance().getId());
                            // Receiver and room are both set to the room's own id.
                            row.setReceiverId(room.getId());
                            row.setRoomId(room.getId());
                            row.setContent(message);
                            row.setMetaData(metaData);
                            row.setType("3");
                            row.setStatus("3");
                            row.setReadCount(0);
                            row.setReadUserIds("[]");
                            row.setCreatedAt(new Date());
                            row.setUpdatedAt(new Date());
                            messages.add(row);
                        }

                        // All rows are saved before the send request, and the service call carries
                        // only the activity, not the messages.
                        TalkMessageRepo.getInstance().saveAll(messages);
                        TalkService.sendSendMessage(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                activity.setResult(1100);
                activity.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without setResult, so the caller receives Activity's default RESULT_CANCELED
        // instead of 1100.
        this.finish();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String searchTerm = editable.toString();
            // Refilled in place because the adapter holds this same list object.
            filteredRooms.clear();
            // An empty term restores every room in its original order.
            if(TextUtils.isEmpty(searchTerm)) {
                filteredRooms.addAll(allRooms);
            } else {
                for(TalkRoomItem row : allRooms) {
                    String title = row.row.getTitle();
                    // Case-sensitive substring test: "Buy" matches a title "Group Buy" but "buy"
                    // does not. Rooms with a null or empty title are hidden whenever the term is
                    // non-empty.
                    boolean show = !TextUtils.isEmpty(title) && title.indexOf(searchTerm) != -1;
                    if(show) {
                        filteredRooms.add(row);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    };
}
