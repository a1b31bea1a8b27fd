package com.privolor.livewallpaper.libgdx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.privolor.diamond.live.wallpaper.R;

import app.effects.Effect;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import vfx.preview.LibgdxPreviewHost;

/**
 * The preview's renderer, which the preview creates by reflection: the wallpaper named by the
 * argument "arg_wallpaper_packagename", drawn by libGDX with the effects the preview picks. libGDX
 * runs in a nested AndroidFragmentApplication, whose Callbacks this fragment answers. Each touch on
 * its surface goes to the renderer and out on getTouchEventStream. Without an installed wallpaper
 * of a drawable type it shows nothing.
 */
public class LibgdxPreviewFragment extends Fragment implements LibgdxPreviewHost, AndroidFragmentApplication.Callbacks {
    private final PublishSubject<MotionEvent> touchEvents = PublishSubject.create();
    private BaseAppListener renderer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderer = BaseAppListener.forWallpaper(requireContext(), requireArguments().getString("arg_wallpaper_packagename"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setId(R.id.libgdx_preview_surface);
        return surface;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (renderer != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.libgdx_preview_surface, new SurfaceFragment())
                    .commit();
        }
    }

    @Override
    public void loadBackgroundParticles(Effect effect) {
        if (renderer != null) {
            renderer.showBackgroundEffect(effect);
        }
    }

    @Override
    public void loadTouchParticle(Effect effect) {
        if (renderer != null) {
            renderer.showTouchEffect(effect);
        }
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    @Override
    public Observable<MotionEvent> getTouchEventStream() {
        return touchEvents;
    }

    /**
     * The renderers never end the libGDX application.
     */
    @Override
    public void exit() {
    }

    private void onSurfaceTouch(MotionEvent event) {
        renderer.onTouch(event);
        touchEvents.onNext(MotionEvent.obtain(event));
    }

    /**
     * libGDX's GL surface, drawing the parent's renderer.
     */
    public static class SurfaceFragment extends AndroidFragmentApplication {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LibgdxPreviewFragment host = (LibgdxPreviewFragment) requireParentFragment();
            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
            // the scenes read the sensors themselves
            config.useAccelerometer = false;
            config.useCompass = false;
            View view = initializeForView(host.renderer, config);
            view.setOnTouchListener((v, event) -> {
                host.onSurfaceTouch(event);
                return getInput().onTouch(v, event);
            });
            return view;
        }
    }
}
