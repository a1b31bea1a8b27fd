/*
 * Checks that a launch carrying an app-link bundle with a target URL hands the URL's query values
 * to AppSettings and starts a download of the paired live wallpaper. The home screen is launched
 * with the bundle under "al_applink_data", and the test waits for the main screen and a download
 * request. It then reads each stored setting back. Download requests are seen as started services
 * that carry a "package_name" extra.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 6: a deep link's query is stored and starts the paired live wallpaper's download. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {
    /**
     * Collects the package names of every download request seen so far, so that values taken
     * during the wait are still there for the final assertion.
     */
    private final List<String> downloads = new ArrayList<>();

    @Test
    public void theLinkIsStoredAndThePairedWallpaperDownloads() throws Exception {
        Application app = Home.start(true);
        Bundle link = new Bundle();
        // Each query key (keyboardapp, firstbutton, mainfeature, color) is checked below against
        // the matching AppSettings getter.
        link.putString("target_url",
                "https://themes.example/open?keyboardapp=com.privolor.keyboard&firstbutton=lw&mainfeature=lw&color=blue");
        MainActivity home = Home.launch(new Intent().putExtra("al_applink_data", link)).get();
        // The wait ends only once the main screen shows and at least one download has been seen,
        // so the assertions never run against a half-started screen.
        Home.await(() -> Home.isMainScreen(home) && !downloads(app).isEmpty());

        assertEquals("com.privolor.keyboard", AppSettings.getKeyboardShortCode(app));
        assertEquals("lw", AppSettings.getFirstButton(app));
        assertTrue(AppSettings.isMainFeatureLw(app));
        assertEquals("blue", AppSettings.getThemeColor(app));
        // Exactly one request is expected, so a second start of the same download, or of any other
        // package, would fail here.
        assertEquals(Collections.singletonList("com.privolor.livewallpaper.skyparallax"), downloads);
    }

    private List<String> downloads(Application app) {
        // getNextStartedService removes each service from the shadow's queue, so repeated calls
        // during the wait never count one request twice. Services without a "package_name" extra
        // are skipped rather than recorded.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.hasExtra("package_name")) {
                downloads.add(service.getStringExtra("package_name"));
            }
        }
        return downloads;
    }
}
