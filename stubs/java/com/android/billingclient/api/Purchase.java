/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves:
 * a purchase, only ever made by BillingClient when a test has called its test hook.
 */
package com.android.billingclient.api;

public class Purchase {

    /** Purchase states (the real library's value). */
    public @interface PurchaseState {
        /**
         * The library also defines PENDING and UNSPECIFIED_STATE.
         */
        int PURCHASED = 1;
    }

    private final int purchaseState;

    Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
