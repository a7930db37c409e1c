/*
 * Base for plain activities that shows an ad each time the screen closes. initAds stores the
 * full-ad flag, adds a banner through AdsUtil and may start an interstitial load into a protected
 * field. finish() calls showAds, which prefers a loaded interstitial. Without one, a random draw
 * may open a promotion screen for an uninstalled app from DefJalnotiaApp.appList or, failing that,
 * a rating screen. This class reads that list but does not fill it.
 */
package com.jalnotia.englishpronunciation.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.AdsUtil;
import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.controler.ReferenceControl;

public class BaseActivity extends Activity {

    /**
     * Protected, so subclasses can read or replace the loaded interstitial. It is null until a
     * load succeeds and again after a failure.
     */
    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The ad step runs after the activity is marked finishing, so any screen it starts opens
        // over the closing one.
        showAds();
    }


    /**
     * Fallbacks are tried in order: nothing for pro users or when offline, then a loaded
     * interstitial, then, only with isShowFullAds, the random promotion or rating screen.
     */
    public void showAds(){

        //CHECK PRO VERSION
        if(ReferenceControl.isProActive(this))
            return;

        if(! UtilFunction.isOnline(this))
            return;


        //SHOW ADMOD FULL
        if(interstitial != null){
            interstitial.show(this);
            // A shown interstitial ends the method, so a promotion or rating screen never follows
            // it on the same close.
            return;
        }


        if(!ReferenceControl.isProActive(this) && isShowFullAds){
            // Only draws of 0 or 1 lead on to the promotion step. Every other value shows nothing.
            if(UtilRandom.random(0, 9) <= 1){
                AppEntry appInfo = getAppEntryAdmod();
                if(appInfo != null){
                    Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                    // The chosen AppEntry is passed under the "EXTRA_APP_ENTRY" key.
                    intent.putExtra("EXTRA_APP_ENTRY", appInfo);
                    startActivity(intent);
                }
                else{
                    // When no app qualifies, the rating screen opens only while the app is not
                    // marked as rated.
                    if(! ReferenceControl.isRatedApp(this)){
                        Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    protected void initAds(boolean isBannerBottom, final boolean isShowFullAds){
        this.isShowFullAds = isShowFullAds;
        //CHECK PRO VERSION
        if(ReferenceControl.isProActive(this))
            return;


        //CHECK admob banner ads
        if(isBannerBottom){
           AdsUtil.addAdMod(this);
        }
        if(!isShowFullAds)
            return;

        // A draw below 1 skips the interstitial load, leaving the field null so showAds falls
        // through to the random promotion step.
        if(UtilRandom.random(0, 9) < 1 )
            return;

        //CHECK admob full ads
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            // Without consent, npa=1 asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
        }

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        InterstitialAd.load(this, getString(R.string.admob_id_interstitial), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                         interstitial = null;
                    }
                });

    }


    /**
     * First uninstalled app whose int stored under its package name is below 1. It returns null
     * for a null or empty list or when none qualifies.
     */
    private AppEntry getAppEntryAdmod(){
        if(DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty())
            return  null;

        for (AppEntry app : DefJalnotiaApp.appList) {

            if( UtilFunction.isAppInstall(this, app.getStrpackage() ))
                continue;

            if( ReferenceControl.getIntValue(this, app.getStrpackage())  <1 ){
                return  app;
            }

        }

        return null;
    }




}
