/*
 * Screen listing notifications under two tabs, general and payment, with a mark-all-read action in
 * the toolbar and count badges for each kind. The mType field chooses which list the adapter
 * shows, and each refresh first calls updateReadStamp and then refreshBadges. Refreshes run on
 * resume, on tab selection, and when the notification service broadcasts an update. Mark-all-read
 * asks for confirmation in a MessageDialog and then queues an ApiRequest4 that reports to
 * AllReadResponseListener or ErrorListener. When started with a notification id it opens the
 * detail screen at once, and results from detail screens can be forwarded to this screen's caller
 * before it finishes.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.netdata.response.notification.AllReadedResponse;
import tw.com.quavazo.android.pi.rows.NotificationRow;

public class NotificationListActivity extends BaseActivity implements NotificationAdapter.NotificationClickListener {

    private RecyclerView           recyclerView;
    private NotificationAdapter    adapter;
    private CountBadgeView         normalBadge;
    private CountBadgeView         paymentBadge;
    private TabLayout              tabLayout;
    private String                 notificationId;
    /**
     * Holds normalType or paymentType after onCreate; refreshBadges compares it only against
     * normalType.
     */
    private String                 mType;
    /**
     * Set only when the launch intent's type is "8"; it decides which request code the detail
     * screen is opened with.
     */
    private String                 typeCode;
    private ReadReceiver           readReceiver;
    private String                 normalType = "normal";
    private String                 paymentType = "payment";
    /**
     * Tracks the one confirmation dialog that may be open; it is cleared on dismiss and on
     * destroy.
     */
    MessageDialog confirmDialog;

    @Override
    protected final int getPageType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.LightTheme;
        super.onCreate(savedInstanceState);

        final NotificationListActivity activity = this;
        // Registered once per instance and removed in onDestroy; the action must match the one
        // checked in ReadReceiver.onReceive.
        if (readReceiver == null) {
            readReceiver = new ReadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.services.PiNotificationService.BCAST_UPDATED");
            LocalBroadcastManager.getInstance(activity).registerReceiver(readReceiver, intentFilter);
        }
        setContentView(R.layout.activity_notification_list);
        setToolbarTitle(R.string.notification);
        initToolbar();
        setActionText("全部已讀");
        View.OnClickListener onBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is closed before the field is replaced, so an old dialog is
                // never left showing without a reference.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog = null;
                confirmDialog = new MessageDialog(activity, "「一般通知」與「繳費通知」，將同時更新為已讀狀態。確認變更嗎？");
                confirmDialog.confirmButton.setText("確定");
                confirmDialog.cancelButton.setText("取消");
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The field is cleared only if the dismissed dialog is still the current
                        // one, so closing an older dialog cannot drop a newer one.
                        if (confirmDialog == dialog) {
                            confirmDialog = null;
                        }
                    }
                });
                confirmDialog.listener = new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("ntfy_id", "*");
                            String url = AppUtil.getApiUrl("/api/notification/mark-as-read");
                            ApiRequest4 request = new ApiRequest4<>(
                                    jsonObj,
                                    url,
                                    AllReadedResponse.class,
                                    new AllReadResponseListener(activity),
                                    new ErrorListener(activity)
                            );
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtil.reportException(e);
                        }
                    }

                    @Override
                    public void onCancel2() {
                    }
                };
                confirmDialog.show();
            }
        };
        // subtitleText belongs to the base toolbar and may be null, in which case the
        // mark-all-read action is never wired up.
        if (subtitleText != null) {
            subtitleText.setOnClickListener(onBtnClickListener);
        }

        // Type mapping: a missing extra becomes normal, "8" becomes normal with typeCode "8", and
        // "payment" stays payment. Any other string is kept as-is, so refreshBadges treats it as
        // not normal and shows the payment list.
        mType = getIntent().getStringExtra("type");
        notificationId = getIntent().getStringExtra("id");
        if (mType == null) {
            mType = normalType;
        } else if (mType.equals("8")) {
            typeCode = "8";
            mType = normalType;
        } else if (paymentType.equals(mType)) {
            mType = paymentType;
        }

        // Opens the detail screen on top of the list. Type "8" uses request code 41 so an OK
        // result can be passed back to this screen's caller.
        if (notificationId != null) {
            Intent intent = new Intent(activity, NotificationDetailActivity.class);
            intent.putExtra("notification_id", notificationId);
            if ("8".equals(typeCode)) {
                startActivityForResult(intent, 41);
            } else {
                startActivity(intent);
            }
            overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.setBackgroundResource(R.drawable.bg_topbar);
        tabLayout.addTab(tabLayout.newTab().setText("一般"));
        tabLayout.addTab(tabLayout.newTab().setText("繳費"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their label text, so changing the labels where the tabs
                // are added needs the same change here.
                if (tab.getText().equals("一般")) {
                    mType = normalType;
                    updateReadStamp();
                    refreshBadges();
                } else if(tab.getText().equals("繳費")) {
                    mType = paymentType;
                    updateReadStamp();
                    refreshBadges();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // refreshBadges uses both badges and the adapter, which are only assigned here at the end
        // of onCreate; onResume and receiver callbacks run after onCreate returns.
        normalBadge = new CountBadgeView(activity);
        paymentBadge = new CountBadgeView(activity);
        recyclerView = (RecyclerView) findViewById(R.id.notification_recycler_list);

        LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity));
        adapter = new NotificationAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateReadStamp();
        refreshBadges();
    }

    /**
     * Reads the stamp that AllReadResponseListener saved and passes it to the repository again on
     * each refresh; 0 is the default when nothing was ever saved, so the repository is left
     * untouched.
     */
    private static void updateReadStamp() {
        AppUtil piApplication = AppUtil.getInstance();
        long timestamp = piApplication.new NormalPrefs().prefs.getLong("notification_readed_stamp", 0);
        if (timestamp == 0) return;
        Date readDate = new Date(timestamp);
        NotificationRepository.getInstance().markOlderAsRead(readDate);
    }

    /**
     * Badge counts come from the regular and special lists, while the rows shown come from the
     * by-date lists, chosen by mType. The action text is hidden only when both by-date lists are
     * empty. The finally block always calls setRows, passing null if an exception is thrown before
     * results is assigned.
     */
    final void refreshBadges() {
        CopyOnWriteArrayList<NotificationRow> results = null;

        try {
            NotificationRepository notificationRepository = NotificationRepository.getInstance();
            CopyOnWriteArrayList<NotificationRow> regularNotices = notificationRepository.getRegularNotifications();
            normalBadge.setCount(regularNotices.size());

            notificationRepository = NotificationRepository.getInstance();
            CopyOnWriteArrayList<NotificationRow> specialNotices = notificationRepository.getSpecialNotifications();
            paymentBadge.setCount(specialNotices.size());

            notificationRepository = NotificationRepository.getInstance();
            CopyOnWriteArrayList<NotificationRow> regularNoticeByDate = notificationRepository.getRegularNotificationsByDate();

            notificationRepository = NotificationRepository.getInstance();
            CopyOnWriteArrayList<NotificationRow> specialNoticeByDate = notificationRepository.getSpecialNotificationsByDate();

            results = mType.equals(normalType) ? regularNoticeByDate : specialNoticeByDate;

            if (regularNoticeByDate.size() + specialNoticeByDate.size() == 0) {
                if (subtitleText != null) {
                    subtitleText.setVisibility(View.INVISIBLE);
                }
            } else {
                if (subtitleText != null) {
                    subtitleText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        } finally {
            adapter.setRows(results);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.readReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.readReceiver);
            this.readReceiver = null;
        }

        // A dialog still showing is dismissed so it does not stay attached to the destroyed
        // activity.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // The detail screen opened for type "8": an OK result with extras is forwarded to this
            // screen's caller and the list closes. Any other outcome keeps the list open.
            case 41: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        if (intent != null && null != intent.getExtras()) {
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                }
            }
            break;
            case 225: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // OK with no extras closes the list without setting a result.
                        if ((intent == null) || (null == intent.getExtras())) {
                            finish();
                            break;
                        }
                        String str_trans = intent.getStringExtra("trans_type");
                        // Only trans_type "transHistory" forwards the result; any other value
                        // still closes the list, with no result set.
                        if (str_trans.equals("transHistory")) {
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();

                        return;
                    }
                }
            }
            break;
        }
    }

    @Override
    public final void onRowClick(NotificationRow row) {
        // Null rows are ignored, so nothing is launched.
        if (row == null) return;
        Intent intent = new Intent(this, NotificationDetailActivity.class);
        intent.putExtra("notification_id", row.getId());
        // Request code 225 routes the detail screen's result to the second case of
        // onActivityResult.
        startActivityForResult(intent, 225);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Non-static inner receiver bound to the enclosing activity; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    public final class ReadReceiver extends BroadcastReceiver {

        private NotificationListActivity activity;

        public ReadReceiver() {
            this.activity = NotificationListActivity.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive does not rely on the filter alone; it
            // runs the same stamp-then-refresh sequence as onResume.
            if ("tw.com.quavazo.android.pi.services.PiNotificationService.BCAST_UPDATED".equals(intent.getAction())) {
                updateReadStamp();
                activity.refreshBadges();
            }
        }
    }
}
