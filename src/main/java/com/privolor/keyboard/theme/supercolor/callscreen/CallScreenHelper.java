package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.privolor.keyboard.theme.supercolor.data.VideoStorage;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * Keeps the selected call-screen animation prepared in a player while the home screen is up, so it starts at once.
 * The animations are videos in the video storage: callscreen/<name>.mp4.
 */
public class CallScreenHelper {
    private final Context context;
    private SimpleExoPlayer player;

    public CallScreenHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void prepare(String callScreenName) {
        release();
        if (StringUtils.isEmpty(callScreenName)) {
            return;
        }
        player = new SimpleExoPlayer.Builder(context).build();
        player.setMediaItem(MediaItem.fromUri(getVideoPath(context, callScreenName)));
        player.setPlayWhenReady(false);
        player.prepare();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    static String getVideoPath(Context context, String callScreenName) {
        return VideoStorage.getStorageDir(context) + "callscreen/" + callScreenName + ".mp4";
    }
}
