/*
 * Checks that an image request built with BitmapUtil.with, typed to Uri and cached by source, ends
 * with a drawable in a laid-out ImageView. The first picture is a PNG written to the cache
 * directory; the second is one that AvatarDownloader saves from the server's /avatars path. The
 * shared load helper waits up to AppRunner.TIMEOUT_MS for the drawable, so both tests rely on the
 * request finishing within that time.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import server.PiServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own image request path (BitmapUtil.with ... into an ImageView, as the banners load
 * theirs) with a picture from a local file, and an avatar that AvatarDownloader fetches from the
 * stand-in server through the image loader's trusted OkHttp client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImageRequestTest {
    /**
     * Encodes an 8 by 8 all-red bitmap as PNG at quality 100, giving real image bytes both for the
     * local file and for the server's avatar.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static ImageView load(Uri uri) {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        // The view is laid out at 64 by 64 before the request, so it already has a size when
        // into(view) is called.
        view.layout(0, 0, 64, 64);
        BitmapUtil.with(app).asType(Uri.class).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        // The wait's result is ignored here; each caller asserts on the drawable itself, so a
        // timeout shows up as a failed assertion there.
        AppRunner.idleUntil(() -> view.getDrawable() != null, AppRunner.TIMEOUT_MS);
        return view;
    }

    @Test
    public void aLocalFileReachesItsImageView() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        assertTrue(load(Uri.fromFile(file)).getDrawable() != null);

    }

    @Test
    public void aSizeCroppedToATargetCoversItAndAFittedOneStaysInside() {
        Resources2.ImageSize landscape = new Resources2.ImageSize(400, 300);
        Resources2.ImageSize square = new Resources2.ImageSize(200, 200);
        // Worked case: covering 200x200 scales 400x300 by the larger ratio 200/300, giving 266.67
        // by 200, which must come out as 266; fitting uses the smaller ratio 200/400, giving 200
        // by 150.
        assertEquals(new Resources2.ImageSize(266, 200), landscape.centerCrop(square));
        assertEquals(new Resources2.ImageSize(200, 150), landscape.fitCenter(square));
    }

    @Test
    public void anAvatarIsFetchedFromTheServerIntoItsFileAndShown() throws Exception {
        PiServer server = AppRunner.startServer();
        try {
            // The file map is filled under the state's lock, the same lock the other tests take
            // before touching server state.
            synchronized (server.state) {
                server.state.files.put("/avatars/friend.png", png());
            }
            File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "friend.png");
            new AvatarDownloader(RuntimeEnvironment.getApplication())
                    .execute(AppUtil.getApiUrl("/avatars/friend.png"), dest.getPath());
            // The download runs in the background, so a nonempty destination file is the sign it
            // finished.
            assertTrue(AppRunner.idleUntil(() -> dest.length() > 0, AppRunner.TIMEOUT_MS));
            assertTrue(load(Uri.fromFile(dest)).getDrawable() != null);
        } finally {
            server.stop();
        }
    }
}
