/*
 * Checks two video paths against a local PiServer. One test serves a small file and lists its URL
 * as a dashboard banner. It then trusts the server's certificate for HTTPS and follows the banner
 * click into VideoPlayerActivity, whose player must point at that URL and fetch it. The other
 * registers MediaStoreStandIn for the media store's authority and uses VideoSelectActivity to
 * check its list, the size refusal and the returned path. MediaStoreStandIn answers every query
 * with the same three rows, whatever is asked.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * Videos: a video banner streams the server's video in the player screen; the
 * video picker lists the media store's MP4 files and returns the chosen one, refusing one over the
 * upload limit with the code's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVideoBannerStreamsTheServersVideo() throws Exception {
        HomeRunner.signIn(server, 0);
        // The same path is what the server serves, the banner's label and the player's URI.
        String video = server.url() + "/video/promo.mp4";
        server.state.files.put("/video/promo.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        HomeRunner.banner(server, video);
        // Called before the dashboard opens, so HttpsURLConnection instances created afterwards
        // take the new default.
        trustTheServerAsTheDeviceDoes();
        Activity dashboard = HomeRunner.dashboard();
        ViewPager banners = dashboard.findViewById(R.id.dashboard_banner_pager);
        // Waits until the pager has a page and the first banner's label is the video URL.
        assertTrue(AppRunner.idleUntil(() -> banners.getChildCount() > 0
                && ((BannerPagerAdapter) banners.getAdapter()).banners.get(0).label.equals(video), AppRunner.TIMEOUT_MS));

        banners.getChildAt(0).performClick();
        Activity player = HomeRunner.follow(dashboard);

        assertTrue(player instanceof VideoPlayerActivity);
        PlayerView view = player.findViewById(R.id.playerView);
        assertEquals(Uri.parse(video), view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        // The player has to really request the file, which shows up in the server's served list,
        // read under the state's lock.
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                return server.state.served.contains("/video/promo.mp4");
            }
        }, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void thePickerReturnsAnMp4AndRefusesOneOverTheLimit() throws Exception {
        HomeRunner.signIn(server, 0);
        // Registered before the picker is built, so any media-store query it makes reaches
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.vedio_list);
        // Three rows come back but two must be listed, so the 3GP clip is left out.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, AppRunner.TIMEOUT_MS));
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as 01:02:05.
        assertTrue(AppRunner.visibleTexts(list.getChildAt(0)).contains("影片時間: 01:02:05"));

        // Row 1 is the 500 MB file, over the 450 MB limit, so confirming shows the size dialog
        // instead of returning.
        list.getChildAt(1).performClick();
        picker.findViewById(R.id.button_confirm).findViewById(R.id.button).performClick();
        assertTrue(AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("影片上傳超過450MB容量限制，請選擇其他影片上傳"));
        ShadowDialog.getLatestDialog().dismiss();

        // Row 0 is the 1.5 MB trip file, within the limit, so confirming finishes with RESULT_OK
        // and its path under play_vedio.
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.button_confirm).findViewById(R.id.button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/DCIM/trip.mp4", shadowOf(picker).getResultIntent().getStringExtra("play_vedio"));
    }

    /** The device trusts the server's certificate authority, as a device trusts the real server's. */
    private static void trustTheServerAsTheDeviceDoes() throws Exception {
        // load(null, null) makes an empty store, which is needed before entries can be set;
        // afterwards the store holds only the certificate from R.raw.pi.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.pi)) {
            trusted.setCertificateEntry("pi", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // Sets the process-wide default for HttpsURLConnection; the null key managers mean no
        // client certificate is offered.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * The device's media store, which Robolectric does not have: two MP4 videos (one over the
     * 450 MB upload limit) and a 3GP one.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor names its columns from the projection but places each row's values by
            // position, so the caller must ask for six columns in the order name, path, id, MIME
            // type, size, duration; addRow throws if the counts differ.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Sizes are in bytes: 1572864 is 1.5 MB and 500L * 1024 * 1024 is 500 MB, the one over
            // the limit; durations are in milliseconds.
            for (Object[] video : new Object[][]{{"trip", "/sdcard/DCIM/trip.mp4", 1, "video/mp4", 1572864L, 3725000},
                    {"long", "/sdcard/DCIM/long.mp4", 2, "video/mp4", 500L * 1024 * 1024, 7200000},
                    {"clip", "/sdcard/DCIM/clip.3gp", 3, "video/3gpp", 2048L, 1000}}) {
                cursor.addRow(video);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes store nothing: insert gives no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
