package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for ExoPlayer's old {@code SimpleExoPlayerView}, which the served ExoPlayer 2.14.2 no
 * longer has: the video surface with its playback controls is 2.14.2's {@link PlayerView}, under
 * the old name that layouts inflate.
 */
public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
