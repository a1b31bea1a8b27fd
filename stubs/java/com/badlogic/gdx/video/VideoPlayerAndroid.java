// Stand-in for gdx-video's Android player (com.badlogic.gdx.video), whose calls used here are in no served release: it decodes and draws nothing; a file that exists counts as playing, at the size of the view.
package com.badlogic.gdx.video;

import android.media.MediaPlayer;

import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;

public class VideoPlayerAndroid {

    public interface VideoSizeListener {
        void onVideoSize(float width, float height);
    }

    private VideoSizeListener sizeListener;
    private MediaPlayer.OnErrorListener errorListener;
    private boolean fadeEnabled;
    private FileHandle file;
    private boolean playing;
    private int width;
    private int height;

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setOnVideoSizeListener(VideoSizeListener listener) {
        this.sizeListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean play(FileHandle file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.path());
        }
        this.file = file;
        playing = true;
        if (sizeListener != null) {
            sizeListener.onVideoSize(width, height);
        }
        return true;
    }

    /**
     * True while a video is playing.
     */
    public boolean render() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = file != null;
    }

    public void dispose() {
        playing = false;
        file = null;
    }
}
