/*
 * Builds the about screen from code. It reads the installed package's version name into a
 * top-section row, then adds two bottom-section rows that each open TermsActivity with a different
 * page address and the same title. Every row is created, styled and attached in onCreate after the
 * layout and toolbar are set up.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.R;

public class AboutActivity extends BaseActivity {
    private LinearLayout topSection, bottomSection;
    @Override
    protected final int getPageType(){
        return 3;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class's onCreate already sees this theme
        // value.
        themeResId = R.style.AppTheme_WhiteDark;
        super.onCreate(savedInstanceState);
        // Final local so the anonymous click listeners below can start activities from this
        // screen.
        final Activity activity = this;
        setContentView(R.layout.activity_about);
        setTitleText("關於 Pi");
        initToolbar();
        topSection = (LinearLayout) findViewById(R.id.top_section);
        bottomSection = (LinearLayout) findViewById(R.id.bottom_section);
        // Stays empty when the package lookup throws NameNotFoundException, so the version row
        // then shows no version text.
        String version = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {

        }

        PrefixedRowView appVersion = new PrefixedRowView(this);
        appVersion.setPadding(10, 0, 10, 0);
        AppUtil.getInstance();
        appVersion.setTitle("使用版本");
        appVersion.setPrefixText("");
        // Both icons are hidden, so the version row shows just its title and the version text.
        appVersion.prefixImage.setVisibility(View.GONE);
        appVersion.postfixImage.setVisibility(View.GONE);
        appVersion.setLastText(version);
        appVersion.setLastTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.md_text));
        appVersion.setPrefixImage(R.drawable.ic_name_after);

        appVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        topSection.addView(appVersion);

        PrefixedRowView serviceRow = new PrefixedRowView(this);
        serviceRow.setPadding(10, 0, 0, 0);
        AppUtil.getInstance();
        serviceRow.setTitle("服務條款");
        serviceRow.setPrefixText("");
        // Only the prefix icon is hidden here, so unlike the version row this row keeps its
        // postfix icon.
        serviceRow.prefixImage.setVisibility(View.GONE);
        serviceRow.setPrefixImage(R.drawable.ic_name_after);
        serviceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TermsActivity gets the page address under connect_url and the screen title under
                // show_title.
                Intent intent = new Intent(activity, TermsActivity.class);
                intent.putExtra("connect_url", "https://www.wallet.example/service_policy.html");
                intent.putExtra("show_title", "Pi 拍錢包");
                activity.startActivity(intent);
                // Called right after startActivity so the new screen enters with slide_up while
                // this one uses no_change.
                activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
        bottomSection.addView(serviceRow);

        PrefixedRowView privacyRow = new PrefixedRowView(this);
        privacyRow.setPadding(10, 0, 0, 0);
        AppUtil.getInstance();
        privacyRow.setTitle("隱私權政策");
        privacyRow.setPrefixText("");
        privacyRow.prefixImage.setVisibility(View.GONE);
        privacyRow.setPrefixImage(R.drawable.ic_name_after);
        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TermsActivity.class);
                intent.putExtra("connect_url", "https://www.wallet.example/privacy_policy.html");
                intent.putExtra("show_title", "Pi 拍錢包");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
        // Added after serviceRow, so it follows that row in the bottom section's child order.
        bottomSection.addView(privacyRow);
    }
}
