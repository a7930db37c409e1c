/*
 * Connects to Play billing when the screen opens and records whether the connection is ready. Buy
 * checks that flag and launches the purchase flow. The outcome arrives later in
 * onPurchasesUpdated, which alone sets the pro flag through ReferenceControl. onDestroy closes the
 * connection.
 */
package com.jalnotia.englishpronunciation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import mivavo.lib.common.UtilMyToast;
import mivavo.lib.controler.ReferenceControl;

import java.util.List;

/**
 * Offers going pro (no ads). Buy runs the Play billing purchase flow; only a confirmed purchase
 * sets the pro flag. Any other answer tells the user the purchase did not complete and changes
 * nothing.
 */
public class RemoveAdsActivity extends Activity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * False until the setup callback reports OK, and false again after a disconnect; buyPro
     * refuses while it is false.
     */
    private boolean billingReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        // This activity is the purchases listener, so the results of the flow come back to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A tap before setup finishes still finds the flag false and gets the
                // not-completed message.
                billingReady = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingReady = false;
            }
        });

        findViewById(R.id.remove_ads_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPro();
            }
        });
        findViewById(R.id.remove_ads_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void buyPro() {
        if (!billingReady) {
            showNotCompleted();
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().build());
        // Only a failed launch is reported here; a launched flow reports its result through
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showNotCompleted();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed result, or a null list, goes straight to the message below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase is skipped, so only a completed one turns pro on; the first
                // such purchase ends the loop and the screen.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ReferenceControl.setProActive(this, true);
                    UtilMyToast.showMyMessage(this, getString(R.string.remove_ads_purchase_done));
                    finish();
                    return;
                }
            }
        }
        showNotCompleted();
    }

    private void showNotCompleted() {
        UtilMyToast.showMyMessage(this, getString(R.string.remove_ads_purchase_not_completed));
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null) {
            // Closes the billing connection opened in onCreate.
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
