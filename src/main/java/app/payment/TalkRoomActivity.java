/*
 * Shows one chat room's messages and lets the user send text, share an uploaded video, toggle the
 * room's alarm, and jump to payment, store or log-out screens. onResume reads the room id from the
 * intent, looks up the room and friend rows, registers a local broadcast receiver and starts a
 * MessageLoadTask. Each matching broadcast and each sent text message restarts that task, which
 * rebuilds the whole adapter list from the message repository on a background thread. Sending
 * never calls the server from here: a message row is saved locally and TalkService.sendSendMessage
 * is asked to deliver it. progressDialog is shared by the video upload path and the callbacks that
 * close it.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.netdata.response.video.GetVideoResponse;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.StoreRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * The activity is its own TextCallback for the adapter and its own FileUploadTask.UploadListener,
 * so adapter events and upload events both arrive as the overridden methods below.
 */
public class TalkRoomActivity extends BaseActivity implements TextCallback, FileUploadTask.UploadListener {
   /**
    * Upload dialog created in uploadVideo and closed, then nulled, by onVideoUploaded,
    * hideProgress, onRequestError and onDestroy, so each of them checks it for null before use.
    */
   private ProgressDialog progressDialog;
    protected MessageDialog alertDialog;
    private LinearLayout footerLayout;


    /**
     * Points at this activity and is handed to TalkMessageAdapter, so adapter events reach the
     * TextCallback methods overridden here.
     */
    private TextCallback adapterListener;

    /**
     * Taken from the "room_id" intent extra on every onResume; the background load, the send path
     * and the room and friend lookups all key on it.
     */
    private String roomId;
    /**
     * Looked up in onResume; its id is used as room and receiver of video messages, and its alarm
     * flag drives the title-bar icon.
     */
    private TalkRoomRow roomRow;
    /**
     * Friend linked to this room; selectClickListener hands its mobile number back to the calling
     * activity.
     */
    private FriendRow friendRow;
    private RecyclerView messageList;
    private TalkMessageAdapter messageAdapter;
    private Button sendButton;
    private EditText inputText;
    private TalkBroadcastReceiver receiver;
    private ImageButton attachButton;
    /**
     * Set by showMessage and read by openTransaction, including later from onActivityResult after
     * a card was added under request 116, so it must survive between those calls.
     */
    private String transactionId;
    private VideoInsertDialog loadingHelper;

    /**
     * The current MessageLoadTask. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so a load replaced by reloadMessages never touches the adapter.
     */
    private AsyncTask<Void, Void, ArrayList<TalkMessageItem>> loadTask;

    /**
     * Called by FileUploadTask with the parsed GetVideoResponse. Closes the progress dialog, then
     * on success builds a type "4" message whose metadata JSON holds the returned media_url, saves
     * it and asks TalkService to send it. On failure a general error ConfirmDialog is shown
     * instead.
     */
    @Override
    public void onVideoUploaded(Object response) {

        GetVideoResponse res = (GetVideoResponse) response;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (res.isSuccess()) {

            String url = res.media_url;

            // The id is the local time to the millisecond, a 17-digit yyyyMMddHHmmssSSS string, so
            // messages sent one after another get their own ids.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String id = format.format(new Date());
            // The metadata comes out as a one-key object, video_url mapped to the URL;
            // MessageLoadTask reads that same key back for video items.
            JSONObject metaData = new JSONObject();
            try {
                metaData.put("video_url", url);
                String content = metaData.toString();

                TalkMessageRow msg = new TalkMessageRow();
                msg.setId(id);
                msg.setSenderId(ProfileRow.getInstance().getId());
                msg.setReceiverId(roomRow.getId());
                msg.setRoomId(roomRow.getId());
                msg.setContent("分享一段好看的影片");
                msg.setMetaData(content);
                msg.setType("4");
                // Status "3" matches what sendClickListener sets on a new outgoing text message.
                msg.setStatus("3");
                msg.setReadCount(0);
                msg.setReadUserIds("[]");
                msg.setCreatedAt(new Date());
                msg.setUpdatedAt(new Date());
                // The row is stored before TalkService is asked to send, and the list is always
                // rebuilt from the repository, so the new message shows on the next reload.
                TalkMessageRepo.getInstance().save(msg);
                TalkService.sendSendMessage(this);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Ends the success branch here; nothing after the if/else runs.
            return;
        } else {
            super.dismissProgress();
            errorDialog = new ConfirmDialog(this, R.string.general_error);
            errorDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        themeResId = R.style.AppTheme_Orange;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_room);

        messageList = (RecyclerView) findViewById(R.id.listView);

        // Vertical list in repository order; onPostExecute scrolls to the last position, so the
        // newest loaded item ends up in view.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(manager);
        messageList.setItemAnimator(new DefaultItemAnimator());

        adapterListener = this;
        messageAdapter = new TalkMessageAdapter(adapterListener);
        messageList.setAdapter(messageAdapter);

        sendButton = (Button) findViewById(R.id.send_button);
        // The button keeps the layout's initial enabled state until inputWatcher sees the first
        // text change.
        sendButton.setOnClickListener(this.sendClickListener);

        inputText = (EditText) findViewById(R.id.input_text);
        inputText.addTextChangedListener(this.inputWatcher);

        attachButton = (ImageButton) findViewById(R.id.attach_button);
        attachButton.setOnClickListener(this.selectClickListener);

        footerLayout = (LinearLayout) findViewById(R.id.footer_layout);

        // The title bar's right button toggles the room alarm through alarmClickListener.
        setRightButtonListener(alarmClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Stops a pending load from updating the adapter while the activity is not in the
        // foreground; onResume starts a fresh one.
        this.loadTask.cancel(true);

        // The receiver is unregistered and nulled here so that onResume registers a new one,
        // keeping one registration per resumed period.
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        roomId = getIntent().getStringExtra("room_id");

        // Room and friend are looked up again on each resume, so changes saved elsewhere, such as
        // the alarm flag, are picked up.
        roomRow = RoomStore.getInstance().findTalkRoom(roomId);
        friendRow = FriendDao.getInstance().findByTalkRoomId(roomId);
        // The icon reflects the stored alarm flag; alarmClickListener flips the flag and the icon
        // together.
        if (roomRow.isAlarm()) {
            setAlarmIcon(R.drawable.ic_friend_not_open);
        } else {
            setAlarmIcon(R.drawable.ic_friend_not_close);
        }
        setTitleText(roomRow.getTitle());

        // The five actions cover new, read and sent messages, transaction updates and new friends;
        // each of them leads to a full reload.
        if (this.receiver == null) {
            this.receiver = new TalkBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE");
            intentFilter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_READ_MESSAGE");
            intentFilter.addAction("tw.com.quavazo.android.pi.TalkServices.BCAST_SEND_MESSAGE");
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
            intentFilter.addAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");

            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, intentFilter);
        }

        // Reloading on each resume brings in messages that arrived while the activity was paused
        // and its receiver was off.
        reloadMessages();
    }

    /**
     * Cancels any running load before starting a new MessageLoadTask, so bursts of broadcasts end
     * with only the newest load posting results. An AsyncTask can be executed once only, so a new
     * instance is made each time.
     */
    private void reloadMessages() {

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        this.loadTask = new MessageLoadTask(this);
        this.loadTask.execute();
    }

    /**
     * Inner receiver bound to the enclosing activity. Every listened action ends in the same
     * reloadMessages call, so the branches differ only in which action matched.
     */
    public final class TalkBroadcastReceiver extends BroadcastReceiver {


        private TalkRoomActivity owner;

        public TalkBroadcastReceiver() {
            this.owner = TalkRoomActivity.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("tw.com.quavazo.android.pi.TalkServices.BCAST_NEW_MESSAGE".equals(intent.getAction())) {
                owner.reloadMessages();
            } else if ("tw.com.quavazo.android.pi.TalkServices.BCAST_SEND_MESSAGE".equals(intent.getAction())) {
                owner.reloadMessages();
            } else if ("tw.com.quavazo.android.pi.TalkServices.BCAST_READ_MESSAGE".equals(intent.getAction())) {
                owner.reloadMessages();
            } else if ("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED".equals(intent.getAction())) {
                owner.reloadMessages();
            } else if ("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND".equals(intent.getAction())) {

                owner.reloadMessages();
            }
        }
    }

    /**
     * Builds the list of TalkMessageItem rows off the main thread and swaps it into the adapter in
     * onPostExecute. It also implements Runnable so it can be posted to the RecyclerView as a
     * delayed second scroll to the bottom.
     */
    final class MessageLoadTask extends AsyncTask<Void, Void, ArrayList<TalkMessageItem>> implements Runnable {

        private TalkRoomActivity owner;

        MessageLoadTask(TalkRoomActivity owner) {

            this.owner = owner;
        }

        @Override
        protected void onPostExecute(ArrayList<TalkMessageItem> items) {

            super.onPostExecute(items);
            // The adapter's contents are replaced wholesale, not merged, so the list order always
            // equals the order returned by findByRoomId.
            owner.messageAdapter.removeAll();
            if (items != null)
                owner.messageAdapter.add(items);
            owner.messageAdapter.notifyDataSetChanged();
            // Scrolls to the last item right away, then again 100 ms later through run(), which
            // uses the adapter's item count at that moment.
            owner.messageList.scrollToPosition(items.size() - 1);
            owner.messageList.postDelayed(this, 100);
        }

        @Override
        protected ArrayList<TalkMessageItem> doInBackground(Void... voids) {

            return loadMessages();
        }

        /**
         * Walks the room's messages in repository order and emits one item per shown message,
         * inserting a date header item, view type 1, whenever the yyyy/MM/dd day changes. View
         * types pair incoming and outgoing: group buy 6 and 7, transaction 2 and 3, chat 4 and 5,
         * video 10 and 11, anything else 8 and 9. Any exception is reported and the items built so
         * far are returned.
         */
        private ArrayList<TalkMessageItem> loadMessages() {

            ArrayList<TalkMessageItem> list = new ArrayList<TalkMessageItem>();

            try {

                ArrayList<TalkMessageRow> readMessages = new ArrayList<>();
                // Iterating a CopyOnWriteArrayList works on a snapshot, so writes to that list
                // from other threads during the loop do not disturb it.
                CopyOnWriteArrayList<TalkMessageRow> messages = TalkMessageRepo.getInstance().findByRoomId(roomId);

                String lastGroupDate = null;
                // Created per load and used only on this thread, since SimpleDateFormat is not
                // safe to share across threads.
                SimpleDateFormat roomDateFormat = new SimpleDateFormat("yyyy/MM/dd");

                for (TalkMessageRow message : messages) {

                    // Messages with status "7" are skipped entirely: no item, no date header and
                    // no read report.
                    if ("7".equals(message.getStatus()))
                        continue;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(message.getCreatedAt());

                    String now = roomDateFormat.format(message.getCreatedAt());

                    // Example: three messages, two on one day and one on the next, give header,
                    // message, message, header, message.
                    if (lastGroupDate == null || !lastGroupDate.equals(now)) {

                        TalkMessageItem dateItem = new TalkMessageItem(message, 1);
                        list.add(dateItem);
                        lastGroupDate = now;
                    }

                    // The type checks are tried in this order, so a message matching several of
                    // them is shown as the first match.
                    if (message.isGroupBuy()) {
                        TalkMessageItem item = null;
                        if (message.isIncoming())
                            item = new TalkMessageItem(message, 6);
                        else
                            item = new TalkMessageItem(message, 7);
                        try {
                            // Empty metadata leaves storeCode and storeName unset. A JSON error
                            // after store_id is read leaves storeCode set and storeName unset, and
                            // the item is still added.
                            if (!TextUtils.isEmpty(message.getMetaData())) {
                                JSONObject obj = new JSONObject(message.getMetaData());
                                item.storeCode = obj.getString("store_id");
                                item.storeName = obj.getString("store_name");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(item);

                    } else if (message.isTransaction()) {

                        TransactionRow transaction = message.getTransaction();

                        // A transaction message whose transaction row is null produces no item,
                        // though it can still be reported as read below.
                        if (transaction != null) {

                            if (message.isIncoming()) {

                                TalkMessageItem transactionItem = new TalkMessageItem(message, 2);
                                list.add(transactionItem);


                            } else {

                                TalkMessageItem transactionItem = new TalkMessageItem(message, 3);
                                list.add(transactionItem);
                            }
                        }
                    } else if (message.isChat()) {

                        if (message.isIncoming()) {
                            TalkMessageItem textItem = new TalkMessageItem(message, 4);
                            list.add(textItem);
                        } else {

                            TalkMessageItem textItem = new TalkMessageItem(message,
                                    5);
                            list.add(textItem);
                        }
                    } else if (message.isVideo()) {
                        TalkMessageItem item = null;
                        if (message.isIncoming())
                            item = new TalkMessageItem(message, 10);
                        else
                            item = new TalkMessageItem(message, 11);
                        try {
                            if (!TextUtils.isEmpty(message.getMetaData())) {
                                JSONObject obj = new JSONObject(message.getMetaData());

                                // The video URL is carried in the storeLabel field of video items.
                                item.storeLabel = obj.getString("video_url");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(item);
                    } else {

                        if (message.isIncoming()) {

                            TalkMessageItem unknownItem = new TalkMessageItem(message, 8);
                            list.add(unknownItem);

                        } else {

                            TalkMessageItem unknownItem = new TalkMessageItem(message, 9);
                            list.add(unknownItem);
                        }
                    }

                    // Incoming messages with status "5" are collected here and reported together
                    // in one sendReadMessages call after the loop.
                    if (message.isIncoming() && "5".equals(message.getStatus())) {
                        readMessages.add(message);
                    }
                }

                // The room's unread count is reset and saved only when it is above zero, so an
                // already read room is not written again.
                TalkRoomRow talkRoom = RoomStore.getInstance().findTalkRoom(roomId);
                if (talkRoom.getUnreadMessageCount() > 0) {
                    talkRoom.setUnreadMessageCount(0);
                    RoomStore.getInstance().saveTalkRoom(talkRoom);
                }

                if (readMessages.size() > 0) {

                    TalkService.sendReadMessages(owner, readMessages);
                }
            } catch (Exception e) {

                e.printStackTrace();
                AppUtil.reportException(e);
            }

            return list;
        }

        /**
         * Posted from onPostExecute; reads the adapter count when it runs, not when it was posted.
         */
        @Override
        public void run() {
            owner.messageList.scrollToPosition(owner.messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Enables the send button and colors it white only while the field has text; empty text
     * disables it and uses the secondary dark color.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().length() == 0) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));
            } else {
                sendButton.setEnabled(true);
                sendButton.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.white));
            }
        }
    };

    /**
     * Reads and clears the field, builds a type "1" message with a time-based id, saves it, asks
     * TalkService to send it and reloads at once instead of waiting for the broadcast. Any
     * exception is reported without telling the user.
     */
    private final View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {

                // Guards against empty sends even though inputWatcher normally disables the button
                // for empty text.
                if (inputText.getText().length() == 0) {

                    return;
                }

                String content = inputText.getText().toString();

                inputText.setText("");

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String id = format.format(new Date());

                TalkMessageRow msg = new TalkMessageRow();
                msg.setId(id);
                msg.setSenderId(ProfileRow.getInstance().getId());
                msg.setRoomId(roomId);
                msg.setContent(content);
                msg.setType("1");
                msg.setStatus("3");
                msg.setReadCount(0);
                msg.setReadUserIds("[]");
                msg.setCreatedAt(new Date());
                msg.setUpdatedAt(new Date());

                TalkMessageRepo.getInstance().save(msg);

                TalkService.sendSendMessage(TalkRoomActivity.this);

                reloadMessages();
            } catch (Exception e) {

                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Flips the room's alarm between "on" and "off", swaps the icon to match and saves the room; a
     * failed save is only reported, and the in-memory flag and icon stay flipped.
     */
    private final View.OnClickListener alarmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {

                if (roomRow.isAlarm()) {
                    roomRow.setAlarm("off");
                    setAlarmIcon(R.drawable.ic_friend_not_close);
                } else {
                    roomRow.setAlarm("on");
                    setAlarmIcon(R.drawable.ic_friend_not_open);
                }

                RoomStore.getInstance().saveTalkRoom(roomRow);
            } catch (SQLException e) {

                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Returns RESULT_OK to the calling activity with extras naming a "talkMessage" transaction
     * type, a "p2p" click event, the "trans" pager and the friend's mobile number, then finishes;
     * the caller decides what to do with them.
     */
    private final View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("trans_type", "talkMessage");
            resultIntent.putExtra("click_event", "p2p");
            resultIntent.putExtra("pager","trans");
            resultIntent.putExtra("mobile", friendRow.getMobilePhone());
            TalkRoomActivity.this.setResult(Activity.RESULT_OK, resultIntent);
            TalkRoomActivity.this.finish();
            TalkRoomActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    /**
     * Request 210 is the store detail screen opened by showError: result code 1100 restarts the
     * dashboard on its "talkroom" pager with the task cleared. Requests 211 and 212 each deliver a
     * video to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 210:
                if (resultCode == 1100) {
                    Intent intent1 = new Intent(TalkRoomActivity.this, NewDashboardActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.putExtra("pager", "talkroom");
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                }
                break;

            case 211:
                if (resultCode == RESULT_OK) {
                    // The picked file, as the gallery returns it (a file or media store address).
                    File mediaFile = ImageUtil.getFileFromUri(this, getContentResolver(), data.getData());
                    // 471859200 bytes is 450 × 1024 × 1024, the 450 passed into the toast text;
                    // larger files are rejected before any upload starts.
                    if (mediaFile.length() > 471859200L) {
                        showToast(String.format("影片上傳超過%1$dMB容量限制，請選擇其他影片上傳",
                                Integer.valueOf(450)));
                        return;
                    }
                    uploadVideo(mediaFile);
                }
                break;
            case 212:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 212 returns a plain file path in the "play_vedio" extra rather than
                    // a content address.
                    String mediaPath = data.getStringExtra("play_vedio");
                    uploadVideo(new File(mediaPath));
                }
                break;
            // Request 116 is AddCreditCardActivity, started from showMessage when no card is enabled.
            // The transaction remembered there is opened only after a card was added.
            case 116:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null && transactionId != null)
                            openTransaction();
                        break;
                    default:
                        break;
                }
                break;

        }
    }


    /**
     * Replaces any open progress dialog with a new one, then starts a FileUploadTask posting the
     * file as "media" with user_id and usage fields. It runs on the thread pool executor, so it
     * does not queue behind MessageLoadTask on AsyncTask's default serial executor. Results come
     * back through onVideoUploaded, onRequestError and setUploadProgress.
     */
    private void uploadVideo(File mediaFile) {

        AppUtil appUtil = AppUtil.getInstance();
        appUtil.new EncryptedPrefs();
        Map<String, String> parmas = new HashMap<>();
        parmas.put("user_id", ProfileRow.getInstance().getId());
        parmas.put("usage", "mpos_user_video");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        progressDialog = PaymentVerifier.createProgressDialog(this, "上傳中", "請稍候");
        progressDialog.show();
        FileUploadTask task = new FileUploadTask(mediaFile, "media", AppUtil.getUploadUrl("/api/mpos/user/set-media"),
                parmas, GetVideoResponse.class, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Remembers the transaction id, then requires at least one enabled credit card. With none, a
     * dialog offers the card screen under request 116 and the transaction is opened from
     * onActivityResult afterwards; with cards, it opens at once when the id is non-null.
     */
    @Override
    public void showMessage(String transaction_id) {
        transactionId = transaction_id;

        CreditCardRepository cardRepository = CreditCardRepository.getInstance();

        if (cardRepository.getEnabledCards().size() == 0) {
            MessageDialog dialog = new MessageDialog(this, "您必須新增一張信用卡，才可進行付款");
            dialog.cancelButton.setText("取消");
            dialog.confirmButton.setText("新增信用卡");
            dialog.listener = new BaseDialog.BaseDialogCallback() {
                @Override
                public void onCancel2() {

                }

                @Override
                public void onConfirm() {

                    Intent intent = new Intent(TalkRoomActivity.this, AddCreditCardActivity.class);
                    startActivityForResult(intent, 116);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            };
            dialog.show();
            return;
        }

        if (transaction_id != null)
            openTransaction();
    }

    /**
     * Looks up the row for the remembered transactionId and passes it as "txn", with source
     * "talk_message", to ParkingFeePaymentActivity.
     */
    private void openTransaction() {

        TransactionDao transactionDao = TransactionDao.getInstance();
        TransactionRow transaction = transactionDao.findById(transactionId);
        Intent intent = new Intent(this, ParkingFeePaymentActivity.class);

        intent.putExtra("source", "talk_message");
        intent.putExtra("txn", transaction);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * A non-empty argument is used as a store id: the store info is fetched and on "success" the
     * store detail screen opens under request 210, while "failure" shows a toast. A null or empty
     * argument instead shows a log-out dialog.
     */
    @Override
    public void showError(String message) {

        if (!TextUtils.isEmpty(message)) {
            try {

                JSONObject obj = new JSONObject();
                obj.put("store_id", message);

                ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getStoreInfoByStoreId"), obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The reply's "response" field holds a JSON string that has to be
                            // parsed again to reach result and data.
                            JSONObject res = new JSONObject(response.getString("response"));
                            if ("success".equals(res.getString("result"))) {
                                JSONObject dataObj = res.getJSONObject("data");
                                StoreRow store = new StoreRow(dataObj, true);
                                final Intent intent = new Intent(TalkRoomActivity.this, StoreDetailActivity.class);
                                intent.putExtra("store", store);
                                startActivityForResult(intent, 210);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            } else if ("failure".equals(res.getString("result"))) {
                                showToast("輸入錯誤\n請重新輸入或回報客服");
                            }
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                }, errorListener);

                // Only a BaseActivity2 asks the request to report a missing connection, and it
                // holds the activity through a weak reference, which does not keep it alive.
                if (this instanceof BaseActivity2) {
                    request.notifyOnNoConnection = true;
                    request.contextRef = new WeakReference<Object>(this);
                }

                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else {
            // Any earlier alert is dismissed and dropped before a new one is built, so at most one
            // is on screen.
            if (alertDialog != null) {

                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = null;
            }
            alertDialog = new MessageDialog(this, R.style.AppTheme_Alert);
            alertDialog.confirmButton.setText("立即登出");
            alertDialog.cancelButton.setText("取消");

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Compares identity so that dismissing an older dialog does not clear the
                    // reference to a newer one.
                    if (alertDialog == dialog) {
                        alertDialog = null;
                    }
                }
            });
            alertDialog.listener = new BaseDialog.BaseDialogCallback() {
                @Override
                public void onCancel2() {

                }

                // Logs out by clearing every database table, deleting the avatar file, clearing
                // user data and broadcasting BCAST_CLIENT_LEAVE, then restarts at WelcomeActivity
                // in a new, cleared task with no animation.
                @Override
                public void onConfirm() {

                    PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
                    dbHelper.clearAllTables();

                    File file = ProfileRow.getInstance().getAvatarFile();
                    if (file.exists())
                        file.delete();

                    AppUtil.getInstance().clearUserData();

                    Intent stopIntent = new Intent();
                    stopIntent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                    LocalBroadcastManager.getInstance(TalkRoomActivity.this).sendBroadcast(stopIntent);

                    Intent mStartActivity = new Intent(getApplicationContext(), WelcomeActivity.class);

                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    TalkRoomActivity.this.startActivity(mStartActivity);
                    TalkRoomActivity.this.finish();
                    TalkRoomActivity.this.overridePendingTransition(0, 0);
                }
            };
            alertDialog.show();
        }
    }

    /**
     * Both dialogs are closed here so no dialog window stays attached to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (alertDialog != null) {

            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        loadingHelper = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Opens this app's store page through the market: scheme and falls back to the web address
     * when no installed app handles that scheme.
     */
    @Override
    public void dismiss() {
        final String appPackageName = getPackageName(); // package name of the app
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Treats its argument as a video address and plays it; when playVideo returns false a toast is
     * shown instead.
     */
    @Override
    public void showTitle(String uri) {
        if (!ImageStreamLoader.playVideo(this, uri))
            showToast("很抱歉，播放影片功能不支援作業系統版本 4.0.x 的裝置");
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Closes the progress dialog, then acts on the error code: 1 shows a toast, 2 shows nothing,
     * and any other code shows the given message, or a general error dialog when the message is
     * empty.
     */
    @Override
    public void onRequestError(int errCode, String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (errCode == 1) {
            showToast("此功能需要網路連線操作\n請開啟您的網路設定");
        } else if (errCode == 2) {

        } else {
            if (TextUtils.isEmpty(errorMessage)) {
                super.dismissProgress();
                errorDialog = new ConfirmDialog(this, R.string.general_error);
                errorDialog.show();
            } else {
                showToast(errorMessage);
            }
        }
    }

    /**
     * The value goes straight to the dialog and is dropped when no dialog is open.
     */
    @Override
    public void setUploadProgress(int progress) {
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }
}
