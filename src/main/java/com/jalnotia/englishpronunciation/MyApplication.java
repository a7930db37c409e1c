/*
 * Loads and shows full-screen app-open ads for the whole app. onCreate starts Mobile Ads
 * initialization on a background thread and creates the AppOpenAdManager that loadAd and
 * showAdIfAvailable delegate to. The manager holds at most one loaded ad, plus flags for a pending
 * load and for an ad on screen. An ad counts as available only while it is under four hours old.
 * After a shown ad is dismissed or fails to show, the manager clears it, starts the next load, and
 * calls the caller's OnShowAdCompleteListener so the caller can carry on.
 */
package com.jalnotia.englishpronunciation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class MyApplication extends Application {

    private AppOpenAdManager appOpenAdManager;
    public static final String TEST_DEVICE_HASHED_ID = "";
    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization runs off the main thread with an empty completion listener, so nothing
        // here waits for it before the first load request.
        final Thread thread = new Thread(
                () ->
                        MobileAds.initialize(
                                MyApplication.this,
                                initializationStatus -> {
                                }));
        thread.start();
        // The manager exists only after onCreate, so loadAd and showAdIfAvailable must not be
        // called before the application is created.
        appOpenAdManager = new AppOpenAdManager(MyApplication.this);
    }
    public void loadAd(Activity activity){
        appOpenAdManager.loadAd(activity);
    }

    public void showAdIfAvailable(final Activity activity,final  OnShowAdCompleteListener onShowAdCompleteListener){
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }
    /**
     * Called at once when no usable ad exists, or after a shown ad is dismissed or fails to show;
     * it is not called when showAdIfAvailable returns because an ad is already on screen.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }


    private class AppOpenAdManager {

        private static final String LOG_TAG = "AppOpenAdManager";

        private static final String AD_UNIT_ID = "ca-app-pub-xxxxxxxxxxxxxxxx/xxxxxxxxxx";
        private static final String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/9257395921";
        private AppOpenAd appOpenAd = null;
        /**
         * True while a request is pending, so repeated loadAd calls don't start a second one.
         */
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        /**
         * Wall-clock milliseconds of the last successful load; 0 before that, but isAdAvailable
         * checks for an ad first.
         */
        private long loadTime = 0;


        public AppOpenAdManager(MyApplication myApplication) {

        }
        /**
         * Example: numHours 4 gives a limit of 3600000 * 4 = 14400000 ms, so an ad loaded 3 hours
         * (10800000 ms) ago passes and one loaded 5 hours ago fails.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            Date dateNow = new Date();
            long dateDifference = dateNow.getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        public boolean isAdAvailable() {
            // A stale ad is not cleared here; it stays in appOpenAd until a new load replaces it,
            // because the failed freshness test lets loadAd proceed.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        public void loadAd(Context context){
            // No request while one is pending or while a fresh ad is held.
            if (isLoadingAd || isAdAvailable()) return;
            isLoadingAd= true;
            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    Log.d(LOG_TAG, "Ad was loaded.");
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(LOG_TAG, loadAdError.getMessage());
                    // On failure any older ad stays, and the cleared flag lets a later call retry.
                    isLoadingAd = false;
                }
            };
            Bundle mExtras = new Bundle();
            GoogleMobileAdsConsentManager gma = GoogleMobileAdsConsentManager.getInstance(context.getApplicationContext());
            // Without consent to request ads, the AdMob adapter extras get "npa" set to "1", which
            // asks for non-personalized ads; the request is still sent.
            if (!gma.canRequestAds()) {
                mExtras.putString("npa", "1");
            }
            AdRequest request =
                    new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class,mExtras)
                    .build();
            AppOpenAd.load(context,AD_UNIT_ID,request, loadCallback);
        }

        public void showAdIfAvailable(final Activity activity,final  OnShowAdCompleteListener onShowAdCompleteListener){
            // A call while an ad is showing is ignored, and the listener is not called.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // With no ad, the caller is released at once and a load starts for next time, using
            // the activity as context.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                            // The shown ad is dropped so that isAdAvailable fails and loadAd below
                            // fetches a new one.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(LOG_TAG, adError.getMessage());
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d(LOG_TAG, "Ad showed fullscreen content.");
                        }
                    });
            // Set before show so that calls arriving while the ad opens return early.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
