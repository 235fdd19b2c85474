package app.payment;

import android.app.Activity;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The home screens' tests share this: a signed-in user whose dashboard the launcher opened, and
 * what the stand-in server holds for the home screens (notifications, banners, point records), in
 * the app's own field names.
 */
final class HomeRunner {
    private HomeRunner() {
    }

    /** The user 0912345678 with $1,500 and the given points, signed in. */
    static ServerState.User signIn(PiServer server, long points) {
        ServerState.User user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        user.points = points;
        return user;
    }

    /** The launcher's start of a signed-in app, followed to the dashboard it routes to. */
    static Activity dashboard() throws Exception {
        return dashboardController().get();
    }

    /** The same, with the dashboard's controller, to take it back to the front later. */
    static ActivityController<NewDashboardActivity> dashboardController() throws Exception {
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        Intent next = AppRunner.nextStartedActivity(welcome);
        return Robolectric.buildActivity(NewDashboardActivity.class, next).setup();
    }

    /** Starts the screen an activity started next, after the work that leads to it. */
    static Activity follow(Activity from) throws Exception {
        Intent next = AppRunner.nextStartedActivity(from);
        return AppRunner.start(next);
    }

    /** Taps a service entry of the dashboard's grid by its label. */
    static void openService(Activity dashboard, String label) {
        RecyclerView list = dashboard.findViewById(R.id.rv_main_content);
        list.scrollToPosition(2);
        AppRunner.idleUntil(() -> DashboardTest.labelled(list, label) != null, AppRunner.TIMEOUT_MS);
        ((View) DashboardTest.labelled(list, label).getParent()).performClick();
    }

    /** The list row that holds a view: its ancestor that is a child of the list. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static JsonObject notification(ServerState.User user, String id, String type, String title) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("view", "<html><head></head><body>" + title + "</body></html>");
        row.addProperty("status", "1");
        row.addProperty("created_at", "2026-12-01 10:00:00");
        row.addProperty("updated_at", "2026-12-01 10:00:00");
        user.notifications.add(row);
        return row;
    }

    static JsonObject banner(PiServer server, String url) {
        JsonObject banner = new JsonObject();
        banner.addProperty("", "ad" + server.state.banners.size());
        banner.addProperty("index", server.state.banners.size());
        banner.addProperty("img_url", "/files/banner.png");
        banner.addProperty("ad_url", url);
        banner.addProperty("url_status", "");
        server.state.banners.add(banner);
        return banner;
    }

    static JsonObject pointRecord(PiServer server, ServerState.User user, String kind, int sequence, String title, int points) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", user.id);
        row.addProperty("kind", kind);
        row.addProperty("id", "p" + sequence);
        row.addProperty("sequence", sequence);
        row.addProperty("type", "1");
        row.addProperty("title", title);
        row.addProperty("money", points * 5);
        row.addProperty("total_points", String.valueOf(points));
        row.addProperty("paid_at", "2026-12-01");
        row.addProperty("created_at", "2026-12-01");
        row.addProperty("expired_at", "2027-12-01");
        server.state.pointRecords.add(row);
        return row;
    }
}
