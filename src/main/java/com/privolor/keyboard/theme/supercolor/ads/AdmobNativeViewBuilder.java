package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Builds the home screen's native-ad views: the ad area, in its app-install layout when the ad offers an app from a
 * store and in its content layout otherwise, or the plus icon.
 */
public class AdmobNativeViewBuilder extends NativeAdViewBuilder {

    public AdmobNativeViewBuilder(Context context) {
        super(context);
    }

    public View buildView(NativeAd nativeAd, int contentLayoutId, int appInstallLayoutId) {
        UnifiedNativeAd ad = (UnifiedNativeAd) nativeAd;
        return build(ad, ad.getStore() != null ? appInstallLayoutId : contentLayoutId);
    }

    public View buildIconView(NativeAd nativeAd, int layoutId) {
        return build((UnifiedNativeAd) nativeAd, layoutId);
    }
}
