/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
 * Plain stand-in: every load answers failed-to-load (no fill), so no ad is ever shown.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** No instance is ever made: every native load fails. */
public abstract class NativeAd {

    /**
     * Only some of the SDK's getters; getImages and getMediaContent, among others, are absent.
     */
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
