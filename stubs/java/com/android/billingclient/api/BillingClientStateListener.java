/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves:
 * receives the answer to BillingClient.startConnection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
