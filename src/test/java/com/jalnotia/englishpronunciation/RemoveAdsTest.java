/*
 * Tests for the remove-ads offer and purchase. buyFromTheMenu opens the offer from the main menu
 * and taps buy, and it assumes the database is installed first. openedOnItsOwn reports what a
 * start opens with no user input within 1.6 s. BillingClient.setTestPurchaseResult(true) makes the
 * purchase succeed, and NoFill.requested collects ad requests, so an empty list ("[]") shows that
 * none were made. A successful purchase makes the user pro, which hides the menu item and stops
 * ads, the offer and prompts on later screens.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.NoFill;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mivavo.lib.controler.ReferenceControl;

public class RemoveAdsTest extends AppTestCase {

    /** Opens the offer from the menu of a new main screen and taps buy. */
    private RemoveAdsActivity buyFromTheMenu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The remove-ads item shows only while the user is not pro; the tests rely on it being
        // visible before a purchase.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_remove_ads).getVisibility());
        // Found before the main looper's clock moves, so it is the menu's start and not the
        // offer a normal start may post 1500 ms after onCreate.
        Intent offer = MakerAppsTest.startedByMenu(main, R.id.menu_remove_ads);
        assertEquals(RemoveAdsActivity.class.getName(), offer.getComponent().getClassName());
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class, offer).setup().get();
        // Runs work the offer screen posted during setup before buy is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.remove_ads_buy).performClick();
        // Lets the purchase result and its toast arrive before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void buyAnswersNotPurchasedAndNothingChanges() throws Exception {
        installDatabase();
        RemoveAdsActivity screen = buyFromTheMenu();
        // With no test purchase result set, buying reports "not completed", and both the pro state
        // and the offer screen stay as they were.
        assertEquals(app.getString(R.string.remove_ads_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(ReferenceControl.isProActive(app));
        assertFalse(screen.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_remove_ads).getVisibility());
    }

    /** What a start opens on its own in its first 1.6 s. */
    private Intent openedOnItsOwn(Intent start) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // 1600 ms covers the 1500 ms delay after onCreate at which the offer is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Returns null when the start opened nothing on its own.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void someNormalStartsOpenTheOfferOnTheirOwnAndAReminderStartNever() {
        installDatabase();
        // A normal start draws the offer in 2 of 10 starts.
        Intent offer = null;
        // At 2 in 10 per start, the chance that none of 100 starts offers it is 0.8^100.
        for (int i = 0; i < 100 && offer == null; i++) {
            offer = openedOnItsOwn(new Intent(app, MainActivity.class));
        }
        assertNotNull("no normal start offered it", offer);
        assertEquals(RemoveAdsActivity.class.getName(), offer.getComponent().getClassName());
        // A position extra marks a start from a reminder, which must never open the offer; 30
        // tries are made.
        Intent reminder = new Intent(app, MainActivity.class).putExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, 0);
        for (int i = 0; i < 30; i++) {
            assertNull(openedOnItsOwn(reminder));
        }
    }

    @Test
    public void aPaidPurchaseMakesTheUserProAndNoAdOrPromoIsRequestedAfter() throws Exception {
        installDatabase();
        // Set before buying so that the purchase completes as paid.
        BillingClient.setTestPurchaseResult(true);
        RemoveAdsActivity screen = buyFromTheMenu();
        assertTrue(ReferenceControl.isProActive(app));
        assertEquals(app.getString(R.string.remove_ads_purchase_done), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Cleared so that only requests made after the purchase are counted.
        NoFill.requested.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent start = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The splash asks for no app-open ad once the user is pro.
        assertEquals("no app-open ad for a pro start", "[]", NoFill.requested.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.menu_remove_ads).getVisibility());
        ListView categories = main.findViewById(R.id.listcategory);
        assertTrue(idleUntil(() -> categories.getAdapter() != null));
        Intent intent = new Intent(app, PronunciationActivity.class).putExtra(DefMessage.EXTRA_CATEGORY_ENTRY,
                new LearnEnglishDB(app).getListCategory("s").get(0));
        PronunciationActivity category = Robolectric.buildActivity(PronunciationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Cleared before finishing so that only an activity started by finishing these screens
        // would show up.
        shadowOf(main).clearNextStartedActivities();
        category.finish();
        main.finish();
        assertNull("no promo or rating prompt", shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // 2 s of looper time after finishing still produces no ad request.
        assertEquals("[]", NoFill.requested.toString());
    }
}
