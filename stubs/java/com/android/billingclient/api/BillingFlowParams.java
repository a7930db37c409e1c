/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves:
 * the parameters of a purchase flow (the stand-in needs none); see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Builds with no product set, where the library throws.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
