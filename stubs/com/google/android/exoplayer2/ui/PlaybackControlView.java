package com.google.android.exoplayer2.ui;

/**
 * Stand-in for ExoPlayer's old {@code PlaybackControlView}, which the served ExoPlayer 2.14.2 no
 * longer has. Only its visibility listener is used: it is 2.14.2's
 * {@link PlayerControlView.VisibilityListener} under the old name, so a player view tells it
 * when its controls show or hide.
 */
public final class PlaybackControlView {

    private PlaybackControlView() {
    }

    /** Told the new visibility of the playback controls. */
    public interface VisibilityListener extends PlayerControlView.VisibilityListener {
    }
}
