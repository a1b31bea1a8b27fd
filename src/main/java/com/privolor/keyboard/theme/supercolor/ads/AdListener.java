package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Callbacks from NativeFullscreenAd; onAdClosed fires at most once per show.
 */
public interface AdListener {
    /**
     * Triggered when ad is loaded
     */
    void onAdLoaded();

    /**
     * Triggered when ad could not be loaded
     */
    void onAdFailed();

    /**
     * Triggered when ad activity is closed/destroyed
     */
    void onAdClosed();
}
