/*
 * Drives the chat room list tab. Every refresh path goes through refreshList: onResume, search
 * edits, becoming visible and four local broadcasts. refreshList does nothing until the fragment
 * is marked visible. It may first fill an empty list on the calling thread, then cancels any
 * earlier background load and starts a new one whose rows replace the adapter's rooms. The
 * broadcast receiver lives from onAttach to onDetach, and onDetach also cancels a pending load.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

/**
 * Chat room list screen. Rows come from RoomStore filtered by the current search text, and
 * rows with an empty title are never shown. Request code 100 is used for AddFriendActivity and 101
 * for TalkRoomActivity.
 */
public final class TalkRoomFragment extends Fragment implements TalkRoomAdapter.TalkRoomClickListener {

    /**
     * Set only by the one-argument constructor. openRoomFromIntent needs it to be a
     * NewDashboardActivity.
     */
    private Context mContext;

    private RecyclerView recyclerView;
    /**
     * Its rooms list is cleared and refilled on each refresh rather than updated item by item.
     */
    TalkRoomAdapter adapter;

    private LinearLayout newTalkButton;
    private LinearLayout menuButton;
    private LinearLayout firstTabButton;
    private LinearLayout secondTabButton;

    /**
     * The tab buttons toggle these so that exactly one panel is visible after a tab click.
     */
    LinearLayout firstPanel;
    LinearLayout secondPanel;

    private TalkBroadcastReceiver receiver;

    private FormInputView searchView;
    /**
     * Updated by textWatcher on every edit. It starts empty until the user types.
     */
    String searchText = "";

    /**
     * The most recent background load, kept so that a newer refresh or onDetach can cancel it.
     */
    private AsyncTask<Void, Void, CopyOnWriteArrayList<TalkRoomRow>> loadTask;
    @Override
    public void openRoom(TalkRoomRow room) {
        // Clicks that carry no row are ignored.
        if (room == null) return;

        Intent intent = new Intent(getActivity(), TalkRoomActivity.class);
        intent.putExtra("room_id", room.getId());
        // The result arrives in onActivityResult, which hands a RESULT_OK return to the dashboard
        // activity.
        startActivityForResult(intent, 101);
        getActivity().overridePendingTransition(R.anim.open_window_motion, R.anim.close_main_motion);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, for example after returning from a room. The
        // call is ignored while the fragment is not visible.
        refreshList();
    }

    /**
     * Each of the four registered actions triggers the same refresh; the branches differ only in
     * which action matched.
     */
    public final class TalkBroadcastReceiver extends BroadcastReceiver {


        private TalkRoomFragment fragment;

        public TalkBroadcastReceiver() {
            // Keeps an explicit reference to the enclosing fragment that refreshList is called on.
            fragment = TalkRoomFragment.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE".equals(intent.getAction())) {
                fragment.refreshList();
            } else if ("tw.com.quavazo.android.pi.TalkServices.BCAST_SEND_MESSAGE".equals(intent.getAction())) {
                fragment.refreshList();
            } else if ("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND".equals(intent.getAction())) {
                fragment.refreshList();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED".equals(intent.getAction())) {
                fragment.refreshList();
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit stores the full text and refreshes. refreshList cancels the previous task,
            // and a cancelled AsyncTask skips onPostExecute, so only the latest query's rows are
            // applied.
            searchText = s.toString();
            refreshList();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guards against registering twice. onDetach resets receiver to null so that a later
        // attach registers again.
        if (receiver == null) {
            receiver = new TalkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE");
            filter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_SEND_MESSAGE");
            filter.addAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }
    // 訊息頁面Fragment的建構子
    @SuppressLint("ValidFragment")
    public TalkRoomFragment(Context context) {
        // Saves the context that openRoomFromIntent later casts to NewDashboardActivity.
        mContext = context;
    }

    /**
     * The public no-argument constructor lets the system re-create the fragment. It leaves
     * mContext null.
     */
    public TalkRoomFragment() {}

    // 建立訊息頁面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_fragment_messages, container, false);

        // 隱藏鍵盤
        InputMethodManager imm = (InputMethodManager)
                AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);

        // 取得頁面中的兩個Panel
        firstPanel = rootView.findViewById(R.id.panel_top_1);
        secondPanel = rootView.findViewById(R.id.panel_top_2);

        newTalkButton = rootView.findViewById(R.id.new_talk_button);
        // 建立新通話的按鈕
        newTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On RESULT_OK with a room_id extra, onActivityResult opens the chosen room in a
                // TalkRoomActivity.
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.open_window_motion, R.anim.close_main_motion);
            }
        });

        menuButton = rootView.findViewById(R.id.menu_button);
        // 設定菜單按鈕需要進入"邀請好友"的頁面
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), InviteActivity2.class);
                // Started without a result, unlike the add-friend and room screens.
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.open_window_motion, R.anim.close_main_motion);

            }
        });

        firstTabButton = rootView.findViewById(R.id.tab_button_1);
        // 跑出Panel1
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
            }
        });

        secondTabButton = rootView.findViewById(R.id.tab_button_2);
        // 跳出Panel2
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
            }
        });

        searchView = rootView.findViewById(R.id.search_layout);
        searchView.setKeyboardVisible(true);
        // textWatcher's afterTextChanged copies the text into searchText and calls refreshList.
        searchView.mTextWatcher = textWatcher;

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        // Passes this fragment as the click listener, so tapping a row ends up in openRoom.
        adapter = new TalkRoomAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }


    private View rootView;
    private boolean visibleToUser;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before refreshing because refreshList returns early while this flag is false. An
        // onResume that comes before the hint is set therefore loads nothing.
        this.visibleToUser = isVisibleToUser;

        // rootView is null until onCreateView runs, and this hint can arrive earlier.
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager)
                    AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
        }

        if (isVisibleToUser)
            refreshList();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (loadTask != null)
            loadTask.cancel(true);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    final void refreshList() {
        if (!visibleToUser)
            return;

        // An empty list is filled synchronously on the calling thread so rows appear at once. The
        // background load below still runs afterwards.
        if (adapter != null && adapter.getItemCount() == 0) {
            reloadRooms();
        }

        // Copied into a final local so the task searches the text as of this call, even if
        // searchText changes before the task runs.
        final String query = searchText;

        // cancel last search request
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new AsyncTask<Void, Void, CopyOnWriteArrayList<TalkRoomRow>>() {

            @Override
            protected CopyOnWriteArrayList<TalkRoomRow> doInBackground(Void... args) {
                return fetchRooms();
            }

            @Override
            protected void onPostExecute(CopyOnWriteArrayList<TalkRoomRow> rows) {
                super.onPostExecute(rows);
                if (adapter == null)
                    return;

                // fetchRooms always returns a list, possibly empty, so the rooms are replaced and
                // the view is notified.
                adapter.rooms.clear();
                if (rows != null) {
                    adapter.rooms.addAll(rows);
                    adapter.notifyDataSetChanged();
                }

            }

            private CopyOnWriteArrayList<TalkRoomRow> fetchRooms() {
                CopyOnWriteArrayList<TalkRoomRow> rows = new CopyOnWriteArrayList<>();

                try {
                    // If the search fails, the error is reported and the rows collected so far are
                    // returned, so a partial list can still be shown.
                    for (TalkRoomRow row : RoomStore.getInstance().searchTalkRooms(query)) {
                        if (row.getTitle().isEmpty())
                            continue;

                        rows.add(row);
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }

                return rows;
            }
        };
        loadTask.execute(new Void[0]);
    }

    private void reloadRooms() {
        CopyOnWriteArrayList<TalkRoomRow> rows = new CopyOnWriteArrayList<>();

        try {
            // Uses the same filtering as fetchRooms, but on the caller's thread and with the live
            // searchText. The adapter is updated only after the loop finishes, so a failure leaves
            // it unchanged.
            for (TalkRoomRow row : RoomStore.getInstance().searchTalkRooms(searchText)) {
                if (row.getTitle().isEmpty())
                    continue;

                rows.add(row);
            }

            if (adapter != null) {
                adapter.rooms.clear();
                adapter.rooms.addAll(rows);
                adapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both handled request codes depend on the result's extras, so a result without them is
        // ignored.
        if (data == null || null == data.getExtras())
            return;

        Bundle extras = data.getExtras();
        switch (requestCode) {

            case 100: // add or open new room
                if (resultCode == Activity.RESULT_OK) {

                    Intent intent = new Intent(getActivity(), TalkRoomActivity.class);
                    // Forwards the room_id chosen on the add-friend screen so that room opens
                    // directly.
                    intent.putExtra("room_id", extras.getString("room_id"));
                    startActivityForResult(intent, 101);
                    getActivity().overridePendingTransition(R.anim.open_window_motion, R.anim.close_main_motion);
                }
                break;
            case 101: // returned from the talk room
                // Forwards only a RESULT_OK return. The hosting activity must be a
                // NewDashboardActivity for the cast to succeed.
                if (resultCode == Activity.RESULT_OK) {

                    ((NewDashboardActivity) getActivity()).handleTransExtras(data);
                }
                break;
        }
    }

    // 依 intent 中的 room_id 開啟聊天室
    public  void openRoomFromIntent(Intent intent){
        // Uses mContext instead of getActivity, so this works only on an instance built with the
        // context constructor. Because the activity starts the room, the result goes to that
        // activity's onActivityResult, not this fragment's.
        Intent intent1 = new Intent(mContext, TalkRoomActivity.class);
        // The intent must carry extras, because getExtras returns null when there are none.
        intent1.putExtra("room_id", intent.getExtras().getString("room_id"));
        ((NewDashboardActivity)mContext).startActivityForResult(intent1, 101);
    }
}
