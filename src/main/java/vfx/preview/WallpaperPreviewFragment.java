/*
 * Runs the wallpaper preview screen: a renderer child fragment created by reflection, plus a
 * bottom sheet holding two horizontal lists of background (overlay) and touch effects. Row taps
 * flow from each VfxAdapter click stream into overlaySelectListener or touchSelectListener. A
 * listener rejects a locked effect with a reset event, starts a download when the effect's files
 * are missing, and otherwise moves the selected flag and tells the renderer to load the effect.
 * downloadListener tracks the download and, on completion, replays the pending indices through
 * those same listeners. The Apply button persists the two selected indices by effect name, then
 * posts OnApplyPackage on the EventBus and emits an ApplyEvent. onCreate must set packageName,
 * unlocked and defaultVfx before onViewCreated builds the lists.
 */
package vfx.preview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.core.FacebookEventLogger;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.keyboard.theme.utils.AnimationDrawableUtils;
import com.privolor.keyboard.theme.utils.ModuleResources;
import com.privolor.keyboard.theme.utils.NetworkUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.LiveWallpaperDefaultVfx;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.VfxDownloadState;
import com.privolor.livewallpaper.helper.VfxResources;

import app.effects.Effect;
import app.effects.EffectPresets;
import app.effects.VfxSelection;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WallpaperPreviewFragment extends Fragment {
  /**
   * AutoDispose uses this scope to dispose the subscriptions made in onResume at the matching
   * lifecycle event, which is pause.
   */
  private final AndroidLifecycleScopeProvider lifecycleScope = AndroidLifecycleScopeProvider.from(this);
  private String packageName;
  private String displayName;
  /**
   * Main-thread handler used for the delayed particle reloads. onDestroyView clears every callback
   * it holds.
   */
  private Handler handler;
  private View notchArrow;
  private RotateAnimation arrowUpAnimation;
  private RotateAnimation arrowDownAnimation;
  private Disposable swipeHintTimer;
  private ImageView hintImage;
  private View hintBackground;
  private RecyclerView overlayList;
  private RecyclerView touchList;
  private VfxAdapter overlayAdapter;
  private VfxAdapter touchAdapter;
  /**
   * When true, the next onResume clears the flag and runs applyPendingVfx.
   */
  private boolean resumeRefresh;
  /**
   * Premium state, read once in onCreate. When true, needsUnlock reports no effect as locked.
   */
  private boolean unlocked;
  private PublishSubject<PreviewEvent> previewEvents;
  private BottomSheetBehavior bottomSheet;
  private AnimationDrawable swipeAnimation;
  private FacebookEventLogger eventLogger;
  /**
   * These lists are handed to the adapters by reference, and buildVfxLists refills them in place,
   * so the adapters always see the current rows.
   */
  private List<VfxItem> overlayItems = new ArrayList<>();
  private List<VfxItem> touchItems = new ArrayList<>();
  /**
   * These are positions in EffectPresets.overlayEffects and touchEffects, not in the item lists. 0
   * is both the starting value and the value an out-of-range tap is clamped to.
   */
  private int selectedOverlayIndex = 0;
  private int selectedTouchIndex = 0;
  private String pendingPackageName;
  /**
   * The index to apply once a download or unlock finishes; 0 means nothing is pending.
   */
  private int pendingOverlayIndex = 0;
  /**
   * Same meaning as pendingOverlayIndex, for the touch list.
   */
  private int pendingTouchIndex = 0;
  /**
   * Set only when the renderer is created, which happens only without saved state. After a
   * restore, onResume therefore skips the touch subscription.
   */
  private Observable<MotionEvent> touchEventStream;
  /**
   * Starts at 0, so the first progress update always produces a toast.
   */
  private long lastProgressToastTime;
  private boolean downloading;
  /**
   * The wallpaper's default effects. needsUnlock calls equals on the name passed to it, so
   * background and touch must not be null whenever a named effect is checked.
   */
  private LiveWallpaperDefaultVfx defaultVfx;
  /**
   * Rotates the notch arrow only on settled states: 0 to 180 degrees on collapse and 180 to 359 on
   * expand. Both animations keep their end angle.
   */
  private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
        notchArrow.startAnimation(arrowUpAnimation);
      } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
        notchArrow.startAnimation(arrowDownAnimation);
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
  };

  // The events

  private final Consumer<Integer> overlaySelectListener = index -> {
    // Handles a tap on an overlay row. The same-index check runs before clamping, so a filler row
    // past the presets, or a position of -1, becomes index 0. That index then runs the whole path
    // even when 0 is already selected.
    if (index == selectedOverlayIndex) {
      // already selected, nothing to apply.
      return;
    }
    if (index < 0) {
      index = 0;
    }
    if (index >= EffectPresets.overlayEffects.length) {
      index = 0;
    }
    Effect effect = EffectPresets.overlayEffects[index];
    Context context = requireContext();
    // A locked effect is not selected. Instead a reset event goes out on getPreviewEvents and the
    // locked click is logged.
    if (needsUnlock(defaultVfx.background, effect)) {
      previewEvents.onNext(PreviewEvent.ResetEvent.create());
      eventLogger.logVfxClickLocked(effect.name);
      return;
    }
    // The none effect needs no files. Any other effect whose folder is missing parks its index in
    // pendingOverlayIndex and starts a download, and downloadListener replays that index once the
    // download completes.
    boolean shouldDownload = !effect.isNone() && !VfxResources.isDownloaded(context,
        effect.folder);
    if (shouldDownload) {
      pendingOverlayIndex = index;
      startDownload(context);
      return;
    }
    // update the state
    for (int i = 0; i < overlayItems.size(); i++) {
      VfxItem vfxItem = overlayItems.get(i);
      // Only rows whose flag differs from (i == index) are written, so exactly the tapped row ends
      // up selected. The clamp keeps index below overlayEffects.length, which keeps the shared
      // EMPTY filler rows from ever being flagged.
      boolean toggleState = (i == index) != vfxItem.selected;
      if (toggleState) {
        vfxItem.selected = i == index;
      }
    }
    // Every row is rebound because both the old and the new row change. selectedOverlayIndex moves
    // only after all checks pass, so a locked or downloading tap leaves the previous selection in
    // place.
    overlayAdapter.notifyDataSetChanged();
    selectedOverlayIndex = index;
    showBackgroundParticles(effect);
  };

  /**
   * Same flow as overlaySelectListener, but for the touch list, using defaultVfx.touch and
   * pendingTouchIndex.
   */
  private final Consumer<Integer> touchSelectListener = index -> {
    if (index == selectedTouchIndex) {
      // already selected, nothing to apply.
      return;
    }
    if (index < 0) {
      index = 0;
    }
    if (index >= EffectPresets.touchEffects.length) {
      index = 0;
    }
    Effect effect = EffectPresets.touchEffects[index];
    Context context = requireContext();
    if (needsUnlock(defaultVfx.touch, effect)) {
      previewEvents.onNext(PreviewEvent.ResetEvent.create());
      eventLogger.logVfxClickLocked(effect.name);
      return;
    }
    boolean shouldDownload = !effect.isNone() && !VfxResources.isDownloaded(context,
        effect.folder);
    if (shouldDownload) {
      pendingTouchIndex = index;
      startDownload(context);
      return;
    }
    // update the state
    for (int i = 0; i < touchItems.size(); i++) {
      VfxItem vfxItem = touchItems.get(i);
      boolean toggleState = (i == index) != vfxItem.selected;
      if (toggleState) {
        vfxItem.selected = i == index;
      }
    }
    touchAdapter.notifyDataSetChanged();
    selectedTouchIndex = index;
    loadTouchParticle(effect);
    // Only indices above 0 may bring up the one-time swipe hint, in line with reapplyParticles,
    // which also skips index 0.
    if (index > 0) {
      maybeShowSwipeHint();
    }
  };
  /**
   * A touch on the renderer while the hint plays ends it early. That also disposes the timer, so
   * the hint is not marked as shown and can appear again later.
   */
  private final Consumer<MotionEvent> touchEventListener = event -> {
    if (swipeAnimation != null && swipeAnimation.isRunning()) {
      // stop on any touch event
      stopSwipeHint();
    }
  };
  /**
   * Logs failures from the click and touch subscriptions. An error still ends the subscription
   * that raised it.
   */
  private final Consumer<Throwable> errorListener = throwable -> {
    Log.e("WallpaperPreviewFrag", "throwableConsumer", throwable);
  };
  private final Consumer<VfxDownloadState> downloadListener = state -> {
    // Runs on each download update. The error, completion and progress branches below are checked
    // independently of one another.
    Log.d("WallpaperPreviewFrag",
        "onReceiveVfxDownloadState - state.progress " + state.progress
            + " state.success "
            + state.success);
    // Updates arriving while not resumed are dropped, including error and completion, but a
    // finished download still lets the next one start.
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      // not resumed, ignore
      if (!state.isInProgress()) {
        downloading = false;
      }
      return;
    }

    Context context = getContext();
    if (state.isError()) {
      Toast.makeText(context, "Error downloading resources. Please try again.",
          Toast.LENGTH_LONG)
          .show();
      downloading = false;
    }
    if (state.isComplete()) {
      Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
      downloading = false;
      // Replays the pending indices through the click path, so the lock and download checks run
      // again. 0 means nothing is pending for that list.
      int overlayIndex = pendingOverlayIndex;
      int touchIndex = pendingTouchIndex;
      // Cleared before the replay so that a replay which starts another download can park a fresh
      // index.
      pendingOverlayIndex = 0;
      pendingTouchIndex = 0;
      if (overlayIndex > 0) {
        overlaySelectListener.accept(overlayIndex);
      }
      if (touchIndex > 0) {
        touchSelectListener.accept(touchIndex);
      }
    }

    // A progress toast needs progress above 0 and more than 2500 ms since the last one. For
    // example, after a toast, updates at 1000 ms and 3000 ms show only the one at 3000 ms.
    if (state.isInProgress() && state.progress > 0) {
      String message = "Download progress " + state.progress + "%";
      long millisSinceLastToast = System.currentTimeMillis()
          - lastProgressToastTime;
      if (millisSinceLastToast > 2500) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        lastProgressToastTime = System.currentTimeMillis();
      }
    }
  };

  /**
   * Fragments need a public no-argument constructor. The handler and previewEvents are created
   * here so they exist before any lifecycle callback runs.
   */
  public WallpaperPreviewFragment() {
    handler = new Handler(Looper.getMainLooper());
    resumeRefresh = false;
    previewEvents = PublishSubject.create();
    // created here but never registered
    Observer<com.google.android.gms.ads.reward.RewardItem> rewardObserver = rewardItem -> resumeRefresh = true;
    Consumer<SimpleDialog.Result> dialogResultConsumer = result -> {
    };
  }

  private static LibgdxPreviewHost createLibgdxFragment(String packageName) {
    // created by reflection; null when the class is missing
    try {
      // The class is loaded by name. Its arguments are set only if it is a Fragment, and it is
      // returned only if it also implements LibgdxPreviewHost; any other case yields null.
      Class clazz = Class.forName(
          "com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment");
      Object fragment = clazz.newInstance();
      if (fragment instanceof Fragment) {
        Fragment fragmentInstance = (Fragment) fragment;
        Bundle args = new Bundle();
        // Uses the same argument key that this fragment reads its own package name from.
        args.putString("arg_wallpaper_packagename",
            packageName);
        fragmentInstance.setArguments(args);

        if (fragment instanceof LibgdxPreviewHost) {
          return ((LibgdxPreviewHost) fragment);
        }
      }
    } catch (ClassNotFoundException e) {
      Log.e("WallpaperPreviewFrag", "createLibgdxPreviewFragment", e);
    } catch (IllegalAccessException e) {
      Log.e("WallpaperPreviewFrag", "createLibgdxPreviewFragment", e);
    } catch (java.lang.InstantiationException e) {
      Log.e("WallpaperPreviewFrag", "createLibgdxPreviewFragment", e);
    }
    return null;
  }

  /**
   * Runs on every view creation. The five views are used without null checks, so the layout must
   * contain all five ids.
   */
  private void hideHints(View rootView) {
    View bgParticleLoadHint = rootView.findViewById(R.id.wp_preview_load_bg_particle);
    View touchParticleLoadHint = rootView.findViewById(R.id.wp_preview_load_touch_particle);
    View bgNextHint = rootView.findViewById(R.id.wp_preview_next_particle_bg);
    View touchNextHint = rootView.findViewById(R.id.wp_preview_next_particle_touch);
    View deleteVfxDirHint = rootView.findViewById(R.id.wp_preview_delete_vfx_dir);

    bgParticleLoadHint.setVisibility(View.GONE);
    touchParticleLoadHint.setVisibility(View.GONE);
    bgNextHint.setVisibility(View.GONE);
    touchNextHint.setVisibility(View.GONE);
    deleteVfxDirHint.setVisibility(View.GONE);
  }

  /**
   * The selected flags come from selectedOverlayIndex and selectedTouchIndex. onViewCreated runs
   * restoreSelections first only on a first creation; after a restore, whatever values the fields
   * hold are used.
   */
  private void setupLists(View rootView) {
    overlayList = rootView.findViewById(R.id.bs_vfx_overlay_list);
    touchList = rootView.findViewById(R.id.bs_vfx_touch_list);
    buildVfxLists();

    Context context = getContext();
    LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context,
        RecyclerView.HORIZONTAL, false);
    LinearLayoutManager touchLayoutManager = new LinearLayoutManager(context,
        RecyclerView.HORIZONTAL, false);

    overlayList.setLayoutManager(overlayLayoutManager);
    touchList.setLayoutManager(touchLayoutManager);

    overlayAdapter = new VfxAdapter(context, overlayItems);
    touchAdapter = new VfxAdapter(context, touchItems);

    overlayList.setAdapter(overlayAdapter);
    touchList.setAdapter(touchAdapter);
  }

  /**
   * Returns an empty string rather than null when the arguments or the key are missing.
   * newInstance stores the value with putSerializable, and getString can still read it because the
   * stored object is a String.
   */
  private String getArgWallpaperPackageName() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return "";
    }
    if (!arguments.containsKey("arg_wallpaper_packagename")) {
      return "";
    }
    return getArguments().getString("arg_wallpaper_packagename", "");
  }

  /**
   * Saves the selection first, then logs it, posts OnApplyPackage and emits an ApplyEvent. The
   * indices used here are valid array positions because the listeners clamp them before storing.
   */
  private void applySelection() {
    saveSelectedVfx();
    eventLogger.logVfxClickApply(EffectPresets.overlayEffects[selectedOverlayIndex].name,
        EffectPresets.touchEffects[selectedTouchIndex].name);
    EventBus.getInstance().post(new OnApplyPackage(packageName));
    previewEvents.onNext(PreviewEvent.ApplyEvent.ofPackageName(packageName));
  }

  /**
   * executePendingTransactions finishes the renderer transaction committed in onViewCreated so the
   * tag lookup can find it. When no renderer exists, for example because the class could not be
   * loaded, nothing happens.
   */
  private void loadTouchParticle(Effect effect) {
    getChildFragmentManager().executePendingTransactions();
    Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
    if (fragment instanceof LibgdxPreviewHost) {
      LibgdxPreviewHost libgdxPreviewHost = (LibgdxPreviewHost) fragment;
      libgdxPreviewHost.loadTouchParticle(effect);
    }
  }

  /**
   * Each list is resolved on its own: the saved selection comes first, then the wallpaper default,
   * and otherwise the index is left unchanged. A saved background can therefore pair with a
   * default touch effect.
   */
  private void restoreSelections() {
    // restore from settings or defaults
    VfxSelection selection = VfxSelection.load(getDownloadPath());
    if (selection.hasBackground()) {
      selectedOverlayIndex = EffectPresets.overlayIndexOf(selection.background);
    } else if (defaultVfx.hasBgEffect()) {
      selectedOverlayIndex = EffectPresets.overlayIndexOf(defaultVfx.background);
    }
    if (selection.hasTouch()) {
      selectedTouchIndex = EffectPresets.touchIndexOf(selection.touch);
    } else if (defaultVfx.hasTouchEffect()) {
      selectedTouchIndex = EffectPresets.touchIndexOf(defaultVfx.touch);
    }
  }

  private void goBack() {
    ComponentActivity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  /**
   * Stores the package name under the argument key that onCreate reads back.
   */
  public static WallpaperPreviewFragment newInstance(String packageName) {
    Bundle args = new Bundle();
    args.putSerializable("arg_wallpaper_packagename",
        packageName);
    WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Runs the unlock path and logs it, but only for a non-empty pending package name.
   */
  private void applyPendingVfx() {
    if (StringUtils.isNotEmpty(pendingPackageName)) {
      onVfxUnlocked(pendingPackageName);
      eventLogger.logVfxUnlocked(pendingPackageName);
    }
  }

  private void playSwipeHint() {
    if (swipeAnimation != null && swipeAnimation.isRunning()) {
      // already running
      return;
    }
    final Context context = getContext();
    ModuleResources.loadBackgroundResource(context, hintImage,
        "animation_swipe_hint");
    // The hint is loaded by resource name as the ImageView's background, and that background is
    // used as an AnimationDrawable.
    swipeAnimation = (AnimationDrawable) hintImage.getBackground();
    if (swipeAnimation == null) {
      // something went wrong loading the animation
      return;
    }
    hintImage.setVisibility(View.VISIBLE);
    hintBackground.setVisibility(View.VISIBLE);
    // The timer covers five loops of the animation; for example, a 1200 ms animation gives a 6000
    // ms delay.
    int animationRepeatCount = 5;
    int totalDuration = AnimationDrawableUtils.getTotalDuration(swipeAnimation)
        * animationRepeatCount;
    swipeAnimation.start();
    // The delay runs on the computation scheduler, and the callback runs on the main thread
    // because stopSwipeHint touches views. Only a full run that is not disposed marks the hint as
    // shown.
    swipeHintTimer = Completable.complete()
        .delay(totalDuration, TimeUnit.MILLISECONDS,
            io.reactivex.schedulers.Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          stopSwipeHint();
          WaveSettings.setSwipeHintShown(context, true);
        }, throwable -> {
          Log.e("WallpaperPreviewFrag", "playSwipeHintAnimation",
              throwable);
          stopSwipeHint();
        });
  }

  /**
   * Lock flags are computed once, from defaultVfx and unlocked, so both must be set before this
   * runs. Overlay gets 2 fillers and touch gets 1. A recreated view builds both lists anew.
   */
  private void buildVfxLists() {
    //------------------//
    // overlays list    //
    //------------------//
    overlayItems.clear();
    touchItems.clear();
    // The counter starts at -1 and is incremented before use, so each row index equals its
    // preset's position in EffectPresets.
    int overlayIndex = -1;
    for (Effect effect : EffectPresets.overlayEffects) {
      overlayIndex++;
      VfxItem item = new VfxItem();
      item.vfx = effect;
      item.selected = selectedOverlayIndex == overlayIndex;
      item.locked = needsUnlock(defaultVfx.background, effect);
      overlayItems.add(item);
    }
    // The filler rows are the same EMPTY object repeated, and its null vfx renders as an empty
    // slot.
    overlayItems.addAll(Collections.nCopies(2, VfxItem.EMPTY));

    //------------------//
    // touch list       //
    //------------------//
    int touchIndex = -1;
    // Same construction as the overlay list, checked against the wallpaper's default touch effect.
    for (Effect effect : EffectPresets.touchEffects) {
      touchIndex++;
      VfxItem item = new VfxItem();
      item.vfx = effect;
      item.selected = selectedTouchIndex == touchIndex;
      item.locked = needsUnlock(defaultVfx.touch, effect);
      touchItems.add(item);
    }
    touchItems.addAll(Collections.nCopies(1, VfxItem.EMPTY));
  }

  /**
   * Looks the wallpaper up by packageName, so it must run after onCreate has set packageName. An
   * unknown package yields LiveWallpaperDefaultVfx.EMPTY instead of null.
   */
  @NonNull
  private LiveWallpaperDefaultVfx loadDefaultVfx() {
    AppManager appManager = AppManager
        .getInstance(getContext());
    LiveWallpaper app = appManager
        .getAppByPackageName(packageName);
    if (app == null) {
      return LiveWallpaperDefaultVfx.EMPTY;
    }
    return app.getDefaultVfx();
  }

  /**
   * Index 0, out-of-range indices and effects whose folders are not downloaded are skipped. Each
   * remaining reload is posted 700 ms later on the main handler.
   */
  private void reapplyParticles() {
    // reapply the selected particles after a short delay
    if (selectedOverlayIndex > 0 && selectedOverlayIndex < EffectPresets.overlayEffects.length) {
      Effect effect = EffectPresets.overlayEffects[selectedOverlayIndex];
      if (VfxResources.isDownloaded(getContext(),
          effect.folder)) {
        // resource exists
        handler.postDelayed(() -> {
          showBackgroundParticles(effect);
        }, 700);
      }
    }
    if (selectedTouchIndex > 0 && selectedTouchIndex < EffectPresets.touchEffects.length) {
      Effect effect = EffectPresets.touchEffects[selectedTouchIndex];
      if (VfxResources.isDownloaded(getContext(),
          effect.folder)) {
        handler.postDelayed(() -> loadTouchParticle(effect), 700);
      }
    }
  }

  /**
   * Stores effect names rather than indices, in this wallpaper's download folder, so
   * restoreSelections can map them back through overlayIndexOf and touchIndexOf.
   */
  private void saveSelectedVfx() {
    Effect overlay = EffectPresets.overlayEffects[selectedOverlayIndex];
    Effect touch = EffectPresets.touchEffects[selectedTouchIndex];
    VfxSelection selection = new VfxSelection();
    selection.background = overlay.name;
    selection.touch = touch.name;
    selection.save(getDownloadPath());
  }

  /**
   * Any state other than expanded, including dragging or settling, leads to an expand.
   */
  private void toggleSheet() {
    boolean isOpen = BottomSheetBehavior.STATE_EXPANDED == bottomSheet
        .getState();
    if (isOpen) {
      bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    } else {
      bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  /**
   * Reads the flag that the swipe-hint timer persists after a full run.
   */
  private void maybeShowSwipeHint() {
    boolean alreadyWatched = WaveSettings.isSwipeHintShown(getContext());
    if (!alreadyWatched) {
      playSwipeHint();
    }
  }

  /**
   * Called from the timer callbacks and from touchEventListener. Each of these runs only after
   * playSwipeHint has set swipeAnimation.
   */
  private void stopSwipeHint() {
    swipeAnimation.stop();
    hintImage.setVisibility(View.GONE);
    hintBackground.setVisibility(View.GONE);
    if (swipeHintTimer != null && !swipeHintTimer.isDisposed()) {
      swipeHintTimer.dispose();
    }
  }

  /**
   * Per-wallpaper folder under the app directory's downloadedThemes subfolder. Both saving and
   * restoring the selection use it.
   */
  private String getDownloadPath() {
    File downloadedThemes = AppDiskManagerBase
        .getAppsDir(getContext(), "downloadedThemes/");
    final File appFile = new File(downloadedThemes, packageName);
    return appFile.getAbsolutePath();
  }

  /**
   * A PublishSubject, so a subscriber sees only the events emitted after it subscribes.
   */
  public Observable<PreviewEvent> getPreviewEvents() {
    return previewEvents;
  }

  // Android Life cycle

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onViewCreated, so the renderer transaction has already been committed before the
    // reloads are posted.
    super.onActivityCreated(savedInstanceState);
    reapplyParticles();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The order matters: packageName feeds displayName and loadDefaultVfx, and unlocked and
    // defaultVfx must both be ready before onViewCreated builds the lists.
    super.onCreate(savedInstanceState);

    Context context = requireContext();
    eventLogger = new FacebookEventLogger(context);
    packageName = getArgWallpaperPackageName();
    displayName = NetworkUtils.getDisplayName(packageName);
    unlocked = WaveSettings.isPremium(context);
    defaultVfx = loadDefaultVfx();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_wallpaper_preview, container,
        false);
  }

  @Override
  public void onDestroyView() {
    // Removes the callback added in onViewCreated, and the particle reloads that
    // onActivityCreated posted, so they do not outlive the view.
    bottomSheet.setBottomSheetCallback(null);
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    // The subscriptions are made again on every resume and disposed on pause, so taps and touches
    // are handled only while the fragment is resumed.
    super.onResume();

    overlayAdapter.getClickStream()
        .as(AutoDispose.autoDisposable(lifecycleScope))
        .subscribe(overlaySelectListener, errorListener);
    touchAdapter.getClickStream()
        .as(AutoDispose.autoDisposable(lifecycleScope))
        .subscribe(touchSelectListener, errorListener);

    if (touchEventStream != null) {
      touchEventStream
          .observeOn(AndroidSchedulers.mainThread())
          .as(AutoDispose.autoDisposable(lifecycleScope))
          .subscribe(touchEventListener, errorListener);
    }
    // The flag is cleared before the pending unlock is applied, so the unlock runs once per set.
    if (resumeRefresh) {
      resumeRefresh = false;
      applyPendingVfx();
    }
  }

  @Override
  public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
    requireContext();
    // No saved state means a first creation, and only then is the renderer added and the
    // selections restored. On a restore, the child fragment manager brings the renderer back under
    // its tag.
    if (savedInstanceState == null) {
      LibgdxPreviewHost libgdxFragment = createLibgdxFragment(packageName);
      if (libgdxFragment != null) {
        Log.d("WallpaperPreviewFrag", "libgdxPreviewFragment created");
        touchEventStream = libgdxFragment.getTouchEventStream();
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
            .beginTransaction();
        fragmentTransaction
            .replace(R.id.wp_preview_renderer, libgdxFragment.fragment(),
                "LibgdxNestableFragment");
        fragmentTransaction.commit();
      } else {
        Log.d("WallpaperPreviewFrag", "libgdxPreviewFragment missing");
      }

      restoreSelections();
    }

    // find views
    View bsVfxList = rootView.findViewById(R.id.bottom_sheet_vfx_list);
    View bsShowButton = rootView.findViewById(R.id.bs_vfx_btn_show);
    View bsApplyButton = rootView.findViewById(R.id.wp_preview_apply);
    View bsBackButton = rootView.findViewById(R.id.wp_preview_back);
    notchArrow = rootView.findViewById(R.id.bs_vfx_notch_arrow);
    hintImage = rootView.findViewById(R.id.wp_preview_hint);
    hintBackground = rootView.findViewById(R.id.wp_preview_hint_bg);
    hintBackground.setVisibility(View.GONE);

    // setup bottom sheet
    bottomSheet = BottomSheetBehavior.from(bsVfxList);
    // The callback is attached after this call, so the initial expanded state does not rotate the
    // arrow.
    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    bottomSheet.setBottomSheetCallback(sheetCallback);

    bsShowButton.setOnClickListener(v -> {
      toggleSheet();
    });
    bsApplyButton.setOnClickListener(v -> {
      applySelection();
    });
    bsBackButton.setOnClickListener(v -> {
      goBack();
    });
    // Both rotations pivot on the arrow's centre and last 100 ms.
    arrowUpAnimation = new RotateAnimation(0f, 180f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    arrowUpAnimation.setDuration(100);
    arrowUpAnimation.setFillAfter(true);
    arrowDownAnimation = new RotateAnimation(180f, 359f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    arrowDownAnimation.setDuration(100);
    arrowDownAnimation.setFillAfter(true);
    setupLists(rootView);
    hideHints(rootView);
    eventLogger.logScreenEffectsShown(displayName);
  }

  private void showBackgroundParticles(Effect effect) {
    getChildFragmentManager().executePendingTransactions();
    Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
    if (fragment instanceof LibgdxPreviewHost) {
      LibgdxPreviewHost libgdxPreviewHost = (LibgdxPreviewHost) fragment;
      libgdxPreviewHost.loadBackgroundParticles(effect);
    }
  }

  /**
   * Marks the package as unlocked, then for each list with a pending index clears that row's lock
   * badge and replays the tap through its listener. A failing replay is logged so the other list
   * still gets its turn.
   */
  private void onVfxUnlocked(String packageName) {
    VfxLockStore.setVfxUnlocked(getContext(), packageName);
    if (pendingOverlayIndex > 0) {
      overlayItems.get(pendingOverlayIndex).locked = false;
      overlayAdapter.notifyItemChanged(pendingOverlayIndex);
      // fire click to apply selected
      try {
        overlaySelectListener.accept(pendingOverlayIndex);
      } catch (Exception throwable) {
        Log.e("WallpaperPreviewFrag", "onRewardedVideoCompleted",
            throwable);
      }
      pendingOverlayIndex = 0;
    }
    if (pendingTouchIndex > 0) {
      touchItems.get(pendingTouchIndex).locked = false;
      touchAdapter.notifyItemChanged(pendingTouchIndex);
      // fire click to apply selected
      try {
        touchSelectListener.accept(pendingTouchIndex);
      } catch (Exception throwable) {
        Log.e("WallpaperPreviewFrag", "onRewardedVideoCompleted",
            throwable);
      }
      pendingTouchIndex = 0;
    }
  }

  private void startDownload(final Context context) {
    // One download at a time. downloadListener clears the flag on error or completion, and the
    // error consumer when the stream itself fails.
    if (downloading) {
      Toast.makeText(context, "Download in progress", Toast.LENGTH_SHORT)
          .show();
      return;
    }

    Toast.makeText(context, "Downloading effects resources...",
        Toast.LENGTH_SHORT).show();
    downloading = true;
    // This subscription is scoped to destroy rather than pause, so the download keeps running
    // while the screen is paused; downloadListener's lifecycle check handles updates that arrive
    // then.
    VfxResources.download(context)
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
        .subscribe(downloadListener, throwable -> {
          Log.e("WallpaperPreviewFrag", "downloadVfxResources", throwable);
          downloading = false;
        });
  }

  /**
   * The checks run in order: an unnamed effect, then premium state, then the wallpaper's own
   * default. For example, without premium and with a different default name, any named effect is
   * locked.
   */
  private boolean needsUnlock(String defaultMoveName, Effect effect) {
    if (StringUtils.isEmpty(effect.name)) {
      // an effect without a name is never locked
      return false;
    }
    final boolean unlocked = this.unlocked;
    if (unlocked) {
      // all is unlocked
      return false;
    }
    if (defaultMoveName.equals(effect.name)) {
      // the wallpaper's default effect is unlocked
      return false;
    }
    return true;
  }
}
