/*
 * Shows the keyboard-apply screen: a preview video in a child ExoPlayerFragment, a button that
 * logs an analytics event and applies the theme through MainActivity, and an optional native ad.
 * The activity-scoped CustomizationViewModel supplies the ad stream. An ad is bound only after
 * three sources have each produced a value: a non-error ad, a first-frame or preview-image player
 * state, and a palette extracted from a loaded bitmap. The palette then colours the ad's
 * call-to-action button. The ad subscription ends at ON_PAUSE and is restarted in onResume, unless
 * ads are removed or an ad already sits in the container.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import androidx.palette.graphics.Palette;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.MainActivity;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdViewBuilder;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.core.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.core.image.BitmapLoader;
import com.privolor.keyboard.theme.supercolor.core.image.PaletteExtractor;
import com.privolor.keyboard.theme.supercolor.data.VideoStorage;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.UiUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ApplyKeyboardFragment extends Fragment {


   private AppEventsLogger analytics;
   private TextView downloadButton;

   private CustomizationViewModel viewModel;
   private Observable<ExoPlayerFragment.State> playerStates;
   private ViewGroup nativeAdContainer;

   private CompositeDisposable disposable;
   private Palette palette;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      analytics = AppEventsLogger.newLogger(getActivity());
      // Scoping the view model to the activity shares it with the activity's other fragments and
      // keeps it alive across this fragment's recreation.
      viewModel = ViewModelProviders.of(getActivity()).get(CustomizationViewModel.class);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The host must be an AppCompatActivity, or this cast throws ClassCastException.
      ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
      if(ab != null) {
         ab.setDisplayHomeAsUpEnabled(true);
         ab.setTitle(getString(R.string.set_keyboard));
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_apply, container, false);
   }

   @Override
   public void onPause() {
      super.onPause();
      if(null != disposable)
         disposable.dispose();
   }

   @Override
   public void onResume() {
      super.onResume();

      // When ads are removed, any previously bound ad view is dropped and the container hidden;
      // otherwise loading is attempted again on every resume, since the pause ended the previous
      // subscription.
      if(AppSettings.areAdsRemoved(getContext())) {
         if(null != nativeAdContainer) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.INVISIBLE);
         }
      }
      else loadNativeAd();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      nativeAdContainer = view.findViewById(R.id.fragment_apply_native_small);
      // GONE keeps the empty container out of the layout until bindNativeAd makes it visible.
      nativeAdContainer.setVisibility(View.GONE);

      //download button
      downloadButton = view.findViewById(R.id.fragment_apply_download);
      downloadButton.setOnClickListener(downloadClickListener);

      // playerStates is captured here, before onResume runs, so loadNativeAd always has a player
      // stream to zip with.
      ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(getVideoUrl(), getPreviewImageKey());
      playerStates = videoFragment.getPlayerStates();
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      // Replacing by tag swaps out a player left from an earlier view instead of stacking a second
      // one.
      transaction.replace(R.id.fragment_apply_video, videoFragment, "ExoPlayerFragment");
      transaction.commit();

      // Observing gives the MediatorLiveData an active observer, so it subscribes to its loader
      // source until adObserver removes itself.
      viewModel.getNativeAd().observe(this, adObserver);

      //analytics
      Bundle screenAnalytics = new Bundle();
      screenAnalytics.putString("Screen", "Customization");
      analytics.logEvent("Show_Screen", screenAnalytics);
   }

   // Stops observing after the first emission
   private final Observer<AdResult> adObserver = adResult -> {
      viewModel.getNativeAd().removeObserver(this.adObserver);
   };

   private void bindNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {

      // The container is cleared before adding, so it holds exactly one ad view; isAdShown relies
      // on that child count.
      View adView = new NativeAdViewBuilder(getContext()).build(nativeAd, R.layout.admob_native_packed);
      nativeAdContainer.removeAllViews();
      nativeAdContainer.addView(adView);
      nativeAdContainer.setVisibility(View.VISIBLE);
      styleCallToAction(adView.findViewById(R.id.call_to_action));
   }

   private void styleCallToAction(View callToAction) {
      if(callToAction == null)
         return;
      Context context = getContext();
      if(context == null)
         return;

      // Fallback order: vibrant, then dark vibrant, then muted swatch. With no palette, or none of
      // the three swatches, the colour resource is used.
      Palette.Swatch swatch = null;
      if(palette != null) {
         swatch = palette.getVibrantSwatch();
         if(swatch == null)
            swatch = palette.getDarkVibrantSwatch();
         if(swatch == null)
            swatch = palette.getMutedSwatch();
      }

      int color;
      if(swatch == null) color = ContextCompat.getColor(context, R.color.detail_native_cta);
      else color = swatch.getRgb();

      StateListDrawable drawable = new StateListDrawable();
      PaintDrawable shape = new PaintDrawable(color);
      shape.setCornerRadius(UiUtils.dpToPx(30.0F, context));
      // An empty state set matches every state, so the rounded shape (30 dp converted to pixels)
      // is shown both pressed and unpressed.
      drawable.addState(new int[]{}, shape);
      callToAction.setBackground(drawable);
   }

   private boolean isAdShown() {
      if(null == nativeAdContainer)
         return false;
      // Any child counts as a shown ad, which makes loadNativeAd return early on later resumes.
      return nativeAdContainer.getChildCount() > 0;
   }

   private void loadNativeAd() {

      if(isAdShown())
         return;

      // Shows the ad once it is loaded, the video has shown its first frame and the palette is ready
      Observable.zip(loadAdStream(), playerStateStream(), createPaletteSource().toObservable(), (adResult, state, pal) -> {
         palette = pal;
         return adResult;
      }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
              .subscribe(adResult -> showNativeAd(adResult), throwable -> Log.e("ApplyFragment", "displayAdAfterFirstVideoFrame", throwable));
   }

   private Observable<AdResult> loadAdStream() {
      // Error results are dropped and only the first success is kept; if the source completes
      // without one, the stream is empty and zip emits nothing.
      return viewModel.getNativeAdSource().filter(adResult -> !adResult.error).firstElement().toObservable();
   }

   private Observable<ExoPlayerFragment.State> playerStateStream() {
      // Only these two states pass, so either a rendered first frame or the fallback preview image
      // unblocks the ad.
      return playerStates
              .filter(state -> ExoPlayerFragment.State.RENDERED_FIRST_FRAME.equals(state) || ExoPlayerFragment.State.PREVIEW_IMAGE.equals(state));
   }

   private Single<Palette> createPaletteSource() {
      Picasso picasso = Picasso.get();
      BitmapLoader.Builder bitmapLoader = BitmapLoader.builder();
      bitmapLoader.setPicasso(picasso);
      bitmapLoader.setPlaceholder(R.drawable.ic_lw_launcher);

      // The bitmap load is subscribed on the main thread, and the palette is then built from the
      // loaded bitmap.
      return Single.create(bitmapLoader.build())
              .subscribeOn(AndroidSchedulers.mainThread())
              .flatMap(bitmap -> PaletteExtractor.extractPalette(bitmap, Color.parseColor("#42a847")));
   }

   private void showNativeAd(AdResult adResult) {
      Log.d("ApplyFragment", "displayNative");
      // A result flagged as an error is skipped; a result with no native ad leaves the container
      // unchanged.
      if (adResult.error) {
         Log.d("ApplyFragment", "displayNative - error. Skipping.");
         return;
      }

      if (adResult.hasNativeAd()) bindNativeAd(adResult.nativeAd);
   }

   private String getVideoUrl() {
      String id = ThemeUtils.getPackageIdentifier();

      // For identifier "abc" the path is the storage dir string followed by "videos/abc.mp4".
      return VideoStorage.getStorageDir(getContext())
              + "videos/"
              + id + ".mp4";
   }

   private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Bundle params = new Bundle();
         params.putString("label", "apply_kb");
         // The click is logged before the theme is applied.
         analytics.logEvent("buttonClick", params);
         MainActivity.applyTheme(getActivity());
      }
   };

   private String getPreviewImageKey() {
      return "preview_img";
   }

}
