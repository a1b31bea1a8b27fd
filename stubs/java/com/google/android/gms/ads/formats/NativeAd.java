// Stand-in for the AdMob SDK (play-services-ads): the base type of native ads.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
