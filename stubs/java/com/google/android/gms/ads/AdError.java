/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
 * Plain stand-in: every load answers failed-to-load (no fill), so no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * Holds only a message; the SDK's AdError also carries a code and a domain through getCode and
 * getDomain.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
