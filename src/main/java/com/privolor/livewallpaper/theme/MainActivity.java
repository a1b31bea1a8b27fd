/*
 * Single activity that hosts the wallpaper screens and drives the apply flow. onCreate wires the
 * billing lifecycle and view models. onResume subscribes to the view model's state, theme, GDPR
 * and purchase streams, and onPause clears those subscriptions so they are made again on the next
 * resume. The first state with startup complete fills the empty content container. Theme events go
 * through handleApplyEvent to either a download fragment or applyWallpaper, which may wait for a
 * module install, open a preview, or hand off to WallpaperApplier. Results of the set-wallpaper
 * screen are recorded in onActivityResult and acted on in onPostResume.
 */
package com.privolor.livewallpaper.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private WallpaperTracker tracker;
    private MainWallpaperViewModel mainViewModel;
    /**
     * Subscriptions that live from onResume to onPause, including fragment listeners; clear() in
     * onPause disposes them but keeps the container usable for the next resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean wallpaperApplied;
    private BillingClientLifecycle billingLifecycle;
    private ModuleHelper moduleHelper;
    private BillingViewModel billingViewModel;
    /**
     * Subscription to the module-wait dialog's results; it is kept outside disposables, so onPause
     * does not clear it, and each call to applyWallpaperWhenInstalled replaces it.
     */
    private Disposable eventSubscription;

    /**
     * Accepts null or any fragment and ignores all but a PolicyDialog, so callers can pass a
     * findFragmentByTag result unchecked.
     */
    private void attachPolicyListener(Fragment fragment) {
        if (!(fragment instanceof PolicyDialog)) return;

        PolicyDialog dialog = (PolicyDialog) fragment;
        disposables.add(dialog.getResults()
                .subscribe(result -> handlePolicyResult(result), logErrorHandler("Policy click event")));
    }

    private void attachPreviewListener(Fragment fragment) {

        if (!(fragment instanceof WallpaperPreviewFragment)) return;

        Disposable subscription = ((WallpaperPreviewFragment) fragment).getPreviewEvents()
                .subscribe(event -> handlePreviewEvent(event),
                        logErrorHandler("WallpaperPreviewFragment"));
        disposables.add(subscription);
    }

    /**
     * Replaces the container content without a back stack entry, so the gallery becomes the base
     * screen; showMainFragment does the same for MainFragment.
     */
    private void showGalleryFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_simple_content, new GalleryFragment(),
                "GalleryFragment");
        transaction.commit();
    }

    private void showMainFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_simple_content, new MainFragment(), "MainFragment");
        transaction.commit();
    }

    /**
     * Adds on top of the current content and records a back stack entry, so Back returns to
     * whatever was underneath.
     */
    private void showPremiumPacksFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_simple_content, PremiumPacksFragment.newInstance(),
                "PremiumPacksFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void dismissPolicyDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PolicyDialog");
        if (fragment instanceof PolicyDialog) {
            ((PolicyDialog) fragment).dismiss();
        }
    }

    /**
     * When a fragment tagged as the preview is found, pops the topmost back stack entry;
     * applyWallpaper adds the preview with its own entry.
     */
    private void popPreviewFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("WallpaperPreviewFrag");
        if (fragment instanceof WallpaperPreviewFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Pops synchronously, so the download entry is gone before handleApplyEvent goes on to add a
     * preview or another download fragment.
     */
    private void dismissDownloadFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag("WallpaperDownloadFrag") != null) {
            manager.popBackStackImmediate();
        }
    }

    private void showPolicyDialog() {
        // The GDPR subscription is renewed on every resume and can call this each time; the tag
        // check keeps a single dialog.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PolicyDialog");
        if (fragment instanceof PolicyDialog) {
            return;
        }
        DialogFragment policyDialog = new PolicyDialog();
        policyDialog.show(getSupportFragmentManager(), "PolicyDialog");
        // The listener is attached after showing; onResumeFragments() attaches it again to a dialog restored under
        // the same tag.
        attachPolicyListener(policyDialog);
    }

    private void showRateUsDialog() {
        RateUsDialog dialog = new RateUsDialog();
        dialog.show(getSupportFragmentManager(), "RateUsDialog");
    }

    // re-attach listeners to fragments restored by the fragment manager
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, not only after restoration: onPause clears disposables, so
        // listeners of fragments still present must be attached again.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("WallpaperPreviewFrag");
        attachPreviewListener(fragment);
        Fragment policyFragment = getSupportFragmentManager().findFragmentByTag("PolicyDialog");
        attachPolicyListener(policyFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1234 and 4321 with RESULT_OK count; the flag is consumed in
        // onPostResume, which runs after this result and shows the toast and pops the preview.
        boolean wallpaperSet = requestCode == 1234 || requestCode == 4321;
        // Any other request code, or a result other than RESULT_OK such as a cancelled request,
        // leaves the flag unset.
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

        StatsHelper.init(this);

        AppSettings.onAppLaunch(this);

        moduleHelper = new ModuleHelper(this, getLifecycle());
        // Both view models come from a ViewModelProvider scoped to this activity, so they outlive
        // configuration changes while the activity is recreated.
        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        mainViewModel = new ViewModelProvider(this).get(MainWallpaperViewModel.class);
        billingLifecycle = ((WaveApp) getApplication()).getBillingLifecycle();

        // Registers the application-wide billing lifecycle as an observer, so it receives this
        // activity's lifecycle events.
        getLifecycle().addObserver(billingLifecycle);

        tracker = new WallpaperTracker(getApplicationContext());

        // Starts the module install check early; applyWallpaper later reads isLibgdxInstalled and
        // isResourcesInstalled to decide whether to wait.
        moduleHelper.ensureModulesInstalled();

        getWindow().getDecorView().post(() -> onDecorViewReady());

        mainViewModel.start();
        tracker.logEnterApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        disposables.clear();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The state stream is subscribed again on each resume; renderState ignores states once the
        // container holds a fragment.
        disposables.add(mainViewModel.getStateStream().subscribe(state -> renderState(state)));
        disposables.add(billingViewModel.getPurchaseUpdates()
                .subscribe(purchase -> {
                            billingLifecycle.launchBillingFlow(MainActivity.this, purchase);
                        },
                        throwable -> Log.e("MainActivity", "buyEventStream", throwable)));
        disposables.add(mainViewModel.getThemeEventStream()
                .subscribe(t -> handleApplyEvent(t), logErrorHandler("eventWallpaperApply")));
        disposables.add(mainViewModel.getGdprStatusStream()
                .subscribe(t -> {
                    // Only ASK_USER opens the policy dialog; other statuses are ignored.
                    if (GDPRHelperRx.GdprStatus.ASK_USER.equals(t)) {
                        showPolicyDialog();
                    }
                }, logErrorHandler("eventGdprStatus")));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (wallpaperApplied) {
            // Reset first so that a later resume does not show the toast or pop the preview again.
            wallpaperApplied = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_SHORT)
                    .show();

            popPreviewFragment();
            mainViewModel.logAppliedWallpaper();
            // The rate dialog appears after a successful set only while AppSettings reports it as
            // not yet shown.
            if (!AppSettings.isRateUsShown(MainActivity.this)) {
                showRateUsDialog();
            }
        }
    }

    private void renderState(OfferState state) {
        try {
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            // Content is placed only once, when the container is empty and startup is complete;
            // later states leave the existing fragment in place. A premium user gets the gallery,
            // and others get MainFragment with PremiumPacksFragment stacked on top. Exceptions
            // from the transactions are logged and reported, not thrown.
            boolean showFragment = existingFragment == null;
            if (state.isStartupComplete() && showFragment) {
                if (state.isPremium()) {
                    showGalleryFragment();
                } else {
                    showMainFragment();
                    showPremiumPacksFragment();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "render", e);
            FabricLogger.logException(e);
        }
    }

    /**
     * Shows the module-wait dialog and receives its results one second late, on the main thread.
     * SUCCESS acts only while the activity is at least STARTED: the dialog is dismissed first, and
     * the re-emitted theme event sends the package through handleApplyEvent again. DISMISSED
     * disposes the subscription, so no later result is handled.
     */
    private void applyWallpaperWhenInstalled(String packageName, boolean vfxScreenEnabled) {
        Consumer<WallpaperDialogWaitModuleInstall.Result> onApplyPackage = result -> {
            if (WallpaperDialogWaitModuleInstall.Result.SUCCESS.equals(result)) {
                boolean started = getLifecycle()
                        .getCurrentState()
                        .isAtLeast(Lifecycle.State.STARTED);
                if (started) {
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag("WlpDialogWaitModule");
                    if (fragment instanceof DialogFragment) {
                        DialogFragment dialog = (DialogFragment) fragment;
                        dialog.dismiss();
                    }

                    mainViewModel.emitThemeEvent(packageName, vfxScreenEnabled);
                }
            } else if (WallpaperDialogWaitModuleInstall.Result.DISMISSED.equals(result)) {
                if (eventSubscription != null && !eventSubscription.isDisposed()) {
                    eventSubscription.dispose();
                }
            }
        };

        WallpaperDialogWaitModuleInstall dialog = WallpaperDialogWaitModuleInstall.newInstance();
        eventSubscription = dialog.getResults()
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onApplyPackage,
                        throwable -> Log.e("MainActivity", "OnApplyPackage", throwable));

        dialog.show(getSupportFragmentManager(), "WlpDialogWaitModule");
    }

    /**
     * Resolves the package to a LiveWallpaper and refreshes the installed-app list once when the
     * first lookup fails. A wallpaper that is still missing, or is of Unity type, stops with a
     * toast.
     */
    private void applyWallpaper(String packageName, boolean vfxScreenEnabled) {

        LiveWallpaper app = AppManager.getInstance(this)
                .getAppByPackageName(packageName);

        if (app == null) {
            InstalledAppRepository.get()
                    .setContext(this);
            InstalledAppRepository.get()
                    .fetchInstalledApps("on apply package");

            app = AppManager.getInstance(this)
                    .getAppByPackageName(packageName);
        }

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

        boolean wallpaperSupport = moduleHelper.isLibgdxInstalled() && moduleHelper.isResourcesInstalled();
        // Without the module the wait dialog takes over, and on SUCCESS it calls
        // mainViewModel.emitThemeEvent with the same arguments.
        if (!wallpaperSupport) {
            //wallpaper module not installed yet, wait for its install and apply again
            applyWallpaperWhenInstalled(packageName, vfxScreenEnabled);
        } else {
            // The preview is shown only when vfxScreenEnabled is set and the type is not libGDX
            // 3D. Its ApplyEvent calls back here with vfxScreenEnabled false, so the second pass
            // goes straight to WallpaperApplier.
            boolean showPreviewScreen = vfxScreenEnabled && !app.isTypeLibGdx3D();
            if (showPreviewScreen) {
                Log.d("MainActivity", "vfxScreenEnabled && showPreviewScreen");
                WallpaperPreviewFragment previewFragment = WallpaperPreviewFragment.newInstance(packageName);
                // Attached before the commit so events are received right away; after a pause,
                // onResumeFragments attaches it again.
                attachPreviewListener(previewFragment);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.activity_simple_content, previewFragment,
                        "WallpaperPreviewFrag");
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                WallpaperApplier.apply(this, app);
            }
        }
    }

    /**
     * Builds an error consumer that logs under the given tag; the subscription still ends after
     * the error.
     */
    private Consumer<Throwable> logErrorHandler(String tag) {
        return throwable -> {
            Log.e("MainActivity", tag, throwable);
        };
    }

    private void handlePreviewEvent(PreviewEvent event) {
        if (event instanceof PreviewEvent.ApplyEvent) {
            String packageName = ((PreviewEvent.ApplyEvent) event).getPackageName();
            applyWallpaper(packageName, false);
        } else if (event instanceof PreviewEvent.ResetEvent) {
            // A ResetEvent from the preview stacks the premium packs screen on top again.
            showPremiumPacksFragment();
        }
    }

    private void handleApplyEvent(LoadOptions options) {
        // With fromDownload, any fragment tagged "WallpaperDownloadFrag" is dismissed before the
        // package is handled again.
        if (options.fromDownload) {
            dismissDownloadFragment();
        }
        // Short resource name derived from the package name; the disk check needs both.
        String shortName = NetworkUtils.getResourceName(options.packageName);
        // Wallpapers whose resources are already on disk are applied, with vfxScreenEnabled passed
        // on; the others are downloaded first.
        boolean exists = AppDiskManager.appResourcesExist(this, options.packageName, shortName);
        if (exists) {
            applyWallpaper(options.packageName, options.vfxScreenEnabled);
        } else {
            downloadWallpaper(options.packageName);
        }
    }

    private void handlePolicyResult(PolicyDialog.Result result) {
        // Only YES counts as consent; any other result, including null, goes to the decline
        // handler.
        boolean valid = PolicyDialog.Result.YES == result;
        if (valid) {
            dismissPolicyDialog();
            mainViewModel.applyGdprConsent();
        } else {
            NetworkUtils.handlePolicyDeclined(this);
        }
    }

    private void downloadWallpaper(String name) {
        // Flushes queued transactions first, so earlier adds or pops are applied before the
        // download fragment is stacked on top.
        getSupportFragmentManager().executePendingTransactions();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_simple_content,
                WallpaperDownloadFragment.newInstance(name),
                "WallpaperDownloadFrag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void onDecorViewReady() {

    }
}
