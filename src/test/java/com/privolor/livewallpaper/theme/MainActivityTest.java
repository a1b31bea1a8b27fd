/*
 * Drives MainActivity end to end in Robolectric against a local ContentServer started over its
 * default data before each test. The tests cover the policy dialog on first launch, the paywall
 * and its billing flow, the main screen's carousels and offer card, the gallery, downloads run by
 * a manually started DownloadPackageService, applying a wallpaper through the system chooser, and
 * analytics logging. Screens are found by fragment tag and views by id, and waitFor keeps running
 * the main looper while server, billing and headless-loop work comes back to it. The libGDX
 * shadows let the preview's wallpaper fragment start on the headless loop.
 */
package com.privolor.livewallpaper.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.GDPRHelperRx;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.libgdx.GdxWallpaperService;
import com.privolor.livewallpaper.libgdx.HeadlessSurface;

import contentserver.ContentServer;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vfx.preview.WallpaperPreviewFragmentTest;

import java.io.File;
import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * The same shadows as the wallpaper tests, so the preview fragment's libGDX view can be created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadlessSurface.ShadowFragmentApplication.class, HeadlessSurface.ShadowLiveWallpaperService.class},
        instrumentedPackages = HeadlessSurface.PACKAGE)
public class MainActivityTest {
    private static final String SKY = "com.privolor.livewallpaper.skyparallax";
    private final Application app = RuntimeEnvironment.getApplication();
    // A new server for each test; one test also replaces it with a fresh instance after stopping
    // it.
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // the view-model factory keeps the first test's Application in a static field
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        server = new ContentServer(ContentServer.DEFAULT_DATA);
        // start returns the server's base address, which becomes the API base URL for the app's
        // requests.
        AppConstants.apiBaseUrl = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstLaunchAsksForThePolicyThenShowsTheMainScreenUnderThePaywall() {
        // Lets Robolectric's log capture keep debug messages of the "FA" tag, which are checked at
        // the end of this test.
        ShadowLog.setLoggable("FA", Log.DEBUG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without an accepted policy the dialog comes first, and MainFragment is not added yet.
        waitFor(() -> fragment(activity, "PolicyDialog") != null);
        assertNull(fragment(activity, "MainFragment"));

        ((DialogFragment) fragment(activity, "PolicyDialog")).getDialog()
                .findViewById(R.id.policy_btn_accept).performClick();

        // Accepting leads to the paywall while MainFragment is also added.
        waitFor(() -> fragment(activity, "PremiumPacksFragment") != null);
        assertTrue(GDPRHelperRx.isPolicyAccepted(app));
        assertNull(fragment(activity, "PolicyDialog"));
        assertNotNull(fragment(activity, "MainFragment"));
        // the session in which the policy is accepted is collected
        waitFor(() -> ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(log -> log.msg.equals("Setting app measurement enabled (FE): true")));
    }

    @Test
    public void decliningThePolicyClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> fragment(activity, "PolicyDialog") != null);

        ((DialogFragment) fragment(activity, "PolicyDialog")).getDialog()
                .findViewById(R.id.policy_btn_decline).performClick();

        assertEquals(app.getString(R.string.policy_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(GDPRHelperRx.isPolicyAccepted(app));
    }

    @Test
    public void paywallShowsTheCataloguePricesAndBuysThePickedPlanUnpaid() {
        MainActivity activity = startPastPolicy();
        View paywall = fragment(activity, "PremiumPacksFragment").requireView();
        assertEquals("$14.99 / month", text(paywall, R.id.premium_offer_price_monthly));
        assertEquals("$34.99 / year", text(paywall, R.id.premium_offer_price_yearly));
        assertEquals("$59.99", text(paywall, R.id.premium_offer_price_lifetime));
        // Subscribing before the clicks records every billing flow the view model emits.
        TestObserver<BillingFlowParams> flows =
                new ViewModelProvider(activity).get(BillingViewModel.class).getPurchaseUpdates().test();

        // The plan is picked first and the flow starts from continue; idle then lets the emission
        // reach the observer.
        paywall.findViewById(R.id.premium_offer_btn_buy_monthly).performClick();
        paywall.findViewById(R.id.premium_offer_btn_continue).performClick();
        idle();

        assertEquals("monthly_14", flows.values().get(0).getSku());
        // A launched flow without a completed purchase leaves the user non-premium.
        assertFalse(WaveSettings.isPremium(app));
        paywall.findViewById(R.id.premium_offer_btn_close).performClick();
        waitFor(() -> fragment(activity, "PremiumPacksFragment") == null);
        assertTrue(fragment(activity, "MainFragment").isVisible());
    }

    @Test
    public void mainScreenListsEffectsOpensThePaywallAndTheGalleryAndCountsTheOfferDown() {
        MainActivity activity = startPastPolicy();
        // Pops the paywall so that the main screen is on top.
        activity.getSupportFragmentManager().popBackStackImmediate();
        View main = fragment(activity, "MainFragment").requireView();
        RecyclerView touches = main.findViewById(R.id.wp_main_effect_carousel_touch);
        RecyclerView overlays = main.findViewById(R.id.wp_main_effect_carousel_overlay);
        assertEquals(12, touches.getAdapter().getItemCount());
        assertEquals(10, overlays.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wp_main_offer).getVisibility());
        assertEquals("$59.99", text(main, R.id.offer_card_premium_price_new));
        assertEquals("$77.99", text(main, R.id.offer_card_premium_price_old));
        // Hours, minutes and seconds left, two digits each; the pattern accepts 04h or 05h, for
        // example "05h 59m 58s".
        assertTrue(text(main, R.id.offer_card_premium_countdown).matches("0[45]h \\d\\dm \\d\\ds"));

        // Tapping an overlay effect on the main screen leads to the paywall.
        overlays.getChildAt(0).performClick();
        waitFor(() -> fragment(activity, "PremiumPacksFragment") != null);
        activity.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.wp_main_btn_gallery).performClick();
        waitFor(() -> fragment(activity, "GalleryFragment") != null);
    }

    @Test
    public void theOfferCardHidesOnceTheOfferHasEnded() {
        // Stores an offer start six hours back (6 × 3,600,000 ms = 21,600,000 ms) in the default
        // preferences before launch, so the card has to be hidden.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("offer_start_time", System.currentTimeMillis() - 6 * 3600_000L).apply();
        MainActivity activity = startPastPolicy();
        assertEquals(View.GONE, fragment(activity, "MainFragment").requireView().findViewById(R.id.wp_main_offer).getVisibility());
    }

    @Test
    public void aPurchaseMadeOutsideTheFlowMakesTheUserPremiumAndTheNextStartShowsTheGallery() throws Exception {
        startPastPolicy();

        // Simulates a purchase that arrives outside the app's flow, through the billing client's
        // test entry point.
        com.android.billingclient.api.BillingClient.testPurchase(app, "lifetime_60", "inapp");
        waitFor(() -> WaveSettings.isPremium(app));

        // Becoming premium restarts MainActivity, and the next instance opens on the gallery with
        // no paywall.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> fragment(next, "GalleryFragment") != null);
        assertNull(fragment(next, "PremiumPacksFragment"));
    }

    @Test
    public void galleryLocksTheFirstTileAndDownloadsAnotherThenOpensItsPreview() {
        MainActivity activity = startPastPolicy();
        activity.getSupportFragmentManager().popBackStackImmediate();
        fragment(activity, "MainFragment").requireView().findViewById(R.id.wp_main_btn_gallery).performClick();
        waitFor(() -> fragment(activity, "GalleryFragment") != null);
        RecyclerView tiles = fragment(activity, "GalleryFragment").requireView().findViewById(R.id.gallery_more_wallpapers);
        // Waits for the four tiles and for at least two laid-out children, since the first two are
        // inspected by index.
        waitFor(() -> tiles.getAdapter().getItemCount() == 4 && tiles.getChildCount() > 1);
        assertEquals("PREMIUM", text(tiles.getChildAt(0), R.id.item_gallery_price));
        assertEquals("Sky Parallax", text(tiles.getChildAt(1), R.id.item_gallery_name));
        // The second tile's image is set later; the wait ends once a drawable is present.
        waitFor(() -> ((ImageView) tiles.getChildAt(1).findViewById(R.id.item_gallery_image)).getDrawable() != null);

        // The first tile, marked premium, opens the paywall instead of a download.
        tiles.getChildAt(0).performClick();
        waitFor(() -> fragment(activity, "PremiumPacksFragment") != null);
        activity.getSupportFragmentManager().popBackStackImmediate();

        tiles.getChildAt(1).performClick();
        waitFor(() -> fragment(activity, "WallpaperDownloadFrag") != null);
        // Robolectric only records started services, so the download intent is taken from the app
        // and run by building the service and calling startCommand with flags 0 and start id 1.
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadPackageService.class, download).create().startCommand(0, 1);
        waitFor(() -> fragment(activity, "WallpaperPreviewFrag") != null);
        assertNull(fragment(activity, "WallpaperDownloadFrag"));
        // After the download, AppManager knows the package.
        assertNotNull(AppManager.getInstance(app).getAppByPackageName(SKY));
    }

    @Test
    public void aDownloadStartedAgainOnTheRecreatedScreenAfterAFailureReachesIt() throws Exception {
        MainActivity activity = startPastPolicy();
        // With the server stopped, the download started by the theme event has to fail.
        server.stop();
        new ViewModelProvider(activity).get(MainWallpaperViewModel.class).emitThemeEvent(SKY, true);
        waitFor(() -> fragment(activity, "WallpaperDownloadFrag") != null);
        Fragment download = fragment(activity, "WallpaperDownloadFrag");
        Robolectric.buildService(DownloadPackageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> app.getString(R.string.wallpaper_download_error)
                .equals(text(download.requireView(), R.id.wallpaper_download_progress)));

        server = new ContentServer(ContentServer.DEFAULT_DATA);
        // The restarted server's address is stored as the CDN setting used by the retry.
        ServerSettings.setCdn(app, server.start());
        // the view is made again, as on a return from the back stack, and downloads anew
        activity.getSupportFragmentManager().beginTransaction().detach(download).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(download).commitNow();
        // The new service start is run the same way, and success shows the preview screen.
        Robolectric.buildService(DownloadPackageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> fragment(activity, "WallpaperPreviewFrag") != null);
    }

    @Test
    public void applyingFromThePreviewSetsTheWallpaperAndOffersRateUsOnce() throws Exception {
        // Copies the wallpaper into the downloaded-themes directory first, so the theme event
        // reaches the preview without running a download.
        WallpaperPreviewFragmentTest.copy(new File(ContentServer.DEFAULT_DATA, "res/" + SKY),
                new File(AppDiskManagerBase.getAppsDir(app, "downloadedThemes/"), SKY));
        GDPRHelperRx.setPolicyAccepted(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> fragment(activity, "PremiumPacksFragment") != null);

        // Two rounds through the same preview and apply path; only the first ends with the rate-us
        // dialog.
        for (int time = 0; time < 2; time++) {
            new ViewModelProvider(activity).get(MainWallpaperViewModel.class).emitThemeEvent(SKY, true);
            waitFor(() -> fragment(activity, "WallpaperPreviewFrag") != null);
            fragment(activity, "WallpaperPreviewFrag").requireView().findViewById(R.id.wp_preview_apply).performClick();
            idle();
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            // The chooser is started for a result with request code 1234, and it names
            // GdxWallpaperService as the live wallpaper component.
            assertEquals(1234, chooser.requestCode);
            assertEquals(GdxWallpaperService.class.getName(), ((ComponentName) chooser.intent
                    .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
            // The selection is already stored before the chooser returns.
            assertEquals(SKY, WaveSettings.getSelectedWallpaper(app));

            // back from the chooser, Android hands the result over after onStart and before onResume
            controller.pause().stop().restart().start();
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
            controller.resume();
            waitFor(() -> fragment(activity, "WallpaperPreviewFrag") == null);
            assertEquals(app.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
            // The dialog is dismissed in round one so that round two can check it stays absent.
            assertEquals(time == 0, fragment(activity, "RateUsDialog") != null);
            if (time == 0) {
                ((DialogFragment) fragment(activity, "RateUsDialog")).dismiss();
            }
        }
    }

    @Test
    public void theScreensEventsReachTheAnalyticsBackends() {
        // Debug logging makes the Facebook SDK write event payloads to the log that the assertion
        // searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        MainActivity activity = startPastPolicy();
        activity.getSupportFragmentManager().popBackStackImmediate();
        fragment(activity, "MainFragment").requireView().findViewById(R.id.wp_main_btn_gallery).performClick();
        idle();

        // Entering the app, showing the paywall and tapping the gallery button each have to log an
        // event with that name.
        for (String event : new String[]{"enter_app", "subscription_screen", "click_wallpapers_button"}) {
            assertTrue(event, ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                    .anyMatch(log -> log.msg.contains("\"_eventName\":\"" + event + "\"")));
        }
    }

    private MainActivity startPastPolicy() {
        // With the policy already accepted the dialog is skipped; the first screen is the paywall,
        // or the gallery when the user is already premium.
        GDPRHelperRx.setPolicyAccepted(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> fragment(activity, "PremiumPacksFragment") != null || fragment(activity, "GalleryFragment") != null);
        return activity;
    }

    static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Runs the tasks queued on the main looper that are due now.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, frames included, while background work (server, billing) comes back to it. */
    static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds, each advancing the looper clock by 20 ms and sleeping 20 ms, so
        // about 5 s of both looper time and real time before the final check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check, so a condition reached in the final round still passes and a
        // missed one fails with a message.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
