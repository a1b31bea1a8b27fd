/*
 * Drives the wallpaper preview fragment under Robolectric. Before each test, the wallpaper's files
 * are copied into the downloaded-themes folder and the installed-app repository is loaded. Each
 * test then calls open() to host a fresh fragment in a new AppCompatActivity, and the shared
 * events list is subscribed to that fragment's preview events. Rows of the overlay and touch
 * RecyclerViews are read and clicked through shown() and click(), which scroll and idle the main
 * looper so the row is bound. Tests that download start a ContentServer over a data folder and
 * point AppConstants.apiBaseUrl at it; after each test, stop() calls HeadlessSurface.stop() and
 * stops the last server.
 */
package vfx.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.libgdx.BaseAppListener;
import com.privolor.livewallpaper.libgdx.HeadlessSurface;
import com.privolor.livewallpaper.libgdx.ParallaxScene;
import com.squareup.otto.Subscribe;

import app.effects.EffectPresets;
import app.effects.VfxSelection;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadlessSurface.ShadowFragmentApplication.class, HeadlessSurface.ShadowLiveWallpaperService.class},
        instrumentedPackages = HeadlessSurface.PACKAGE)
public class WallpaperPreviewFragmentTest {
    // The wallpaper under test: its files are copied from the content data's res folder, and the
    // apply event and the saved selection carry this name.
    private static final String PACKAGE = "com.privolor.livewallpaper.skyparallax";
    // the wallpaper's defaults: bokeh_bg and hearts_touch
    private static final int BOKEH = 1;
    // CLOUDS and RAIN, like BOKEH, are adapter positions in the overlay list, and HEARTS is a
    // position in the touch list; without premium, CLOUDS shows the lock icon and BOKEH does not.
    private static final int CLOUDS = 2;
    private static final int RAIN = 12;
    private static final int HEARTS = 4;

    // Gives empty folders that serve as content-server data holding nothing, so any download from
    // them fails.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    // Every preview event from each fragment that open() builds, in order of arrival; tests read
    // it by index.
    private final List<PreviewEvent> events = new ArrayList<>();
    private WallpaperPreviewFragment preview;
    private ActivityController<AppCompatActivity> screen;
    // Only the last server started is kept here, so a test that serves twice must stop the first
    // one itself.
    private ContentServer server;

    // Runs before each test so the fragment finds PACKAGE both on disk and in the installed-app
    // repository.
    @Before
    public void installWallpaper() throws IOException {
        // the app's analytics start with the Application
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(context);
        // Files.copy in copy() throws if a target file already exists, so the wallpaper folder
        // must not hold these files yet.
        copy(new File(ContentServer.DEFAULT_DATA, "res/" + PACKAGE), wallpaperFolder());
        InstalledAppRepository.get().setContext(context);
        InstalledAppRepository.get().fetchInstalledApps("test");
    }

    @After
    public void stop() {
        HeadlessSurface.stop();
        // server stays null in tests that never call serve().
        if (server != null) {
            server.stop();
        }
    }

    // Without premium, checks the list sizes (two rows past the overlay presets, one past the
    // touch presets), the default selections and the lock icons, then checks that rebuilding the
    // view keeps one row per effect.
    @Test
    public void opensWithTheEffectListsAndTheWallpaperDefaultsSelected() {
        open();
        RecyclerView overlays = preview.requireView().findViewById(R.id.bs_vfx_overlay_list);
        RecyclerView touches = preview.requireView().findViewById(R.id.bs_vfx_touch_list);
        assertEquals(EffectPresets.overlayEffects.length + 2, overlays.getAdapter().getItemCount());
        assertEquals(EffectPresets.touchEffects.length + 1, touches.getAdapter().getItemCount());
        assertTrue(shown(overlays, BOKEH, R.id.vfx_item_bg_selected));
        assertFalse(shown(overlays, 0, R.id.vfx_item_bg_selected));
        assertTrue(shown(touches, HEARTS, R.id.vfx_item_bg_selected));
        assertFalse(shown(overlays, BOKEH, R.id.vfx_item_locked_icon));
        assertTrue(shown(overlays, CLOUDS, R.id.vfx_item_locked_icon));

        // the view made again, as on a return from the back stack, lists each effect once
        screen.get().getSupportFragmentManager().beginTransaction().detach(preview).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(preview).commitNow();
        // Detach and attach give the fragment a new view, so the list is looked up again; the old
        // reference would be stale.
        overlays = preview.requireView().findViewById(R.id.bs_vfx_overlay_list);
        assertEquals(EffectPresets.overlayEffects.length + 2, overlays.getAdapter().getItemCount());
        assertTrue(shown(overlays, BOKEH, R.id.vfx_item_bg_selected));
    }

    // With premium set, the first server serves an empty folder, so the RAIN download fails with
    // an error toast and BOKEH stays selected. The second server serves the real data; the same
    // click then selects RAIN, keeps the touch choice and writes the effect file.
    @Test
    public void anEffectNotOnDiskIsDownloadedThenSelectedAndAFailedDownloadKeepsTheChoice() throws Exception {
        WaveSettings.setPremium(context, true);
        serve(folder.newFolder());
        open();
        RecyclerView overlays = preview.requireView().findViewById(R.id.bs_vfx_overlay_list);
        RecyclerView touches = preview.requireView().findViewById(R.id.bs_vfx_touch_list);

        click(overlays, RAIN);
        // The download result arrives later, so the test waits for the toast rather than asserting
        // at once.
        HeadlessSurface.waitFor(() -> "Error downloading resources. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(overlays, BOKEH, R.id.vfx_item_bg_selected));

        // serve() replaces the server field, so the failing server is stopped here, or it would
        // keep running after the test.
        server.stop();
        serve(ContentServer.DEFAULT_DATA);
        click(overlays, RAIN);
        HeadlessSurface.waitFor(() -> shown(overlays, RAIN, R.id.vfx_item_bg_selected));
        assertTrue(toastShown("Download progress "));
        assertTrue(toastShown("Download complete"));
        assertFalse(shown(overlays, BOKEH, R.id.vfx_item_bg_selected));
        assertTrue(shown(touches, HEARTS, R.id.vfx_item_bg_selected));
        // The downloaded file lands under the app's files directory at the preset's path.
        assertTrue(new File(context.getFilesDir(), EffectPresets.rainBg.path).isFile());
    }

    // The row is clicked by hand, without the idle that click() adds, and the screen is paused at
    // once, so the failed download answers while the fragment is paused; after resume, a download
    // from the real data must still select RAIN.
    @Test
    public void aDownloadThatFailsWhileTheScreenIsAwayDoesNotBlockTheNextOne() throws Exception {
        WaveSettings.setPremium(context, true);
        serve(folder.newFolder());
        open();
        RecyclerView overlays = preview.requireView().findViewById(R.id.bs_vfx_overlay_list);
        overlays.scrollToPosition(RAIN);
        shadowOf(Looper.getMainLooper()).idle();
        overlays.findViewHolderForAdapterPosition(RAIN).itemView.performClick();
        screen.pause();
        // The fragment logs the result under this tag; a message ending in "state.success false"
        // marks the failure.
        HeadlessSurface.waitFor(() -> ShadowLog.getLogsForTag("WallpaperPreviewFrag").stream()
                .anyMatch(log -> log.msg.endsWith("state.success false")));
        screen.resume();

        server.stop();
        serve(ContentServer.DEFAULT_DATA);
        click(overlays, RAIN);
        HeadlessSurface.waitFor(() -> shown(overlays, RAIN, R.id.vfx_item_bg_selected));
    }

    // Without premium, a click on the locked CLOUDS row yields a ResetEvent and leaves BOKEH
    // selected. Choosing the first touch row and pressing apply yields an ApplyEvent, posts
    // OnApplyPackage on the bus and saves the choice in the wallpaper folder, which a later open()
    // restores.
    @Test
    public void aLockedEffectAsksForPremiumAndApplyStoresTheSelection() {
        List<OnApplyPackage> posted = new ArrayList<>();
        // An Otto subscriber that records each OnApplyPackage the bus delivers.
        Object subscriber = new Object() {
            @Subscribe
            public void onApply(OnApplyPackage event) {
                posted.add(event);
            }
        };
        EventBus.getInstance().register(subscriber);
        open();
        RecyclerView overlays = preview.requireView().findViewById(R.id.bs_vfx_overlay_list);
        RecyclerView touches = preview.requireView().findViewById(R.id.bs_vfx_touch_list);

        click(overlays, CLOUDS);
        assertEquals(PreviewEvent.ResetEvent.create(), events.get(0));
        assertTrue(shown(overlays, BOKEH, R.id.vfx_item_bg_selected));

        click(touches, 0);
        preview.requireView().findViewById(R.id.wp_preview_apply).performClick();
        // Unregistered before the asserts, so a failing assertion does not leave it on the shared
        // bus.
        EventBus.getInstance().unregister(subscriber);
        // events.get(0) is the ResetEvent from the CLOUDS click, so the apply event is second.
        assertEquals(PreviewEvent.ApplyEvent.ofPackageName(PACKAGE), events.get(1));
        assertEquals(PACKAGE, posted.get(0).packageName);
        VfxSelection saved = VfxSelection.load(wallpaperFolder().getPath());
        // The saved background is the default BOKEH preset, and the touch is the empty string that
        // the first touch row stands for.
        assertEquals(EffectPresets.bokehBg.name, saved.background);
        assertEquals("", saved.touch);
        // opened again, the saved "none" wins over the wallpaper's hearts_touch
        open();
        touches = preview.requireView().findViewById(R.id.bs_vfx_touch_list);
        assertTrue(shown(touches, 0, R.id.vfx_item_bg_selected));
        assertFalse(shown(touches, HEARTS, R.id.vfx_item_bg_selected));
    }

    // The vfx resources are copied into the files directory first, so the effects load from disk
    // with no server.
    @Test
    public void theRendererShowsTheChosenEffectsAndTouchesSpawnParticles() throws IOException {
        copy(new File(ContentServer.DEFAULT_DATA, "res/vfx"), new File(context.getFilesDir(), "vfx"));
        open();
        // the preview hands the renderer its effects 700 ms after it opens; closed sooner, it hands nothing
        screen.get().getSupportFragmentManager().beginTransaction().remove(preview).commitNow();
        // Lets the delay pass with the first preview already removed, so anything it left posted
        // runs before the renderer is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // HeadlessSurface.listener() gives the renderer the preview started; its private fields
        // are read by reflection.
        BaseAppListener renderer = (BaseAppListener) HeadlessSurface.listener();
        assertTrue(renderer instanceof ParallaxScene);
        HeadlessSurface.waitFor(() -> ReflectionHelpers.getField(renderer, "background") != null
                && ReflectionHelpers.getField(renderer, "touchPool") != null);

        // The rendering view is the first child of the nested fragment's view; touches are
        // dispatched to it as a user's would be.
        ViewGroup host = (ViewGroup) preview.getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment").requireView();
        View surface = host.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (100, 200) must add exactly one entry to touchParticles.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The array is read while holding the renderer's monitor, so the read is ordered with any
        // code that changes it under the same lock.
        synchronized (renderer) {
            assertEquals(1, ReflectionHelpers.<com.badlogic.gdx.utils.Array<?>>getField(renderer, "touchParticles").size);
        }
        // The up event, 50 ms later and 50 px to the right, ends the touch.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 200, 0));
        // the finger is up: the particles run out and are dropped
        HeadlessSurface.waitFor(() -> {
            synchronized (renderer) {
                return ReflectionHelpers.<com.badlogic.gdx.utils.Array<?>>getField(renderer, "touchParticles").size == 0;
            }
        });
    }

    // Builds a new activity and fragment on every call, replacing screen and preview. The event
    // subscription is made before the commit so events sent while the fragment starts are kept,
    // and the final idle runs work the start posted.
    private void open() {
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        preview = WallpaperPreviewFragment.newInstance(PACKAGE);
        preview.getPreviewEvents().subscribe(events::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serve(File data) throws IOException {
        // start() returns the server's base URL, which becomes the API base so the app's downloads
        // reach this server.
        server = new ContentServer(data);
        AppConstants.apiBaseUrl = server.start();
    }

    private File wallpaperFolder() {
        // The folder that installWallpaper fills and VfxSelection.load reads.
        return new File(AppDiskManagerBase.getAppsDir(context, "downloadedThemes/"), PACKAGE);
    }

    private static void click(RecyclerView list, int position) {
        // Rows off screen have no view holder, so the list scrolls and the looper idles to lay the
        // row out before it is looked up; the second idle runs work the click posts.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Fails with a clear assertion when the row was not bound, rather than with a null
        // pointer.
        assertNotNull(row);
        return row.itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean toastShown(String prefix) {
        // Looks at every toast shown in the test, not only the latest, since later toasts cover
        // the progress ones; the text is read from the shadow by reflection.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (ReflectionHelpers.<String>getField(shadowOf(toast), "text").startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static void copy(File from, File to) throws IOException {
        // Files.walk visits a folder before its contents, so each directory exists before files
        // are copied into it; the try closes the walk's stream.
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(file));
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Copies without replacing, so an existing target file throws.
                    Files.copy(file, target);
                }
            }
        }
    }
}
