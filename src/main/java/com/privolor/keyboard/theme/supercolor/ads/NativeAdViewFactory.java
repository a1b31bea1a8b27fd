/*
 * Gives the call-end screen a createView entry point that passes straight to the inherited build,
 * which inflates the layout and fills it from the ad.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The call-end screen's name for building a native-ad view.
 */
public class NativeAdViewFactory extends NativeAdViewBuilder {

    public NativeAdViewFactory(Context context) {
        super(context);
    }

    public View createView(UnifiedNativeAd nativeAd, int layoutId) {
        return build(nativeAd, layoutId);
    }
}
