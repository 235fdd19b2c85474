/*
 * A home-screen widget that opens the dashboard on its payment page. onUpdate draws each widget
 * with a label and an icon, and binds a click to a broadcast back to this provider that carries
 * the payment-code action. onReceive catches that broadcast and, only when the stored widget login
 * flag is true, starts NewDashboardActivity with the extra parameter set to payment. Every
 * broadcast, matched or not, then goes to the superclass, which is what routes system widget
 * updates into onUpdate.
 */
package tw.com.quavazo.android.pi.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.payment.AppUtil;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

public class PiWidgetPaymentCodeProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtil app = AppUtil.getInstance();
        boolean isLoggedIn = app.new NormalPrefs().prefs.getBoolean("prefs_is_login_widget", false);

        if (isLoggedIn && intent.getAction().equals("tw.com.quavazo.android.pi.VIEW_ACTION_PAYMENT_CODE")) {
            Intent dashboardIntnet = new Intent(context, NewDashboardActivity.class);
            // A receiver context has no activity task, so this flag is required to start an
            // activity from here.
            dashboardIntnet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dashboardIntnet.putExtra("parameter", "payment");
            context.startActivity(dashboardIntnet);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setTextViewText(R.id.psn, "Pi 付款碼");
            remoteViews.setImageViewResource(R.id.widget_image_button, R.drawable.ic_widget_qrcode);

            // 要驅動 PiWidgetProvider 本體，要透過按鈕，將 onClickPendingIntent 綁定一個 Intent 的事件("tw.com.quavazo.android.pi.VIEW_ACTION_PAYMENT_CODE")
            Intent intent = new Intent(context, getClass());
            intent.setAction("tw.com.quavazo.android.pi.VIEW_ACTION_PAYMENT_CODE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent,
            // so its widget id extra holds the id from the last loop pass.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

            ComponentName componentName = new ComponentName(context, PiWidgetPaymentCodeProvider.class);
            // Updating by ComponentName pushes these same views to every instance of this provider
            // on each pass.
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
