// Stand-in for the AdMob SDK (play-services-ads) native ad loader. There is no ad network here: a load fails with
// ERROR_CODE_NO_FILL, unless a test has called fillNextLoad: each call fills one of the next loads, in order. Answers
// arrive on the main thread, as the SDK's do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayDeque;
import java.util.Queue;

public class AdLoader {
    private static final Queue<UnifiedNativeAd> fills = new ArrayDeque<>();

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    /** One of the next loads (by any loader) answers with this ad instead of failing. */
    public static void fillNextLoad(String headline, String body, String callToAction) {
        fills.add(new UnifiedNativeAd(headline, body, callToAction));
    }

    public void loadAd(AdRequest request) {
        UnifiedNativeAd ad = fills.poll();
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (ad == null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                adLoadedListener.onUnifiedNativeAdLoaded(ad);
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
