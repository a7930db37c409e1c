/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves:
 * the result of a billing call; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Carries no debug message, unlike the library.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
