// Stand-in for the AdMob SDK (play-services-ads): there is no ad network here, so starting the SDK does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
