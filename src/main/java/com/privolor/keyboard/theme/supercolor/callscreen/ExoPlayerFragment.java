/*
 * Shows a video that loops muted by default, with an image layer stacked above the player that
 * stays hidden until playback fails. The player exists only between onStart and onStop. Its
 * listener turns first-frame and error events into view changes and into states on a subject that
 * callers can subscribe to.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.theme.utils.ModuleResources;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Plays a looping video. When the video cannot be played, the preview image (a drawable given by
 * its resource name) is shown in its place.
 */
public class ExoPlayerFragment extends Fragment {
    private static final String ARG_URL = "arg_url";
    private static final String ARG_PREVIEW_IMAGE = "arg_preview_image";
    private static final String ARG_VOLUME = "arg_volume";
    private static final String ARG_REPEAT_MODE = "arg_repeat_mode";

    public enum State {
        PREPARING,
        RENDERED_FIRST_FRAME,
        PREVIEW_IMAGE
    }

    /**
     * Starts at PREPARING, so a subscriber arriving before any player event still gets a state.
     */
    private final BehaviorSubject<State> playerStates = BehaviorSubject.createDefault(State.PREPARING);
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageView previewImage;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onRenderedFirstFrame() {
            // Hides the fallback image, which may still be visible from an error during an earlier
            // start, since the views outlive the player.
            previewImage.setVisibility(View.GONE);
            playerStates.onNext(State.RENDERED_FIRST_FRAME);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The image is loaded by the resource name kept in the arguments, and it covers the
            // player view beneath it.
            ModuleResources.loadImageDrawable(getContext(), previewImage, getArguments().getString(ARG_PREVIEW_IMAGE));
            previewImage.setVisibility(View.VISIBLE);
            playerStates.onNext(State.PREVIEW_IMAGE);
        }
    };

    public static ExoPlayerFragment newInstance(String url, String previewImageName) {
        // Defaults: volume 0 mutes the video and REPEAT_MODE_ONE replays the same item endlessly.
        return newInstance(url, previewImageName, 0f, Player.REPEAT_MODE_ONE);
    }

    public static ExoPlayerFragment newInstance(String url, String previewImageName, float volume, int repeatMode) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_PREVIEW_IMAGE, previewImageName);
        args.putFloat(ARG_VOLUME, volume);
        args.putInt(ARG_REPEAT_MODE, repeatMode);
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replays the latest state to each new subscriber.
     */
    public Observable<State> getPlayerStates() {
        return playerStates;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        playerView = new PlayerView(inflater.getContext());
        playerView.setUseController(false);
        previewImage = new ImageView(inflater.getContext());
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage.setVisibility(View.GONE);
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the player view, so the image is drawn above it when visible.
        root.addView(previewImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // A new player is made on each start; the subject is not reset, so subscribers keep the
        // last state until this player reports.
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(player);
        player.addListener(playerListener);
        player.setVolume(args.getFloat(ARG_VOLUME));
        player.setRepeatMode(args.getInt(ARG_REPEAT_MODE));
        player.setMediaItem(MediaItem.fromUri(args.getString(ARG_URL)));
        // Playback begins on its own once prepare has buffered enough.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is detached before release, so it no longer holds the released player.
        playerView.setPlayer(null);
        player.release();
        // Cleared so the fragment keeps no reference to a released player until the next onStart.
        player = null;
    }
}
