/*
 * Wraps an AdMob interstitial. Its listener turns AdMob callbacks into AdStatus values, and
 * setStatus pushes each value into both a LiveData and a PublishSubject: observers of the LiveData
 * get the latest status, while stream subscribers only get statuses that arrive after they
 * subscribe. The expected order of calls is load, wait for READY, then show. With autoReload on, a
 * close starts the next load. EMPTY has no AdMob ad, so every call on it does nothing.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * An AdMob interstitial and its status, as LiveData and as a stream. EMPTY is never loaded.
 */
public class InterstitialAd {
    public static final InterstitialAd EMPTY = new InterstitialAd();

    private final com.google.android.gms.ads.InterstitialAd admobAd;
    private final AdAnalytics analytics;
    private final boolean consentGiven;
    private final MutableLiveData<AdStatus> status = new MutableLiveData<>();
    private final PublishSubject<AdStatus> statusStream = PublishSubject.create();
    private long clickTime;
    private int clicks;

    /**
     * @param autoReload load the next ad once this one is closed
     */
    public InterstitialAd(Context context, String adUnitId, String placementName, boolean consentGiven,
                          boolean autoReload) {
        Context appContext = context.getApplicationContext();
        this.consentGiven = consentGiven;
        analytics = new AdAnalytics(appContext);
        admobAd = new com.google.android.gms.ads.InterstitialAd(appContext);
        admobAd.setAdUnitId(adUnitId);
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setStatus(AdStatus.READY);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                setStatus(AdStatus.ERROR);
            }

            @Override
            public void onAdOpened() {
                analytics.logAdmobInterstitialShow();
            }

            @Override
            public void onAdClicked() {
                analytics.logAdmobInterstitialClick();
                clickTime = System.currentTimeMillis();
                // clicks keeps counting for the wrapper's whole life and is never reset; only
                // clickTime is cleared on close.
                clicks++;
            }

            @Override
            public void onAdClosed() {
                // clickTime is above 0 only if the ad was clicked since the last close. The time
                // reported runs from the last click to the close: for example, a click at 10000 ms
                // and a close at 25000 ms reports 15000.
                if (clickTime > 0) {
                    analytics.sendElapsedTimeSinceAdClick(placementName, System.currentTimeMillis() - clickTime, clicks);
                    clickTime = 0;
                }
                setStatus(AdStatus.CLOSED);
                if (autoReload) {
                    // The reload comes after CLOSED is set, so observers see CLOSED and then
                    // LOADING.
                    load();
                }
            }
        });
    }

    private InterstitialAd() {
        admobAd = null;
        analytics = null;
        consentGiven = false;
    }

    private void setStatus(AdStatus adStatus) {
        // LiveData.setValue must run on the main thread, so load and the listener callbacks have
        // to run there.
        status.setValue(adStatus);
        statusStream.onNext(adStatus);
    }

    public LiveData<AdStatus> getStatus() {
        return status;
    }

    public Observable<AdStatus> getStatusStream() {
        return statusStream;
    }

    /**
     * Does nothing while an ad is loading or loaded.
     */
    public void load() {
        // Keeps EMPTY inert and prevents a second request while one is pending or an ad is waiting
        // to be shown.
        if (admobAd == null || admobAd.isLoading() || admobAd.isLoaded()) {
            return;
        }
        setStatus(AdStatus.LOADING);
        // Uses the native loader's request builder, so without consent the interstitial also asks
        // for non-personalised ads.
        admobAd.loadAd(NativeAdLoader.buildRequest(consentGiven));
    }

    public boolean isLoaded() {
        return admobAd != null && admobAd.isLoaded();
    }

    /**
     * Shows the loaded ad; does nothing when none is loaded.
     */
    public void show() {
        if (!isLoaded()) {
            return;
        }
        // analytics is null only in EMPTY, which never passes isLoaded, so this line never reaches
        // a null analytics.
        analytics.logActivityStateOnInterstitialShow();
        admobAd.show();
    }
}
