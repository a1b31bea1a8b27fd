package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Bitmap;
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

import c.p.a.b;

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
import com.privolor.keyboard.theme.supercolor.data.WaveSettings;
import com.privolor.keyboard.theme.utils.UiUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Apply-keyboard screen with a video preview, an apply button and a small native ad. The ad
 * appears only once the ad, the first video frame and the palette are all ready.
 */
public class ApplyKeyboardFragment extends Fragment {


   private AppEventsLogger analytics;
   private TextView downloadButton;

   private CustomizationViewModel viewModel;
   private Observable<ExoPlayerFragment.State> playerStates;
   private ViewGroup nativeAdContainer;

   private CompositeDisposable disposable;
   private b palette;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      analytics = AppEventsLogger.b(getActivity());
      viewModel = ViewModelProviders.a(getActivity()).a(CustomizationViewModel.class);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      ActionBar ab = ((AppCompatActivity)getActivity()).h();
      if(ab != null) {
         ab.d(true);
         ab.a(getString(R.string.set_keyboard));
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

   /**
    * Checked on every resume, so ads removed while paused are cleared. Otherwise a load is
    * attempted again, and loadNativeAd returns early once an ad is displayed.
    */
   @Override
   public void onResume() {
      super.onResume();

      if(WaveSettings.isAdsRemoved(getContext())) {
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

      nativeAdContainer = (ViewGroup)view.findViewById(R.id.fragment_apply_native_small);
      // Starts GONE. bindNativeAd makes it VISIBLE; onResume with ads removed makes it INVISIBLE.
      nativeAdContainer.setVisibility(View.GONE);

      //download button
      downloadButton = (TextView)view.findViewById(R.id.fragment_apply_download);
      downloadButton.setOnClickListener(downloadClickListener);

      ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(getVideoUrl(), getPreviewImageKey());
      // Taken before the child is added, so the stream exists when onResume subscribes in
      // loadNativeAd.
      playerStates = videoFragment.getPlayerStates();
      FragmentTransaction fm = getChildFragmentManager().b();
      fm.b(R.id.fragment_apply_video, videoFragment, "ExoPlayerFragment");
      fm.a();

      viewModel.getNativeAd().a(this, adObserver);

      //analytics
      Bundle screenAnalytics = new Bundle();
      screenAnalytics.putString("Screen", "Customization");
      analytics.a("Show_Screen", screenAnalytics);
   }

   // Stops observing after the first emission
   private final Observer<AdResult> adObserver = adResult -> {
      viewModel.getNativeAd().b(this.adObserver);
   };

   private void bindNativeAd(com.google.android.gms.ads.formats.c_2 nativeAd) {

      View mAdView = new NativeAdViewBuilder(getContext()).build(nativeAd, R.layout.admob_native_packed);
      nativeAdContainer.removeAllViews();
      nativeAdContainer.addView(mAdView);
      nativeAdContainer.setVisibility(View.VISIBLE);
      styleCallToAction(mAdView.findViewById(R.id.call_to_action));
   }

   /**
    * Tries three palette swatches in a fixed order. Falls back to detail_native_cta when there is
    * no palette or no swatch. Returns early when detached or the ad layout has no call-to-action.
    */
   private void styleCallToAction(View callToAction) {
      if(callToAction == null)
         return;
      Context context = getContext();
      if(context == null)
         return;

      b.d_2 swatch = null;
      if(palette != null) {
         swatch = palette.e();
         if(swatch == null)
            swatch = palette.b();
         if(swatch == null)
            swatch = palette.c();
      }

      int color;
      if(swatch == null) color = ContextCompat.a(context, R.color.detail_native_cta);
      else color = swatch.d();

      StateListDrawable drawable = new StateListDrawable();
      PaintDrawable shape = new PaintDrawable(color);
      shape.setCornerRadius(UiUtils.dpToPx(30.0F, context));
      // The empty state set matches every state, so the same 30dp rounded shape shows whether
      // pressed or not.
      drawable.addState(new int[]{}, shape);
      callToAction.setBackground(drawable);
   }

   /**
    * Any child counts as shown. This keeps loadNativeAd from replacing an ad already displayed.
    */
   private boolean isAdShown() {
      if(null == nativeAdContainer)
         return false;
      return nativeAdContainer.getChildCount() > 0;
   }

   private void loadNativeAd() {

      if(isAdShown())
         return;

      // Shows the ad once it is loaded, the video has shown its first frame and the palette is ready
      Observable.a(loadAdStream(), playerStateStream(), createPaletteSource().c(), (adResult, state, pal) -> {
         palette = pal;
         return adResult;
      }).a(AutoDispose.a(AndroidLifecycleScopeProvider.a(this, Lifecycle.Event.ON_PAUSE)))
              .a(adResult -> showNativeAd(adResult), throwable -> Log.e("ApplyFragment", "displayAdAfterFirstVideoFrame", throwable));
   }

   private Observable<AdResult> loadAdStream() {
      // Error results are filtered out, so a failed load never emits and no ad is shown.
      return viewModel.getNativeAdSource().a((Predicate<AdResult>) adResult -> !adResult.error).a().d();
   }

   private Observable<ExoPlayerFragment.State> playerStateStream() {
      // Either the first rendered frame or the fallback preview image counts as "video shown", so
      // the ad also appears when the video cannot play.
      return playerStates
              .a((Predicate<ExoPlayerFragment.State>) state -> ExoPlayerFragment.State.RENDERED_FIRST_FRAME.equals(state) || ExoPlayerFragment.State.PREVIEW_IMAGE.equals(state));
   }

   private Single<b> createPaletteSource() {
      Picasso picasso = Picasso.b();
      BitmapLoader.Builder atlasLoader = BitmapLoader.builder();
      atlasLoader.setPicasso(picasso);
      atlasLoader.setPlaceholder(R.drawable.ic_lw_launcher);

      // Palette extraction receives the fixed color #42a847. ic_lw_launcher is the placeholder
      // bitmap.
      return Single.a(atlasLoader.build())
              .b(AndroidSchedulers.a())
              .a((Function<Bitmap, SingleSource<? extends b>>) atlas -> PaletteExtractor.extractPalette(atlas, Color.parseColor("#42a847")));
   }

   private void showNativeAd(AdResult wrapper) {
      Log.d("ApplyFragment", "displayNative");
      // Error results and results without a native ad leave the container unchanged.
      if (wrapper.error) {
         Log.d("ApplyFragment", "displayNative - error. Skipping.");
         return;
      }

      if (wrapper.hasNativeAd()) bindNativeAd(wrapper.nativeAd);
   }

   /**
    * Must match the path the dialog builds for the same identifier.
    */
   private String getVideoUrl() {
      String id = ThemeUtils.getPackageIdentifier();

      return VideoStorage.getStorageDir(getContext())
              + "videos/"
              + id + ".mp4";
   }

   /**
    * Logs the click before handing off to MainActivity.
    */
   private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Bundle params = new Bundle();
         params.putString("label", "apply_kb");
         analytics.a("buttonClick", params);
         MainActivity.applyKeyboard(getActivity());
      }
   };

   private String getPreviewImageKey() {
      return "preview_img";
   }

}
