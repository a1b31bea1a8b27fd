package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The result of one native-ad load: the ad, a failure, or (for screens that show a placeholder meanwhile) a
 * load still running.
 */
public class AdResult {
    /**
     * No ad: the result for a key or screen that has none.
     */
    public static final AdResult EMPTY = new AdResult(null, false, false);
    public static final AdResult LOADING = new AdResult(null, false, true);
    static final AdResult FAILED = new AdResult(null, true, false);

    public final UnifiedNativeAd nativeAd;
    public final boolean error;
    public final boolean loading;

    private AdResult(UnifiedNativeAd nativeAd, boolean error, boolean loading) {
        this.nativeAd = nativeAd;
        this.error = error;
        this.loading = loading;
    }

    static AdResult loaded(UnifiedNativeAd nativeAd) {
        return new AdResult(nativeAd, false, false);
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }
}
