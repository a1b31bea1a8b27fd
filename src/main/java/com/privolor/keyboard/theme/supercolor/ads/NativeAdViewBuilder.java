package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privolor.diamond.live.wallpaper.R;

/**
 * Inflates a native-ad layout (its root a UnifiedNativeAdView) and fills its headline, body and call to action
 * with the ad's texts.
 */
public class NativeAdViewBuilder {
    private final Context context;

    public NativeAdViewBuilder(Context context) {
        this.context = context;
    }

    public View build(UnifiedNativeAd nativeAd, int layoutId) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, null);
        adView.setHeadlineView(bindText(adView, R.id.ad_headline, nativeAd.getHeadline()));
        adView.setBodyView(bindText(adView, R.id.ad_body, nativeAd.getBody()));
        adView.setCallToActionView(bindText(adView, R.id.call_to_action, nativeAd.getCallToAction()));
        adView.setNativeAd(nativeAd);
        return adView;
    }

    /**
     * A layout may leave out a part; a part the ad lacks is hidden.
     */
    private static TextView bindText(View adView, int viewId, String text) {
        TextView view = adView.findViewById(viewId);
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}
