package com.google.android.exoplayer2;

import android.app.ActivityThread;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayer's old {@code ExoPlayerFactory}, which the served ExoPlayer 2.14.2 no
 * longer has. It builds the player through 2.14.2's {@link SimpleExoPlayer.Builder}.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A player with the given renderers, track selector and load control. The builder of 2.14.2
     * also needs a context, which the old call did not take: the application's is used.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(ActivityThread.currentApplication(), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }
}
