/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry serves.
 * Plain stand-in: it always answers unpaid (USER_CANCELED, no purchases) unless a test calls its
 * test hook setTestPurchaseResult(true). Only the calls RemoveAdsActivity makes are here.
 * Callbacks are posted to the main looper, as the real library answers asynchronously.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes (the real library's values). */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static boolean testPurchased = false;

    /**
     * For tests only: makes every later purchase answer paid (true) or unpaid (false, the
     * default). No app code calls this.
     */
    public static void setTestPurchaseResult(boolean purchased) {
        testPurchased = purchased;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean purchased = testPurchased;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A flow launched while not connected still returns OK, and its listener is never
                // called. The library instead returns SERVICE_DISCONNECTED.
                if (!connected || listener == null) {
                    return;
                }
                if (purchased) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; no pending purchase is ever produced.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
