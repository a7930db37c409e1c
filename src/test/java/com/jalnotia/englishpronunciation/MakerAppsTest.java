/*
 * Robolectric tests of the maker's app list and of what happens when the main screen closes.
 * startMainOnline keeps a ContentServer running while MainActivity starts, so the list of other
 * apps downloads into the static DefJalnotiaApp.appList, which later starts and the exit flow then
 * read. leaveMain finishes a fresh MainActivity and returns the Intent it started, so each test
 * reads the exit flow through that Intent. The promotion and rating steps depend on what earlier
 * calls in the same test left behind, so the order of calls matters.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.controler.ReferenceControl;
import stubs.server.ContentServer;

public class MakerAppsTest extends AppTestCase {
    /**
     * Package names expected in the downloaded list, in this order; the promotion test installs
     * SPEAKING so that only the other two are left to promote.
     */
    private static final String SPEAKING = "com.jalnotia.englishspeaking";
    private static final String DICTIONARY = "com.jalnotia.englishdictionary";
    private static final String PLAY = "com.jalnotia.learnandplayenglish";

    /** Starts MainActivity and waits for its onStart to fill the app list. */
    private MainActivity startMain() {
        // setup() drives create, start and resume, but the list is filled later, so idleUntil
        // polls until appList is non-null and the assert fails if it never appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(idleUntil(() -> DefJalnotiaApp.appList != null));
        return main;
    }

    /**
     * Reads each entry's package in list order; it throws NullPointerException while appList is
     * still null, so it is called only after startMain.
     */
    private static ArrayList<String> packages() {
        ArrayList<String> packages = new ArrayList<>();
        for (AppEntry entry : DefJalnotiaApp.appList) {
            packages.add(entry.getStrpackage());
        }
        return packages;
    }

    /** Downloads the list through a start with the content stand-in running. */
    private MainActivity startMainOnline() throws Exception {
        // The server is stopped in finally even when the start fails, so later starts in the same
        // test see no server; by then the downloaded list is already in appList.
        ContentServer server = startContentServer();
        try {
            return startMain();
        } finally {
            server.stop();
        }
    }

    /** Leaves a new main screen; what it opens on the way out (null when nothing). */
    private Intent leaveMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing first ensures the returned Intent came from finish and not from the launch;
        // getNextStartedActivity gives null when nothing was started.
        shadowOf(main).clearNextStartedActivities();
        main.finish();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    /** The activity a menu item's Timer starts, found without running the main looper's clock. */
    static Intent startedByMenu(Activity activity, int menuItem) throws InterruptedException {
        // Polls every 20 ms for up to 250 tries, about five seconds of wall time, because the
        // menu's Timer fires on its own thread; returns null if nothing starts in that time.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(menuItem).performClick();
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void startDownloadsTheListTheMenuListsItAndWithTheServerDownItComesFromDisk() throws Exception {
        installDatabase();
        MainActivity main = startMainOnline();
        assertEquals(Arrays.asList(SPEAKING, DICTIONARY, PLAY), packages());

        Intent screen = startedByMenu(main, R.id.menu_app_jalnotia);
        assertEquals(JalnotiaAppActivity.class.getName(), screen.getComponent().getClassName());
        JalnotiaAppActivity apps = Robolectric.buildActivity(JalnotiaAppActivity.class, screen).setup().get();
        ListView list = apps.findViewById(R.id.jalnotia_app_list);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is DICTIONARY, the second entry downloaded, so its row shows that app's name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("English Dictionary", ((TextView) row.findViewById(R.id.item_jalnotia_app_name)).getText());

        // Nulling the static list forces the next start to load it again; with no server running,
        // the same three packages must come from what the online start kept on disk.
        DefJalnotiaApp.appList = null;
        startMain();
        assertEquals(Arrays.asList(SPEAKING, DICTIONARY, PLAY), packages());
    }

    @Test
    public void leavingPromotesEachAppNotInstalledOnceThenAsksForRatingUntilRated() throws Exception {
        installDatabase();
        // SPEAKING is registered with the shadow package manager, so promotion skips it and begins
        // with DICTIONARY.
        PackageInfo installed = new PackageInfo();
        installed.packageName = SPEAKING;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = SPEAKING;
        shadowOf(app.getPackageManager()).installPackage(installed);
        startMainOnline();

        Intent promo = leaveMain();
        assertEquals(AdmodJalnotiaAppActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(DICTIONARY, ((AppEntry) promo.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        assertEquals("not shown yet, so still not promoted", DICTIONARY,
                ((AppEntry) leaveMain().getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        // Building the promo screen counts DICTIONARY as shown; only after that does the next
        // leave move on to PLAY.
        Robolectric.buildActivity(AdmodJalnotiaAppActivity.class, promo).setup();

        promo = leaveMain();
        assertEquals(PLAY, ((AppEntry) promo.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        Robolectric.buildActivity(AdmodJalnotiaAppActivity.class, promo).setup();

        // Once every uninstalled app has been shown, leaving asks for a rating instead.
        Intent rating = leaveMain();
        assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
        RatingJalnotiaAppActivity later = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        // Later does not count as rated, so the next leave asks again.
        later.findViewById(R.id.rating_jalnotia_app_later).performClick();
        rating = leaveMain();
        assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
        RatingJalnotiaAppActivity rate = Robolectric.buildActivity(RatingJalnotiaAppActivity.class, rating).setup().get();
        // Rate records the rating in ReferenceControl, and after that leaving starts nothing.
        rate.findViewById(R.id.rating_jalnotia_app_rate).performClick();
        assertTrue(ReferenceControl.isRatedApp(app));
        assertNull(leaveMain());
    }

    @Test
    public void offlineOrProLeavingJustCloses() throws Exception {
        installDatabase();
        startMainOnline();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, leaving starts nothing even though no promotion has been shown;
        // the saved NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(leaveMain());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The purchase is set to succeed, and the pro flag is set later, so idleUntil waits for it
        // before the final leave.
        BillingClient.setTestPurchaseResult(true);
        RemoveAdsActivity offer = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        offer.findViewById(R.id.remove_ads_buy).performClick();
        assertTrue(idleUntil(() -> ReferenceControl.isProActive(app)));
        assertNull(leaveMain());
    }
}
