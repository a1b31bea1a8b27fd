package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Loads one AdMob native ad as soon as it is created and holds its result: as LiveData, as a stream that replays
 * the result to late subscribers, and as the ad's events. Only final results (an ad or a failure) are emitted.
 */
public class NativeAdLoader extends LiveData<AdResult> {
    private final AdLoader adLoader;
    private final AdAnalytics analytics;
    private final BehaviorSubject<AdResult> adStream = BehaviorSubject.create();
    private final PublishSubject<AdEvent> events = PublishSubject.create();
    private int clicks;

    /**
     * @param adsVersion   the ads version of the screen asking (logged with the result)
     * @param consentGiven personalised ads only with the user's consent
     */
    public NativeAdLoader(Context context, String adUnitId, String placementName, int adsVersion,
                          boolean consentGiven) {
        Context appContext = context.getApplicationContext();
        analytics = new AdAnalytics(appContext);
        adLoader = new AdLoader.Builder(appContext, adUnitId)
                .forUnifiedNativeAd(ad -> onResult(AdResult.loaded(ad)))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("NativeAdLoader", placementName + " v" + adsVersion + " - no ad, error " + errorCode);
                        onResult(AdResult.FAILED);
                    }

                    @Override
                    public void onAdImpression() {
                        analytics.logAdmobNativeShow();
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logAdmobNativeClick(++clicks);
                    }

                    @Override
                    public void onAdOpened() {
                        events.onNext(AdEvent.OPEN);
                    }
                })
                .build();
        adLoader.loadAd(buildRequest(consentGiven));
    }

    /**
     * Without consent the request asks for non-personalised ads.
     */
    static AdRequest buildRequest(boolean consentGiven) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!consentGiven) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private void onResult(AdResult result) {
        setValue(result);
        adStream.onNext(result);
    }

    public boolean isLoading() {
        return adLoader.isLoading();
    }

    public boolean isLoaded() {
        AdResult result = getValue();
        return result != null && result.hasNativeAd();
    }

    public AdResult getAd() {
        return getValue();
    }

    public Observable<AdResult> getAdStream() {
        return adStream;
    }

    public Observable<AdEvent> events() {
        return events;
    }
}
