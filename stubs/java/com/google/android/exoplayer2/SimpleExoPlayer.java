// Stand-in for ExoPlayer, which is not served. It decodes nothing: once prepared to play, a source that exists
// (a file path, file:// or asset:/// uri) counts as showing its first frame, and any other source is a playback
// error. Callbacks arrive on the main thread, as ExoPlayer's do.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean released;

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * The repeat mode is ignored here, unlike ExoPlayer, which replays the item under
     * REPEAT_MODE_ONE; this stub reports at most one first frame for each prepare.
     */
    public void setRepeatMode(int repeatMode) {
    }

    /**
     * The volume is ignored here, unlike ExoPlayer, which scales the audio output by it.
     */
    public void setVolume(float volume) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepare() {
        boolean found = mediaItem != null && sourceExists(mediaItem.uri);
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                if (released) {
                    return;
                }
                if (!found) {
                    listener.onPlayerError(new PlaybackException("Source not found: " + (mediaItem == null ? null : mediaItem.uri)));
                } else if (playWhenReady) {
                    listener.onRenderedFirstFrame();
                }
            }
        });
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    private boolean sourceExists(String uri) {
        Uri parsed = Uri.parse(uri);
        if ("asset".equals(parsed.getScheme())) {
            try (InputStream ignored = context.getAssets().open(parsed.getPath().substring(1))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        String path = "file".equals(parsed.getScheme()) ? parsed.getPath() : uri;
        return path != null && new File(path).isFile();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context.getApplicationContext());
        }
    }
}
