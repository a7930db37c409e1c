/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves:
 * receives the answer to a purchase flow; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
