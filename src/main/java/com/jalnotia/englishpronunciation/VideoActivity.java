/*
 * Plays one YouTube video whose id and description arrive as intent extras, and shows the
 * description as touch-to-translate text. Two radio buttons store a word-or-sentence translation
 * preference through ReferenceControl, and updateRadioTrans redraws both buttons from that stored
 * value. initFullAds may start an asynchronous interstitial load into the interstitial field.
 * finish later reads that field in displayInterstitial and shows the ad if one loaded; otherwise
 * it may open an app promotion or a rating screen.
 */
package com.jalnotia.englishpronunciation;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishpronunciation.common.Util;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.controler.ReferenceControl;

public class VideoActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the intent extra; getStringExtra yields null when the extra is
     * absent, and that null then reaches loadVideo.
     */
    private String videoId = "";

    TextView tvDescription;
    RadioButton radioTransWord;
    RadioButton radioTransSentence;

    /** The interstitial ad. */
    private InterstitialAd interstitial;

    String description = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_video);

        tvDescription = findViewById(R.id.tv_description);
        radioTransWord = findViewById(R.id.radio_trans_word);
        radioTransSentence = findViewById(R.id.radio_trans_sentence);

        videoId = getIntent().getStringExtra(DefMessage.EXTRA_VIDEO_ID);
        description =  getIntent().getStringExtra(DefMessage.EXTRA_VIDEO_DESCRIPTION);
        tvDescription.setText(description);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registering the view as a lifecycle observer lets the player receive the activity's
        // lifecycle events without manual forwarding.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Runs only once the player reports ready, so the id read in onCreate is already
                // set; the second argument starts playback at 0 seconds.
                youTubePlayer.loadVideo(videoId, 0);
            }
        });


        radioTransWord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The preference is written first and the buttons are then redrawn from storage,
                // so the UI always reflects what was saved.
                ReferenceControl.setTranslateSentence(VideoActivity.this, false);
                updateRadioTrans();
            }
        });

        radioTransSentence.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReferenceControl.setTranslateSentence(VideoActivity.this, true);
                updateRadioTrans();
            }
        });

        Util.touchTranslate(this, tvDescription, tvDescription.getText().toString());
        // Initial sync, so the buttons match the stored preference before any click.
        updateRadioTrans();
        initFullAds();
    }

    private void updateRadioTrans(){
        if (ReferenceControl.isTranslateSentence(this)){
            radioTransSentence.setChecked(true);
            radioTransWord.setChecked(false);
        }else{
            radioTransSentence.setChecked(false);
            radioTransWord.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends in finish(), which shows the ad or promotion.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The activity is finished before the ad or promotion is launched from it, so that screen
        // opens on top as this one closes.
        super.finish();
        displayInterstitial();
    }

    /**
     * Initializes the Admob Full ads.
     */
    private void initFullAds(){
        // Pro users never load an interstitial, so the field stays null.
        if(ReferenceControl.isProActive(this)){
            return;
        }
        // A draw below 1 (for example 0) skips loading; the field then stays null and finish falls
        // back to the promotion path.
        if(UtilRandom.random(0, 9) < 1){
            return;
        }
        // Create the InterstitialAd and set it up.

        Bundle extras = new Bundle();
        // When the consent manager reports that ads cannot be requested, the AdMob extras carry
        // "npa" = "1" to ask for non-personalized ads.
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        InterstitialAd.load(this,getString(R.string.admob_id_interstitial), adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitial) {
                    // Loading is asynchronous; if finish runs before this callback,
                    // displayInterstitial still sees null.
                    VideoActivity.this.interstitial = interstitial;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    VideoActivity.this.interstitial = null;
                }
            });
    }

    /**
     * Displays the full ads.
     */
    public void displayInterstitial() {
        try {
            if (interstitial != null) {
                interstitial.show(this);
            } else {
                // Without a loaded ad, pro users and any draw above 1 (for example 2) exit here;
                // only draws of 0 or 1 reach the promotion.
                if(ReferenceControl.isProActive(this) || UtilRandom.random(0, 9) > 1){
                    return;
                }
                AppEntry appEntry = getAppEntryAdmod();
                if(appEntry != null){
                    Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                    intent.putExtra("EXTRA_APP_ENTRY", appEntry);
                    startActivity(intent);

                }else{
                    // The rating screen is only the fallback when no app qualifies for promotion,
                    // and it is skipped once the app is marked rated.
                    if(!ReferenceControl.isRatedApp(this)){
                        Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Returns the first promoted app that is not installed and not yet shown.
     */
    private AppEntry getAppEntryAdmod() {
        if(DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty()){
            return null;
        }

        // Entries are checked in list order, and the first one that passes both tests wins.
        for (AppEntry entry: DefJalnotiaApp.appList){
            if(!UtilFunction.isAppInstall(this, entry.getStrpackage())){
                int number = ReferenceControl.getIntValue(this, entry.getStrpackage());
                // The stored integer is keyed by package name; a value of 0 or less counts as not
                // yet shown.
                if(number < 1){
                    return entry;
                }
            }
        }
        return null;
    }
}
