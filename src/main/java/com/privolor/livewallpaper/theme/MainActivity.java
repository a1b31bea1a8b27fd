package com.privolor.livewallpaper.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.q;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.a0;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.core.RateUsDialog;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatsHelper;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperApplier;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperDialogWaitModuleInstall;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.keyboard.theme.utils.GDPRHelperRx;
import com.privolor.keyboard.theme.utils.ModuleHelper;
import com.privolor.keyboard.theme.utils.NetworkUtils;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.theme.analytics.WallpaperTracker;
import com.privolor.livewallpaper.theme.benefits.PremiumPacksFragment;
import com.privolor.livewallpaper.theme.billing.BillingClientLifecycle;
import com.privolor.livewallpaper.theme.gallery.GalleryFragment;
import com.privolor.livewallpaper.theme.options.LoadOptions;
import com.privolor.livewallpaper.theme.policy.PolicyDialog;

import lib.vfx.core.EventLogger;
import vfx.preview.PreviewEvent;
import vfx.preview.WallpaperPreviewFragment;

import io.reactivex.c0.f_2;

import java.util.concurrent.TimeUnit;

public class MainActivity extends d_2 {

    private WallpaperTracker wallpaperStorage;
    private MainWallpaperViewModel mainViewModel;
    private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private boolean wallpaperApplied;
    private BillingClientLifecycle billingLifecycle;
    private ModuleHelper moduleHelper;
    private BillingViewModel billingViewModel;
    private io.reactivex.disposables.b eventSubscription;

    private void attachPolicyListener(Fragment fragment) {
        if (!(fragment instanceof PolicyDialog)) return;

        PolicyDialog dialog = (PolicyDialog) fragment;
        disposables.b(dialog.getResults()
                .a(result -> handlePolicyResult(result), logErrorHandler("Policy click event")));
    }

    private void attachPreviewListener(Fragment fragment) {

        if (!(fragment instanceof WallpaperPreviewFragment)) return;

        io.reactivex.disposables.b subscription = ((WallpaperPreviewFragment) fragment).getApplyEvents()
                .a(event -> handlePreviewEvent(event),
                        logErrorHandler("WallpaperPreviewFragment"));
        disposables.b(subscription);
    }

    private void showGalleryFragment() {
        q transaction = d().b();
        transaction.b(R.id.activity_simple_content, new GalleryFragment(),
                "GalleryFragment");
        transaction.a();
    }

    private void showMainFragment() {
        q transaction = d().b();
        transaction.b(R.id.activity_simple_content, new MainFragment(), "MainFragment");
        transaction.a();
    }

    private void showPremiumPacksFragment() {
        q transaction = d().b();
        transaction.a(R.id.activity_simple_content, PremiumPacksFragment.newInstance(),
                "PremiumPacksFragment");
        transaction.a((String) null);
        transaction.a();
    }

    private void dismissPolicyDialog() {
        Fragment fragment = d().b("PolicyDialog");
        if (fragment instanceof PolicyDialog) {
            ((PolicyDialog) fragment).k();
        }
    }

    private void popPreviewFragment() {
        Fragment fragment = d().b("WallpaperPreviewFrag");
        if (fragment instanceof WallpaperPreviewFragment) {
            d().z();
        }
    }

    private void dismissDownloadFragment() {
        l manager = d();
        if (manager.b("WallpaperDownloadFrag") != null) {
            manager.A();
        }
    }

    private void showPolicyDialog() {
        // A dialog already tagged "PolicyDialog" blocks a second one, so repeated ASK_USER events
        // open only one.
        Fragment fragment = d().b("PolicyDialog");
        if (fragment instanceof PolicyDialog) {
            return;
        }
        androidx.fragment.app.b policyDialog = new PolicyDialog();
        policyDialog.a(d(), "PolicyDialog");
        // The listener is attached after showing; e() attaches it again to a dialog restored under
        // the same tag.
        attachPolicyListener(policyDialog);
    }

    private void showRateUsDialog() {
        RateUsDialog dialog = new RateUsDialog();
        dialog.a(d(), "RateUsDialog");
    }

    // re-attach listeners to fragments restored by the fragment manager
    @Override
    protected void e() {
        super.e();
        Fragment fragment = d()
                .b("WallpaperPreviewFrag");
        attachPreviewListener(fragment);
        Fragment policyFragment = d().b("PolicyDialog");
        attachPolicyListener(policyFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1234 and 4321 with RESULT_OK count; the flag is consumed in onStart,
        // which shows the toast and pops the preview.
        boolean wallpaperSet = requestCode == 1234 || requestCode == 4321;
        if (wallpaperSet && Activity.RESULT_OK == resultCode) {
            if (requestCode == 1234) {
                EventLogger.log(this, "wallpaper_set", "default");
            }
            if (requestCode == 4321) {
                EventLogger.log(this, "wallpaper_set", "alternate");
            }

            wallpaperApplied = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        StatsHelper.onActivityCreated(this);

        AppSettings.onAppLaunch(this);

        moduleHelper = new ModuleHelper(this, getLifecycle());
        billingViewModel = new a0(this).a(BillingViewModel.class);
        mainViewModel = new a0(this).a(MainWallpaperViewModel.class);
        billingLifecycle = ((WaveApp) getApplication()).getBillingLifecycle();

        // billingLifecycle is the application's single instance, the same one BillingViewModel
        // reads its relays from.
        getLifecycle().a(billingLifecycle);

        wallpaperStorage = new WallpaperTracker(getApplicationContext());

        moduleHelper.ensureModulesInstalled();

        getWindow().getDecorView().post(() -> onDecorViewReady());

        mainViewModel.initialize();
        wallpaperStorage.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // onResume adds its four subscriptions to disposables on every resume, and this call on
        // each pause pairs with that.
        disposables.b();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Every emitted state goes through renderState, which only places a fragment while the
        // content container is empty.
        disposables.b(mainViewModel.getViewState().c(state -> renderState(state)));
        disposables.b(billingViewModel.getPurchaseUpdates()
                .a(purchase -> {
                            billingLifecycle.launchBillingFlow(MainActivity.this, purchase);
                        },
                        throwable -> Log.e("MainActivity", "buyEventStream", throwable)));
        disposables.b(mainViewModel.getWallpaperApplyEvents()
                .a(t -> handleApplyEvent(t), logErrorHandler("eventWallpaperApply")));
        disposables.b(mainViewModel.getGdprStatusEvents()
                .a(t -> {
                    if (GDPRHelperRx.GdprStatus.ASK_USER.equals(t)) {
                        showPolicyDialog();
                    }
                }, logErrorHandler("eventGdprStatus")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (wallpaperApplied) {
            // The flag is cleared first so the toast, preview pop and rate-us check run once for
            // each applied wallpaper.
            wallpaperApplied = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_SHORT)
                    .show();

            popPreviewFragment();
            mainViewModel.onWallpaperSet();
            // The rate-us dialog is offered only while AppSettings reports it has not been shown.
            if (!AppSettings.isRateUsShown(MainActivity.this)) {
                showRateUsDialog();
            }
        }
    }

    private void renderState(OfferState state) {
        try {
            Fragment existingFragment = d().a(R.id.activity_simple_content);
            boolean showFragment = existingFragment == null;
            // The empty-container check keeps repeated state emissions from stacking new fragments
            // on top of existing ones.
            if (state.isStartupComplete() && showFragment) {
                if (state.isPremium()) {
                    showGalleryFragment();
                } else {
                    // A non-premium user gets MainFragment first, then the premium packs screen
                    // placed after it.
                    showMainFragment();
                    showPremiumPacksFragment();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "render", e);
            FabricLogger.logException(e);
        }
    }

    private void applyWallpaperWhenInstalled(String packageName, boolean vfxScreenEnabled) {
        f_2<WallpaperDialogWaitModuleInstall.Result> onApplyPackage = result -> {
            if (WallpaperDialogWaitModuleInstall.Result.SUCCESS.equals(result)) {
                boolean started = getLifecycle()
                        .a()
                        .a(Lifecycle.State.STARTED);
                // A SUCCESS that arrives while started is false is dropped: the wait dialog stays
                // and nothing is applied.
                if (started) {
                    Fragment fragment = d()
                            .b("WlpDialogWaitModule");
                    if (fragment instanceof androidx.fragment.app.b) {
                        androidx.fragment.app.b dialog = (androidx.fragment.app.b) fragment;
                        dialog.k();
                    }

                    mainViewModel.applyPackage(packageName, vfxScreenEnabled);
                }
            } else if (WallpaperDialogWaitModuleInstall.Result.DISMISSED.equals(result)) {
                // After DISMISSED the result subscription is ended, so no later result from that
                // dialog applies the package.
                if (eventSubscription != null && !eventSubscription.a()) {
                    eventSubscription.dispose();
                }
            }
        };

        WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
        // The subscription is kept in a field so DISMISSED can end it; each new wait dialog
        // replaces it.
        eventSubscription = dialog.getResults()
                .a(1L, TimeUnit.SECONDS)
                .a(io.reactivex.b0.b.a.a())
                .a(onApplyPackage,
                        throwable -> Log.e("MainActivity", "OnApplyPackage", throwable));

        dialog.a(d(), "WlpDialogWaitModule");
    }

    private void applyWallpaper(String packageName, boolean vfxScreenEnabled) {

        LiveWallpaper app = AppManager.getInstance(this)
                .getAppByPackageName(packageName);

        // The lookup is retried once after refetching installed apps, which covers a package not
        // yet in AppManager's list.
        if (app == null) {
            InstalledAppRepository.get()
                    .setContext(this);
            InstalledAppRepository.get()
                    .fetchInstalledApps("on apply package");

            app = AppManager.getInstance(this)
                    .getAppByPackageName(packageName);
        }

        // A second miss logs the package name and shows a toast; Unity-type wallpapers are refused
        // the same way.
        if (app == null) {
            FabricLogger.logException(new Exception("did not find wallpaper with packageName " + packageName));
            Toast.makeText(this, "There was an error applying the wallpaper. Please restart and try again!", Toast.LENGTH_LONG)
                    .show();
            return;
        } else if (app.isTypeUnity()) {
            Toast.makeText(this, "This 3D wallpaper type is not supported", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        boolean wallpaperSupport = moduleHelper.isModuleInstalled();
        // Without the module the wait dialog takes over, and on SUCCESS it calls
        // mainViewModel.applyPackage with the same arguments.
        if (!wallpaperSupport) {
            //wallpaper module not installed yet, wait for its install and apply again
            applyWallpaperWhenInstalled(packageName, vfxScreenEnabled);
        } else {
            // The preview screen is skipped for LibGdx3D wallpapers even when vfxScreenEnabled is
            // true; those go straight to WallpaperApplier.
            boolean showPreviewScreen = vfxScreenEnabled && !app.isTypeLibGdx3D();
            if (showPreviewScreen) {
                Log.d("MainActivity", "vfxScreenEnabled && showPreviewScreen");
                WallpaperPreviewFragment previewFragment = WallpaperPreviewFragment.newInstance(packageName);
                // The listener is attached before the transaction so apply events from the new
                // preview reach handlePreviewEvent.
                attachPreviewListener(previewFragment);
                q transaction = d().b();
                transaction.a(R.id.activity_simple_content, previewFragment,
                        "WallpaperPreviewFrag");
                transaction.a((String) null);
                transaction.a();
            } else {
                WallpaperApplier.apply(this, app);
            }
        }
    }

    private f_2<Throwable> logErrorHandler(String tag) {
        return throwable -> {
            Log.e("MainActivity", tag, throwable);
        };
    }

    private void handlePreviewEvent(PreviewEvent event) {
        if (event instanceof PreviewEvent.ApplyEvent) {
            String packageName = ((PreviewEvent.ApplyEvent) event).getPackageName();
            // Passing false makes applyWallpaper apply directly instead of opening another preview
            // for the same package.
            applyWallpaper(packageName, false);
        } else if (event instanceof PreviewEvent.ResetEvent) {
            showPremiumPacksFragment();
        }
    }

    private void handleApplyEvent(LoadOptions options) {
        // With forceRefresh, any fragment tagged "WallpaperDownloadFrag" is dismissed before the
        // label is handled again.
        if (options.forceRefresh) {
            dismissDownloadFragment();
        }
        String packageName = NetworkUtils.getResourceName(options.label);
        // Wallpapers whose resources are already on disk are applied, with cacheable passed as
        // vfxScreenEnabled; the others are downloaded first.
        boolean exists = AppDiskManager.appResourcesExist(this, options.label, packageName);
        if (exists) {
            applyWallpaper(options.label, options.cacheable);
        } else {
            downloadWallpaper(options.label);
        }
    }

    private void handlePolicyResult(PolicyDialog.Result result) {
        boolean valid = PolicyDialog.Result.YES == result;
        if (valid) {
            dismissPolicyDialog();
            mainViewModel.onPolicyAccepted();
        } else {
            NetworkUtils.handlePolicyDeclined(this);
        }
    }

    private void downloadWallpaper(String name) {
        d().n();

        q transaction = d().b();
        transaction.a(R.id.activity_simple_content,
                WallpaperDownloadFragment.newInstance(name),
                "WallpaperDownloadFrag");
        transaction.a((String) null);
        transaction.a();
    }

    private void onDecorViewReady() {

    }
}
