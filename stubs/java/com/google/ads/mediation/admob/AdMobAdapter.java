/*
 * Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter)
 * of the Google Mobile Ads SDK, which no registry serves. Only used as the key of
 * AdRequest.Builder.addNetworkExtrasBundle.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
