/*
 * A libGDX headless application runs on its own thread, and its adapter forwards create, resize,
 * render and dispose to the captured listener, while every GL call goes to a dynamic proxy. Static
 * fields carry the shared state: the headless thread writes the frame count, the end flag and the
 * first exception, and the test thread polls them through waitFor, waitFrames and stop while
 * idling the Android main looper. The two shadow classes route the fragment's and the wallpaper
 * service's libGDX setup into start. stop ends the application and waits for its dispose before
 * clearing it.
 */
package com.privolor.livewallpaper.libgdx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GL surface, which Robolectric does not have: the application listener that
 * libGDX's Android backend would drive runs on libGDX's headless backend instead, on its own
 * thread, at WIDTH x HEIGHT and 60 frames a second, with a GL that draws nothing (it answers object
 * ids, 16 for any limit, and "compiled", "linked" and "complete"). The shadows below hand it the listener.
 */
public final class HeadlessSurface {
    public static final String PACKAGE = "com.badlogic.gdx.backends.android";
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    private static HeadlessApplication app;
    private static ApplicationListener listener;
    /**
     * Written on the headless thread and read on the test thread, hence volatile.
     */
    private static volatile int frames;
    private static volatile boolean ended;
    /**
     * Holds the first Throwable from any listener step; start resets it together with the
     * counters.
     */
    private static volatile Throwable failure;

    public static void start(ApplicationListener listener) {
        HeadlessSurface.listener = listener;
        frames = 0;
        ended = false;
        failure = null;
        // Points both GL entry points at one proxy whose calls are answered by gl(), so the
        // listener's GL code runs without a real context.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> gl(method, args));
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // Set inside create, on the headless thread, so the listener sees a fixed 480 x
                // 800 surface and a constant delta of 1/60 s, about 0.0167 s per frame.
                Gdx.graphics = new MockGraphics() {
                    @Override
                    public int getWidth() {
                        return WIDTH;
                    }

                    @Override
                    public int getHeight() {
                        return HEIGHT;
                    }

                    @Override
                    public int getBackBufferWidth() {
                        return WIDTH;
                    }

                    @Override
                    public int getBackBufferHeight() {
                        return HEIGHT;
                    }

                    @Override
                    public float getDeltaTime() {
                        return 1 / 60f;
                    }
                };
                // create and resize run as one step, so a throwing create also skips resize.
                run(() -> {
                    listener.create();
                    listener.resize(WIDTH, HEIGHT);
                });
            }

            @Override
            public void render() {
                run(listener::render);
                // The count grows on every loop pass, even after a failure has made run skip the
                // listener.
                frames++;
            }

            @Override
            public void dispose() {
                run(listener::dispose);
                // Set even when dispose failed or was skipped, so the wait in stop can end.
                ended = true;
            }
        });
    }

    /**
     * Runs one listener step and records its exception; once a failure is recorded every later
     * step is skipped, so the first error is the one waitFor reports.
     */
    private static void run(Runnable step) {
        if (failure != null) {
            return;
        }
        try {
            step.run();
        } catch (Throwable t) {
            failure = t;
        }
    }

    public static ApplicationListener listener() {
        return listener;
    }

    public static int frames() {
        return frames;
    }

    /**
     * Ends the application; the listener is disposed on its thread.
     */
    public static void stop() {
        if (app != null) {
            app.exit();
            // Waits for dispose to finish on the headless thread before dropping the reference.
            waitFor(() -> ended);
            app = null;
        }
    }

    /**
     * Runs the main looper until condition holds; fails on a renderer's exception or after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Each pass checks the condition, then a recorded failure, then the 10,000 ms deadline; it
        // idles the main looper so posted work runs, and sleeps 10 ms to let the headless thread
        // advance.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (failure != null) {
                throw new AssertionError("renderer failed", failure);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFrames(int count) {
        // The target is relative to the current count: with frames at 5 and count 2, it waits
        // until frames reaches 7.
        int target = frames + count;
        waitFor(() -> frames >= target);
    }

    /**
     * Answers GL calls by method name: no error, complete framebuffers, 16 written into the first
     * slot of any integer query, and 1 only for compile and link status, so other shader and
     * program parameters read 0.
     */
    private static Object gl(Method method, Object[] args) {
        switch (method.getName()) {
            case "glGetError":
                return 0;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetIntegerv":
                ((IntBuffer) args[1]).put(0, 16);
                return null;
            case "glGetShaderiv":
            case "glGetProgramiv":
                int name = (int) args[1];
                ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            default:
                Class<?> type = method.getReturnType();
                // Any other int-returning call gives 1, which also becomes every generated object
                // id; booleans give false and void calls null.
                return type == int.class ? 1 : type == boolean.class ? false : type == String.class ? "" : null;
        }
    }

    /**
     * The preview's libGDX fragment: its view is a plain View, its input takes no touches.
     */
    @Implements(AndroidFragmentApplication.class)
    public static class ShadowFragmentApplication {
        /**
         * Robolectric injects the fragment instance this shadow is attached to.
         */
        @RealObject
        private AndroidFragmentApplication realFragment;

        @Implementation
        protected View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
            // Starts the headless loop with the fragment's listener and gives the layout an
            // ordinary View built from the fragment's activity.
            start(listener);
            return new View(realFragment.getActivity());
        }

        @Implementation
        protected AndroidInput getInput() {
            // A proxy of AndroidInput that answers false to every boolean query and null to
            // everything else.
            return (AndroidInput) Proxy.newProxyInstance(AndroidInput.class.getClassLoader(), new Class<?>[] {AndroidInput.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        }

        @Implementation
        protected void onResume() {
            // The shadow replaces the whole method, so the fragment's flag recording that super
            // was called is set by hand; without it the fragment manager treats the call as
            // missing its super call.
            ReflectionHelpers.setField(Fragment.class, realFragment, "mCalled", true);
        }

        @Implementation
        protected void onPause() {
            ReflectionHelpers.setField(Fragment.class, realFragment, "mCalled", true);
        }
    }

    /**
     * The wallpaper service's libGDX application.
     */
    @Implements(AndroidLiveWallpaperService.class)
    public static class ShadowLiveWallpaperService {
        @Implementation
        protected void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
            start(listener);
        }
    }
}
