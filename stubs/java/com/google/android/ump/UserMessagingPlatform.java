/*
 * Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), which no
 * registry serves. Consent is never gathered, so canRequestAds() is always false.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            return false;
        }
    };

    private UserMessagingPlatform() {
    }

    /**
     * The context is ignored and one shared object answers every call; the SDK's consent-form
     * methods are absent.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }
}
