/*
 * Base activity that sets up AdMob banner and interstitial ads and fetches a shared list of
 * promoted apps. getAppList fills the static DefJalnotiaApp.appList in the background, and
 * getAppEntryAdmod later reads that list, so the fetch must have completed before a pick can be
 * made. initAds records the ad flags, adds a banner and, only when full-screen ads are requested,
 * loads an interstitial into the interstitial field.
 */
package mivavo.lib.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.mivavo.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import com.jalnotia.englishpronunciation.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    private boolean isShowAdsApp = false;

    @Override
    protected void onStart() {
        // The Mobile Ads SDK is initialized on each start, before the superclass start, so ad
        // loads in subclasses find it ready.
        MobileAds.initialize(this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    protected void getAppList() {
        // The fetch runs only while the shared list is null or empty; once filled, later calls
        // from any activity reuse it.
        if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
            return;
        }
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(0);
        // The Handler is bound to the looper of the calling thread, so the result is stored on
        // that thread rather than on the executor thread.
        JalnotiaAppController controller = new JalnotiaAppController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess messRec = (WebserviceMess) msg.obj;
                // This overwrites the shared list with whatever the controller returned, including
                // null, in which case the next getAppList call fetches again.
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) messRec.getData();

                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        }), mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void initAds(boolean addAdMod, boolean isShowFullAds, boolean isShowAdsApp) {
        this.isShowFullAds = isShowFullAds;
        this.isShowAdsApp = isShowAdsApp;

        // Add admob banner ads
        if (addAdMod) AdsUtil.addAdMod(this);


        // When full-screen ads are off, the interstitial is never requested and the field keeps
        // its previous value.
        if (!isShowFullAds) return;
        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Add admob interstitial ads
        InterstitialAd.load(this, getString(R.string.admob_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field on failure means no stale ad is kept after a failed
                        // reload.
                        interstitial = null;
                    }
                }
        );
    }

    /**
     * Returns the first app in list order that is not installed and whose stored count under its
     * package name is below 1. For example, an app with count 0 is chosen, while one with count 1
     * is skipped.
     */
    protected AppEntry getAppEntryAdmod() {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0) {
            return null;
        }
        for (AppEntry itemApp : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(this, itemApp.getStrpackage())) {
                int count = ReferenceControl.getIntValue(this, itemApp.getStrpackage());

                if (count < 1) {
                    return itemApp;
                }
            }
        }

        return null;
    }
}
