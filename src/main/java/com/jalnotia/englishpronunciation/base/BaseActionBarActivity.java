/*
 * Base for action-bar screens that manages their ads and a shared list of promoted apps. initAds
 * adds a bottom banner through AdsUtil and, on request, starts loading an interstitial whose
 * callback stores it in a field. finish() later shows that interstitial if the load has completed.
 * getAppList fills the static DefJalnotiaApp.appList in the background, and getAppEntryAdmod reads
 * that list to pick one uninstalled app. Pro users get neither banner nor interstitial.
 */
package com.jalnotia.englishpronunciation.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.AdsUtil;
import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Written only by the load callbacks: set on success and cleared on failure. It stays null
     * until initAds has asked for an interstitial and the load has finished, so finishing before
     * then shows nothing.
     */
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    private boolean isShowAdsApp = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish(), so a back press also takes the interstitial path.
        finish();
    }

    /**
     * A loaded interstitial opens as the screen closes, unless the user has pro.
     */
    @Override
    public void finish() {
        super.finish();
        if (interstitial != null && !ReferenceControl.isProActive(this)) {
            interstitial.show(this);
        }
    }

    /**
     * Fetches the promoted-app list at most once while it stays non-empty. A null or empty
     * DefJalnotiaApp.appList triggers a new request.
     */
    protected void getAppList(){

        if (DefJalnotiaApp.appList != null && !DefJalnotiaApp.appList.isEmpty() ) {
            return;
        }

        WebserviceMess webserviceMess = new WebserviceMess();
        webserviceMess.setMessId(0);

        // This Handler binds to the calling thread's Looper, so getAppList must be called from a
        // thread that has one, such as the main thread. The reply is delivered on that thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess m = (WebserviceMess) msg.obj;
                // The reply replaces the shared list outright. An empty reply leaves it empty, so
                // the next call requests it again.
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) m.getData();
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        JalnotiaAppController controller = new JalnotiaAppController(this, handler, webserviceMess);
        // Runs on the shared thread pool, so this request does not wait behind other AsyncTasks on
        // the serial executor.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The flags are stored before the pro check, so they keep the caller's values even for pro
     * users. A banner is added only when isBannerBottom is set, and an interstitial is requested
     * only when isShowFullAds is set.
     */
    protected void initAds(boolean isBannerBottom, final boolean isShowFullAds, boolean isShowAdsApp){
        this.isShowFullAds = isShowFullAds;
        this.isShowAdsApp = isShowAdsApp;

        //CHECK PRO VERSION
        if(ReferenceControl.isProActive(this))
            return;


        //CHECK admob banner ads
        if(isBannerBottom){
            AdsUtil.addAdMod(this);
        }

        if(!isShowFullAds)
            return;

        //CHECK admob full ads
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            // With no ad consent, the request carries npa=1, the AdMob extra asking for
            // non-personalized ads.
            extras.putString("npa", "1");
        }

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // The load is asynchronous; the field is filled only when a callback fires.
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
     * Walks the shared list in order and returns the first app that is not installed and whose int
     * stored under its package name is below 1. For example, with A installed, B stored as 1 and C
     * stored as 0, it returns C. It returns null for a null or empty list or when no entry
     * qualifies.
     */
    protected AppEntry getAppEntryAdmod(){
        if(DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0)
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
