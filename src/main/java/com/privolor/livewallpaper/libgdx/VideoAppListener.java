/*
 * Plays movie.mp4 from the base path as a wallpaper through the libGDX Android video player.
 * create builds the player at the current screen size, hooks a size listener and an error
 * listener, then starts playback. render clears the screen to black and draws the player only
 * after the size callback has fired. Playback errors restart the same file until the third error.
 * Pause, resume, resize and dispose are forwarded to the player alongside the base listener.
 */
package com.privolor.livewallpaper.libgdx;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.video.VideoPlayerAndroid;
import com.privolor.keyboard.theme.utils.FabricLogger;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class VideoAppListener extends BaseAppListener {

    private VideoPlayerAndroid player;
    private boolean videoSized = false;

    private boolean fadeEnabled = false;
    private int errorCount = 0;

    /**
     * The first error is reported and replayed, and the second is replayed silently; each replay
     * returns true. From the third error on, each one is reported as fatal and returns false, so
     * the media player treats it as unhandled. create resets the count.
     */
    private final MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> {
        errorCount++;
        Log.d(V_LOG, "ERROR " + what + " | " + extra);
        if (errorCount == 1) {
            FabricLogger.logMessage(V_LOG, "Trying to recover from video error - what " + what + " extra " + extra);
            FabricLogger.logException(new RuntimeException("Trying to recover from video error - what " + what + " extra " + extra + " path " + path));
        }
        if (errorCount > 2) {
            FabricLogger.logMessage(V_LOG, "videoErrorHandler - what " + what + " extra " + extra);
            FabricLogger.logException(new RuntimeException("Fatal video error - what " + what + " extra " + extra + " path " + path));
            return false;
        }
        // Clearing this stops render from drawing the player until the replayed video reports its
        // size again.
        videoSized = false;
        playVideo(path + VIDEO_FILE);
        return true;
    };

    private static final String VIDEO_FILE = "/movie.mp4";

    public VideoAppListener(String path, JSONObject settings, Context context) {
        super(path, settings, context);

        // A missing fade_enabled entry leaves fading off. A malformed entry also leaves it off,
        // and the JSON error is only printed.
        try {
            if (settings != null) {
                if (settings.has("fade_enabled")) {
                    this.fadeEnabled = settings.getBoolean("fade_enabled");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void create() {
        super.create();
        Log.d(V_LOG, "gdx "
                + " w " + Gdx.graphics.getWidth()
                + " h " + Gdx.graphics.getHeight());
        player = new VideoPlayerAndroid();
        player.setFadeEnabled(fadeEnabled);
        player.resize(
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight()
        );

        // The reported dimensions are ignored. The callback only records that a frame size is
        // known, which gates drawing in render.
        player.setOnVideoSizeListener((width, height) -> {
            videoSized = true;
        });

        player.setOnErrorListener(errorListener);
        // Resetting here gives each create call the full retry budget of the error listener.
        errorCount = 0;
        playVideo(path + VIDEO_FILE);
    }

    @Override
    public void dispose() {
        if (player != null) {
            player.dispose();
        }
        super.dispose();
    }

    private static final String V_LOG = "VideoAppListener";

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        Log.d(V_LOG, "offsetChange xOffset " + xOffset + " yOffset " + yOffset + " xPixelOffset " + xPixelOffset + " yPixelOffset " + yPixelOffset);
    }

    @Override
    public void pause() {
        super.pause();
        Log.d(V_LOG, "pause ");
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        super.previewStateChange(isPreview);
    }

    @Override
    public void render() {
        beginRender();
        // The clear runs every frame between beginRender and endRender, so the screen stays black
        // until the video is sized. The base render runs last.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        if (videoSized) {
            player.render();
        }
        endRender();
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Log.d(V_LOG, "resize w = " + width + " h = " + height);
        player.resize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
        Log.d(V_LOG, "resume ");
        if (player != null) {
            player.resume();
        }
    }

    /**
     * A missing file is only logged, and no exception leaves this method, including during error
     * recovery.
     */
    private void playVideo(String absolutePath) {
        try {
            FileHandle filehandle = Gdx.files.absolute(absolutePath);
            Gdx.app.log(V_LOG, "Loading file : " + filehandle.file().getAbsolutePath());
            player.play(filehandle);
        } catch (FileNotFoundException e) {
            Gdx.app.log(V_LOG, "Err: " + e);
        }
    }

}
