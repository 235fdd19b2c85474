/*
 * A Quick Settings tile (API 24 and up) that opens the dashboard for scanning when a click comes
 * in. It does this only if the "prefs_is_login_widget" preference is true. Its other lifecycle
 * callbacks only call super.
 */
package tw.com.quavazo.android.pi.services;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;

import app.payment.AppUtil;

import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ScanTileService extends TileService {
    @Override
    public void onClick() {
        super.onClick();

        // If the flag is false or has never been set, a click does nothing.
        if(AppUtil.getInstance().new NormalPrefs().prefs.getBoolean("prefs_is_login_widget", false)){
            Intent buyIntent = new Intent(getApplicationContext(), NewDashboardActivity.class);
            buyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // "scan" selects the scan action in NewDashboardActivity; PaymentTileService sends
            // "payment" through the same extra.
            buyIntent.putExtra("parameter" , "scan");
            // Starts the activity and also collapses the notification shade.
            startActivityAndCollapse(buyIntent);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }
}
