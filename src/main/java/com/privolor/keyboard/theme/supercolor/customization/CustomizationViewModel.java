/*
 * Activity-scoped view model that exposes native-ad results and interstitial close events to the
 * customization fragments. A MediatorLiveData forwards only successful results from a single
 * NativeAdLoader, which is created lazily and cached in a field. A second mediator watches the
 * interstitial's status and posts false when it reaches CLOSED. The loader's Rx stream is handed
 * out separately for callers that combine it with other sources.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdFactory;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import io.reactivex.Observable;

public class CustomizationViewModel extends AndroidViewModel {

   private InterstitialAd interstitialManager;
   private MediatorLiveData<Boolean> interstitialClosed;
   private MediatorLiveData<AdResult> adLiveData;
   private NativeAdLoader nativeAdLoader;

   public CustomizationViewModel(Application application) {
      super(application);

      NativeAdLoader nativeLoader = createNativeLoader();

      adLiveData = new MediatorLiveData<>();
      // The mediator subscribes to the loader only while it has active observers, so loading
      // results flow only once a fragment observes getNativeAd.
      adLiveData.addSource(nativeLoader, loaderObserver);

      interstitialManager = InterstitialAdFactory.getInstance(getApplication()).build();
      interstitialClosed = new MediatorLiveData<>();

      interstitialClosed.addSource(interstitialManager.getStatus(), new Observer<AdStatus>() {
         @Override
         public void onChanged(AdStatus adStatus) {
            Log.d("CustomizationViewModel", "customizationInterstitial status changed " + adStatus);
            // Statuses other than CLOSED are only logged; postValue delivers the value on the main
            // thread.
            if(AdStatus.CLOSED.equals(adStatus)) interstitialClosed.postValue(false);
         }
      });
   }

   private final Observer<AdResult> loaderObserver = new Observer<AdResult>() {
      @Override
      public void onChanged(AdResult adResult) {
         // Null and error results never reach observers, so adLiveData only ever holds successful
         // ads.
         if(adResult == null || adResult.error) {

            if(nativeAdLoader == null) {
               //try to recover again
               adLiveData.addSource(createNativeLoader(), loaderObserver);
            }

            return;
         }
         adLiveData.postValue(adResult);
      }
   };

   private NativeAdLoader createNativeLoader() {
      if(nativeAdLoader == null) {
         // The loader gets version 1 when ads are removed and 0 otherwise, along with the current
         // consent state, read once when the loader is built.
         int adsVersion = AdConfig.getInstance().adsRemoved ? 1 : 0;
         nativeAdLoader = new NativeAdLoader(getApplication(),
                 getString(R.string.admob_native_apply_keyboard), "admob_native_apply_keyboard",
                 adsVersion, ConsentHelper.isConsentGiven(getApplication()));
      }
      return nativeAdLoader;
   }

   LiveData<Boolean> getInterstitialClosed() {
      return interstitialClosed;
   }

   private String getString(int resId) {
      return getApplication().getString(resId);
   }

   LiveData<AdResult> getNativeAd() {
      return adLiveData;
   }

   /**
    * The constructor has already created the loader. Observable.empty() is returned only while the
    * field is null.
    */
   Observable<AdResult> getNativeAdSource() {
      NativeAdLoader loader = nativeAdLoader;
      if(loader == null)
         return Observable.empty();
      return loader.getAdStream();
   }
}
