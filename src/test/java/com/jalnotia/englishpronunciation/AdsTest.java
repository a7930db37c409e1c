/*
 * Tests which ad requests the app makes under different conditions by reading NoFill.requested,
 * the record of ad kinds asked for, which AppTestCase clears before each test. No request is ever
 * filled, so each test also checks that no ad row, ad line or banner view appears. The tests drive
 * the real activities and advance the main looper's clock so that delayed loads and ad calls run.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.NoFill;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AdsTest extends AppTestCase {

    private PronunciationActivity openCategory() {
        // Opens the first category LearnEnglishDB lists for "s", then runs 500 ms of posted work
        // so the screen's ad calls happen.
        Intent intent = new Intent(app, PronunciationActivity.class).putExtra(DefMessage.EXTRA_CATEGORY_ENTRY,
                new LearnEnglishDB(app).getListCategory("s").get(0));
        PronunciationActivity screen = Robolectric.buildActivity(PronunciationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    /** The category list of a main screen, once loaded and its ad requests answered. */
    private static View categoryList(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("fragment");
        ListView list = fragment.getView().findViewById(R.id.listcategory);
        // The adapter is set only after the list loads, so the test waits for it before giving the
        // ad requests half a second.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return fragment.getView();
    }

    @Test
    public void nonProOnlineStartRequestsEveryKindOfAdAndNoFillLeavesNoAdShown() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen moves on by starting an activity, and its intent is used to launch
        // MainActivity as the app would.
        Intent next = nextStarted(splash);
        assertTrue(NoFill.requested.contains("appopen"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View fragment = categoryList(main);
        assertTrue(NoFill.requested.contains("native"));
        ListView list = fragment.findViewById(R.id.listcategory);
        assertEquals("the two short-vowel categories and no ad row", 2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertNotEquals(2, ((CategoryEntry) list.getAdapter().getItem(i)).getType());
        }
        assertEquals(View.GONE, fragment.findViewById(R.id.ad_line).getVisibility());
        // Both the fragment's ad line and the activity's ad line stay hidden when there is no
        // fill.
        assertEquals(View.GONE, main.findViewById(R.id.ad_line).getVisibility());

        // A category screen asks for a banner every time and for an interstitial in 9 draws of 10.
        PronunciationActivity screen = null;
        // The interstitial is random, so the category is reopened up to 30 times until one is
        // requested; at 9 in 10 per opening, the chance of 30 misses is 10^-30.
        for (int i = 0; i < 30 && !NoFill.requested.contains("interstitial"); i++) {
            // Cleared each round so that the banner check proves this opening asked again.
            NoFill.requested.clear();
            screen = openCategory();
            assertTrue(NoFill.requested.contains("banner"));
        }
        assertTrue(NoFill.requested.contains("interstitial"));
        // screen is the last opening, the one that asked for an interstitial.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_line).getVisibility());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ad_view_container)).getChildCount());
    }

    @Test
    public void offlineNoBannerIsRequested() {
        // Unlike the first test, no splash screen runs here, so the content database is put in
        // place directly.
        installDatabase();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app's connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
        openCategory();
        assertFalse(NoFill.requested.contains("banner"));
    }

    @Test
    public void inLandscapeATabletsCategoryListGetsABannerInsteadOfNativeRowsAndAPhoneNoAd() {
        installDatabase();
        // Qualifiers apply to activities built afterwards; xlarge-land makes the next main screen
        // a large screen in landscape.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        categoryList(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(NoFill.requested.contains("banner"));
        assertFalse(NoFill.requested.contains("native"));

        NoFill.requested.clear();
        RuntimeEnvironment.setQualifiers("normal-land");
        categoryList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A phone-sized screen in landscape makes no ad request of any kind, so the record stays
        // empty.
        assertEquals("[]", NoFill.requested.toString());
    }
}
