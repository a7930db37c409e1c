/*
 * Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), which no
 * registry serves. Consent is never gathered, so canRequestAds() is always false.
 */
package com.google.android.ump;

/**
 * Only canRequestAds; the SDK's interface also has requestConsentInfoUpdate and getConsentStatus.
 */
public interface ConsentInformation {
    boolean canRequestAds();
}
