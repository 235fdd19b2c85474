/*
 * A home-screen widget that opens the dashboard on its scan page. onUpdate gives each widget id a
 * label, an icon and a click that broadcasts the scan action back to this provider. onReceive
 * starts NewDashboardActivity with parameter scan, but only when the stored widget login flag is
 * true. It then hands every broadcast to the superclass, so system updates still reach onUpdate.
 */
package tw.com.quavazo.android.pi.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.payment.AppUtil;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

public class PiWidgetScanProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtil app = AppUtil.getInstance();
        boolean isLoggedIn = app.new NormalPrefs().prefs.getBoolean("prefs_is_login_widget", false);

        if (isLoggedIn && intent.getAction().equals("tw.com.quavazo.android.pi.VIEW_ACTION_SCAN")) {
            Intent dashboardIntnet = new Intent(context, NewDashboardActivity.class);
            dashboardIntnet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dashboardIntnet.putExtra("parameter", "scan");
            context.startActivity(dashboardIntnet);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setTextViewText(R.id.psn, "Pi 掃碼");
            remoteViews.setImageViewResource(R.id.widget_image_button, R.drawable.ic_widget_scan);

            // 要驅動 PiWidgetProvider 本體，要透過按鈕，將 onClickPendingIntent 綁定一個 Intent 的事件("tw.com.quavazo.android.pi.VIEW_ACTION_SCAN")
            Intent intent = new Intent(context, getClass());
            intent.setAction("tw.com.quavazo.android.pi.VIEW_ACTION_SCAN");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only the image button takes the click here, while the payment-code widget binds its
            // click to the widget_layout view.
            remoteViews.setOnClickPendingIntent(R.id.widget_image_button, pendingIntent);

            // This widget is updated by its own id, one at a time, unlike the payment-code widget,
            // which updates by ComponentName.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
