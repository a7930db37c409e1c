/*
 * Keeps one instance for the whole app, built lazily on the application context so that no
 * activity is held. It answers canRequestAds by asking the UMP ConsentInformation each time.
 */
package com.jalnotia.englishpronunciation.common;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Single holder of the app's ad consent state, read through the UMP ConsentInformation. Callers
 * add "npa" = "1" to their ad requests when canRequestAds() is false.
 */
public class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;
    private final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * synchronized so that two first calls from different threads cannot build two instances.
     */
    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}
