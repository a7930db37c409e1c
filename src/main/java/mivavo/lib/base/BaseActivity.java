/*
 * Activity base class that shows a loaded interstitial whenever the activity finishes. initAds
 * loads the ad into a field, and finish reads that field through showAds, so an ad appears only if
 * loading completed first.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.os.Bundle;

import com.mivavo.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.jalnotia.englishpronunciation.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.controler.ReferenceControl;

public class BaseActivity extends Activity {
    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;

    @Override
    protected void onStart() {
        MobileAds.initialize(this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The superclass finish runs before the ad is shown, so the ad opens on top of the closing
        // activity. The back key reaches this path through onBackPressed.
        super.finish();
        showAds();
    }

    public void showAds() {
        // Without a connection nothing is shown, even if an ad was loaded earlier.
        if (!UtilFunction.isOnline(this)) return;

        if (interstitial != null) interstitial.show(this);
    }

    protected void initAds(boolean addAdMod, boolean isShowFullAds) {
        this.isShowFullAds = isShowFullAds;
        // Pro users get no banner and no interstitial.
        if (ReferenceControl.isProActive(this)) return;

        // Add admob banner ads
        if (addAdMod) AdsUtil.addAdMod(this);

        // Add admob interstitial ads
        if (!isShowFullAds) return;
        // A draw below 3 skips the interstitial load. For example, a draw of 2 returns here and a
        // draw of 3 continues, leaving the field null for this activity.
        if (UtilRandom.random(0, 9) < 3) return;

        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        InterstitialAd.load(this, getString(R.string.admob_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial = null;
                    }
                }
        );
    }
}
