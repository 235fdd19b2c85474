package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The README's start (mvn -B -q test -Dtest=AppStart): starts the app as the launcher does,
 * against the stand-in server, and follows it to the screen it routes to. For each screen it
 * prints the texts shown and writes a picture to target/start/. A first start is a new install;
 * with -Dstart=signed-in an account is set up first (AppRunner.signIn) and the dashboard's
 * "我的" tab is shown as well. Not a test of its own: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File PICTURES = new File("target/start");
    private int shown;

    @Test
    public void start() throws Exception {
        PiServer server = AppRunner.startServer();
        try {
            System.out.println("Stand-in server: " + server.url());
            boolean signedIn = "signed-in".equals(System.getProperty("start"));
            if (signedIn) {
                AppRunner.signIn(server, "0912345678", "abc12345", 1500);
                AppRunner.grantPhonePermission();
                System.out.println("Account set up: 0912345678, balance $1,500 on the server");
            }
            Activity welcome = AppRunner.launch();
            show(welcome);
            if (!signedIn) {
                AppRunner.allowPhonePermission(welcome);
                System.out.println("(phone permission allowed)");
            }
            Intent next = AppRunner.nextStartedActivity(welcome);
            if (next == null) {
                System.out.println("The start went no further than " + welcome.getClass().getName());
                return;
            }
            Activity reached = AppRunner.start(next);
            settle();
            show(reached);
            if (reached instanceof NewDashboardActivity) {
                reached.findViewById(R.id.nav_mine).performClick();
                settle();
                show(reached);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's requests come back and its views update. */
    private static void settle() {
        long end = System.currentTimeMillis() + 3000;
        AppRunner.idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    private void show(Activity activity) throws Exception {
        shown++;
        View root = activity.getWindow().getDecorView();
        System.out.println();
        System.out.println("== " + shown + ". " + activity.getClass().getName());
        for (String text : AppRunner.visibleTexts(root)) {
            System.out.println("   " + text.replace("\n", " / "));
        }
        PICTURES.mkdirs();
        File picture = new File(PICTURES, shown + "-" + activity.getClass().getSimpleName() + ".png");
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + picture.getPath());
    }
}
