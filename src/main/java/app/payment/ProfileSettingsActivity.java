/*
 * Settings screen that lists five notification toggles and saves the shared ProfileRow when
 * paused. Only the first toggle is wired up: its initial state is read from the row, and clicks on
 * its two icons write the device and email flags back into the row. The other four toggles only
 * get titles.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ProfileSettingsActivity extends BaseActivity {

    private LinearLayout settingsContainer;

    /**
     * Read and written by the click listeners, and saved in onPause.
     */
    private final ProfileRow profileRow = ProfileRow.getInstance();

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set when the base onCreate runs.
        themeResId = R.style.AppTheme;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_settings);

        this.setToolbarTitleRes(R.string.text_settings);
        this.setupToolbar();
        this.setupViews();

        this.settingsContainer = (LinearLayout)this.findViewById(R.id.settings_container);
        // Drops any children the layout declares, so only the toggles added below remain.
        this.settingsContainer.removeAllViews();

        final NotificationToggleView deviceToggle = new NotificationToggleView(this);
        AppUtil.getInstance();
        deviceToggle.setTitle("\u652f\u4ed8\u4ea4\u6613\u6b3e\u9805");
        deviceToggle.setOnClickDeviceSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag is read as text. A null tag becomes the string null and parses as
                // false; only a tag reading true, in any case, gives true.
                profileRow.setDeviceNotificationTrans(Boolean.parseBoolean(String.valueOf(deviceToggle.deviceIcon.getTag())));
            }
        });

        deviceToggle.setOnClickEmailSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileRow.setEmailNotificationTrans(Boolean.parseBoolean(String.valueOf(deviceToggle.emailIcon.getTag())));
            }
        });

        // The initial icon state comes from the row's stored flags.
        deviceToggle.setDeviceNotification(this.profileRow.getDeviceNotificationTrans());
        deviceToggle.setEmailNotification(this.profileRow.getEmailNotificationTrans());
        this.settingsContainer.addView(deviceToggle);

        final NotificationToggleView payToggle = new NotificationToggleView(this);
        AppUtil.getInstance();
        payToggle.setTitle("\u6536\u5230\u652f\u4ed8\u8cfc\u7269\u6b3e\u9805\u8981\u6c42");
        this.settingsContainer.addView(payToggle);

        final NotificationToggleView getToggle = new NotificationToggleView(this);
        AppUtil.getInstance();
        getToggle.setTitle("\u63a5\u53d7\u4ea4\u6613\u6b3e\u9805");
        this.settingsContainer.addView(getToggle);

        final NotificationToggleView friendReqToggle = new NotificationToggleView(this);
        AppUtil.getInstance();
        friendReqToggle.setTitle("\u597d\u53cb\u9080\u8acb\u78ba\u8a8d");
        this.settingsContainer.addView(friendReqToggle);

        final NotificationToggleView messageToggle = new NotificationToggleView(this);
        AppUtil.getInstance();
        messageToggle.setTitle("\u597d\u53cb\u8a0a\u606f\u901a\u77e5");
        this.settingsContainer.addView(messageToggle);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause persists toggle changes; until then they live only in the
        // in-memory row.
        this.profileRow.save();
    }
}
