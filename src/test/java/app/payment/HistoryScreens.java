package app.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

/** The way a signed-in user reaches the transaction screens: launcher, dashboard, "mine" tab. */
final class HistoryScreens {
    private HistoryScreens() {
    }

    /** The dashboard reached from the launcher, on its "mine" tab. */
    static Activity openMine() throws Exception {
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        Activity dashboard = AppRunner.start(AppRunner.nextStartedActivity(welcome));
        dashboard.findViewById(R.id.nav_mine).performClick();
        return dashboard;
    }

    /** The transaction history, opened from the dashboard's "mine" tab. */
    static Activity openHistory() throws Exception {
        Activity dashboard = openMine();
        dashboard.findViewById(R.id.veggie_card).performClick();
        Intent next = AppRunner.nextStartedActivity(dashboard);
        assertEquals(TransactionHistoryActivity.class.getName(), next.getComponent().getClassName());
        return AppRunner.start(next);
    }
}
