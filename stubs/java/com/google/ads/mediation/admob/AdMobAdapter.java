// Stand-in for the AdMob SDK (play-services-ads): the adapter class an ad request's extras are addressed to.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
