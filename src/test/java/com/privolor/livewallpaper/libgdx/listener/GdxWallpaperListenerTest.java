/*
 * Runs the wallpaper service in Robolectric with its libGDX listener driven by the headless loop,
 * and follows that one listener through three wallpapers selected in settings. Wallpaper and
 * effect data are first copied from the content server's data directory. Private fields of the
 * listener and of its current renderer are then read by reflection to check tilt, touch and
 * page-offset handling, and the renderer swap after each new selection.
 */
package com.privolor.livewallpaper.libgdx.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.utils.Array;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.libgdx.GdxWallpaperService;
import com.privolor.livewallpaper.libgdx.HeadlessSurface;
import com.privolor.livewallpaper.libgdx.ParallaxScene;
import com.privolor.livewallpaper.libgdx.VideoAppListener;

import app.effects.EffectPresets;
import app.effects.VfxSelection;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import vfx.preview.WallpaperPreviewFragmentTest;

/**
 * The shadows capture the libGDX listener, and instrumenting the backend package lets Robolectric
 * apply them to its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadlessSurface.ShadowFragmentApplication.class, HeadlessSurface.ShadowLiveWallpaperService.class},
        instrumentedPackages = HeadlessSurface.PACKAGE)
public class GdxWallpaperListenerTest {
    private static final String PARALLAX = "com.privolor.livewallpaper.skyparallax";
    private static final String CUBE = "com.privolor.livewallpaper.cube3d";
    private static final String VIDEO = "com.privolor.livewallpaper.rainvideo";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        HeadlessSurface.stop();
    }

    @Test
    public void drawsTheSelectedWallpaperFollowsTiltTouchAndOffsetsAndSwapsWhenTheSelectionChanges() throws IOException {
        for (String wallpaper : new String[] {PARALLAX, CUBE, VIDEO}) {
            install("res/" + wallpaper, AppDiskManagerBase.getWallpaperDir(context, wallpaper));
        }
        install("res/vfx", new File(context.getFilesDir(), "vfx"));
        select(PARALLAX, EffectPresets.heartsTouch.name);
        select(VIDEO, EffectPresets.waterShaderTouch.name);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // A gyroscope has to exist for the parallax scene to register as its listener, which is
        // asserted below.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        WaveSettings.setSelectedWallpaper(context, PARALLAX);

        // the system chooser finds the service
        ServiceInfo declared = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(GdxWallpaperService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, declared.permission);

        GdxWallpaperService service = Robolectric.setupService(GdxWallpaperService.class);
        // onCreateApplication reaches the shadowed initialize, which starts the headless loop with
        // the service's listener.
        service.onCreateApplication();
        GdxWallpaperListener listener = (GdxWallpaperListener) HeadlessSurface.listener();
        // Loading runs on the headless thread, so the test polls until the scene and its touchPool
        // both exist.
        HeadlessSurface.waitFor(() -> renderer(listener) instanceof ParallaxScene
                && ReflectionHelpers.getField(renderer(listener), "touchPool") != null);
        ParallaxScene parallax = (ParallaxScene) renderer(listener);
        assertFalse(ReflectionHelpers.<Boolean>getField(parallax, "is3d"));
        assertTrue(shadowOf(sensors).hasListener(parallax, gyroscope));

        // tilting the phone turns the camera
        for (long time = 1; time <= 3; time++) {
            // Three gyroscope readings 100 ms apart, with timestamps in nanoseconds (100,000,000
            // ns each), and a rate of 2 on the second axis.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[] {0, 2, 0}).setTimestamp(time * 100_000_000L).build());
        }
        HeadlessSurface.waitFor(() -> ReflectionHelpers.<Float>getField(parallax, "rotationX") < -1);

        // a touch on the wallpaper spawns the touch effect
        service.onCreateEngine().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Reads the particle array while holding the scene's monitor, so the read does not
        // interleave with headless-thread code that locks the same object.
        synchronized (parallax) {
            assertEquals(1, ReflectionHelpers.<Array<?>>getField(parallax, "touchParticles").size);
        }

        WaveSettings.setSelectedWallpaper(context, CUBE);
        HeadlessSurface.waitFor(() -> renderer(listener) != parallax);
        // The replaced scene has to have unregistered from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(parallax));
        ParallaxScene cube = (ParallaxScene) renderer(listener);
        assertTrue(ReflectionHelpers.<Boolean>getField(cube, "is3d"));
        // Only the cube scene is 3D; its first model layer must get an instance within the 10 s
        // wait.
        HeadlessSurface.waitFor(() -> ReflectionHelpers.getField(
                ReflectionHelpers.<List<?>>getField(cube, "modelLayers").get(0), "instance") != null);

        WaveSettings.setSelectedWallpaper(context, VIDEO);
        HeadlessSurface.waitFor(() -> renderer(listener) instanceof VideoAppListener
                && ReflectionHelpers.<Boolean>getField(renderer(listener), "videoSized")
                && ReflectionHelpers.getField(renderer(listener), "frameBuffer") != null);
        // the water ripple over the video follows the home-screen pages
        listener.offsetChange(0.5f, 0, 0.25f, 0, 240, 0);
        Object waves = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer(listener), "buffered"), "scene");
        // offsetX is checked right after the call, with no frame in between, so the offset reaches
        // the wave scene within the call itself.
        assertEquals(0.5f, ReflectionHelpers.<Float>getField(waves, "offsetX"), 0);
        // Two more frames have to render after the offset change; waitFor fails instead if the
        // renderer throws first.
        HeadlessSurface.waitFrames(2);
    }

    private Object renderer(GdxWallpaperListener listener) {
        return ReflectionHelpers.getField(listener, "renderer");
    }

    private void select(String wallpaper, String touch) {
        // Saves a selection whose touch field names the effect into the wallpaper's directory.
        VfxSelection selection = new VfxSelection();
        selection.touch = touch;
        selection.save(AppDiskManagerBase.getWallpaperDir(context, wallpaper).getPath());
    }

    private static void install(String data, File to) throws IOException {
        WallpaperPreviewFragmentTest.copy(new File(ContentServer.DEFAULT_DATA, data), to);
    }
}
