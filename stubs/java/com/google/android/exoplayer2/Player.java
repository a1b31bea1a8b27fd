// Stand-in for ExoPlayer, which is not served.
package com.google.android.exoplayer2;

public interface Player {
    int REPEAT_MODE_ONE = 1;

    interface Listener {
        default void onRenderedFirstFrame() {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
