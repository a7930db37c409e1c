/*
 * Builds an adaptive AdMob banner and places it in a screen's ad_view_container frame. The two
 * addAdMod overloads run the same checks: no activity, pro user, offline, landscape phone, empty
 * ad unit id or missing container each end the call silently. The banner is sized to the full
 * screen width in dp, and the request is marked non-personalized when consent is missing. The
 * loaded view is attached only in onAdLoaded, which also shows the ad_line view. The load itself
 * is posted 200 ms later on the main looper.
 */
package com.jalnotia.englishpronunciation.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnotia.englishpronunciation.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

public class AdsUtil {


    /**
     * Looks up the container and the ad_line view in the activity's own layout.
     */
    public static void addAdMod(Activity act){
        if(act == null)
            return;

        if(ReferenceControl.isProActive(act))
            return;

        //check is online or not
        if(! UtilFunction.isOnline(act))
            return;

        // Landscape is skipped only on phones; tablets still get a banner in either orientation.
        if(UtilFunction.isLandScape(act) && !UtilFunction.isTablet(act) ){
            return;
        }

        //CHECK ID ADMOB
        String adUnitId = act.getString(R.string.admob_id_banner);
        // An empty banner id string turns the banner off without any other change.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        FrameLayout adContainerView = act.findViewById(R.id.ad_view_container);
        if (adContainerView == null)
            return;

        // The view is built now but enters the layout only after a successful load, so a failed
        // load leaves the container unchanged.
        final AdView adView = new AdView(act);

        adView.setAdUnitId(adUnitId);

        // Ad width in dp, taken from the full screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        // Pixels over density gives dp. For example, 1080 px at density 2.75 is about 392.7,
        // truncated to 392 dp.
        int adWidth = (int)(adWidthPixels / density);

        // Adaptive banner size for that width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth);

        adView.setAdSize(adSize);

        // Build the banner ad request.
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(act).canRequestAds()) {
            // npa=1 requests non-personalized ads when the consent manager says ads may not be
            // requested normally.
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first keeps at most one banner in the container if a later load
                // succeeds again.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);

                act.findViewById(R.id.ad_line).setVisibility(View.VISIBLE);

                Log.d("AdMob", "Banner loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.w("AdMob", "Banner failed: " + adError.getMessage());
            }
        });


        // The load is posted to the main looper, so it runs on the UI thread even if addAdMod is
        // not called there.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> adView.loadAd(adRequest),
                200
        );


    }

    /**
     * Same flow as the one-argument form, but the container and ad_line are found inside the given
     * view, for layouts such as fragments. The activity still supplies the context, the screen
     * width and the banner id.
     */
    public static void addAdMod(Activity act, View view){
        if(act == null)
            return;

        if(view == null)
            return;

        if(ReferenceControl.isProActive(act))
            return;

        //check is online or not
        if(! UtilFunction.isOnline(act))
            return;

        if(UtilFunction.isLandScape(act) && !UtilFunction.isTablet(act) ){
            return;
        }

        //CHECK ID ADMOB
        String adUnitId = act.getString(R.string.admob_id_banner);
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // A null container here means the given view does not hold ad_view_container.
        FrameLayout adContainerView = view.findViewById(R.id.ad_view_container);
        if (adContainerView == null)
            return;

        final AdView adView = new AdView(act);

        adView.setAdUnitId(adUnitId);

        // Ad width in dp, taken from the full screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        int adWidth = (int)(adWidthPixels / density);

        // Adaptive banner size for that width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth);

        adView.setAdSize(adSize);

        // Build the banner ad request.
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(act).canRequestAds()) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainerView.removeAllViews();
                adContainerView.addView(adView);

                // ad_line is also looked up in the passed view, not in the activity.
                view.findViewById(R.id.ad_line).setVisibility(View.VISIBLE);

                Log.d("AdMob", "Banner loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.w("AdMob", "Banner failed: " + adError.getMessage());
            }
        });


        new Handler(Looper.getMainLooper()).postDelayed(
                () -> adView.loadAd(adRequest),
                200
        );

    }

}
