/*
 * Plays a video either from a path in the "play_vedio" extra, read over HTTP, or from a local file
 * Uri in the "uri" extra. The player is created and released in lifecycle callbacks chosen by API
 * level. releasePlayer saves the position, window and play flag, and the next initializePlayer
 * restores them. When the controls are hidden, the player view also hides the navigation bar.
 */
package app.payment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerActivity extends AppCompatActivity
        implements View.OnClickListener, PlaybackControlView.VisibilityListener {

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Starts true so the first preparation begins playback; after that it holds the value saved at
     * release.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    private long playbackPosition;
    private String videoPath;
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerView = (SimpleExoPlayerView) findViewById(R.id.playerView);
        videoPath = getIntent().getStringExtra("play_vedio");
        mUri = getIntent().getParcelableExtra("uri");
        playerView.setControllerVisibilityListener(this);
        PaymentVerifier.trackScreen(this, R.string.screen_video_player);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // Controls visible: clear the hide-navigation flag and all flags above 0x1fff
            playerView.setSystemUiVisibility(playerView.getSystemUiVisibility() & 0x1ffd);
        } else {
            // Hidden controls also hide the navigation bar.
            playerView.setSystemUiVisibility(playerView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; at or below it, from onResume to
        // onPause.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check also covers newer releases, where onStart has normally built the player
        // already, so no second instance is made.
        if((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if(player != null) {
            // Saved before release so initializePlayer can seek back: stopping at 15000 ms in
            // window 0 leads to seekTo(0, 15000) next time.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            // Clearing the field lets the null check in onResume rebuild the player.
            player = null;
        }
    }

    private void initializePlayer() {
        RenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        // Each call builds a fresh player and attaches it to the view before the source is chosen.
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(currentWindow, playbackPosition);
        boolean isFile;
        Uri uri;
        // A non-empty path wins and is read over HTTP; otherwise the parcelable Uri is opened as a
        // local file.
        if (!TextUtils.isEmpty(videoPath)) {
            uri = Uri.parse(videoPath);
            isFile = false;
        } else {
            uri = mUri;
            isFile = true;
        }
        // With neither extra present the activity finishes, and its pause and stop callbacks then
        // release the player already built above.
        if (uri == null) {
            finish();
            return;
        }
        MediaSource mediaSource = buildMediaSource(uri, isFile);
        // Null means the file check failed and the activity is already finishing.
        if (mediaSource == null) {
            return;
        }
        player.prepare(mediaSource, true, false);
    }

    /**
     * For files, the source is opened and closed here to check the file, and the factory returns
     * a new instance on every call. An open failure finishes the activity and returns null.
     */
    private MediaSource buildMediaSource(Uri uri, boolean isFile) {
        if (isFile) {
            DataSpec dataSpec = new DataSpec(uri);
            final FileDataSource fileDataSource = new FileDataSource();
            try {
                fileDataSource.open(dataSpec);
                fileDataSource.close();
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
                finish();
                return null;
            }
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new FileDataSource();
                }
            };
            // The two nulls mean no event handler or listener receives load events.
            return new ExtractorMediaSource(uri,
                    factory, new DefaultExtractorsFactory(), null, null);
        } else {
            // "ua" is sent as the user agent of the HTTP requests.
            return new ExtractorMediaSource(uri,
                    new DefaultHttpDataSourceFactory("ua"),
                    new DefaultExtractorsFactory(), null, null);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
