/*
 * End-to-end tests of the main screen. They cover the category list with its bookmark stars and
 * progress, the side menu's open and close paths including Back, switching category groups from
 * the menu, and the menu items that open other apps, store pages, mail and share. Each test starts
 * with the content database installed and the notification permission granted. It launches through
 * launch, so the start-up post has run, and waits with idleUntil for rows and dialogs that appear
 * after asynchronous work. The static helpers that read row titles and stars can be reused by
 * other tests.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.NoFill;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

public class MainActivityTest extends AppTestCase {
    @Before
    public void setUp() {
        installDatabase();
        // Granted before launch so that each test starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches the main screen, past the 1.5 s start-up post that may open remove-ads at random. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // 1600 ms of looper time runs past the 1.5 s post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Drains every activity start queued so far, such as the remove-ads screen, so that a
        // test's nextStarted sees only the starts that test causes.
        while (shadowOf(main.get()).getNextStartedActivity() != null) { }
        return main;
    }

    public static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListView list = main.findViewById(R.id.listcategory);
        // Reads the child views on screen rather than the adapter, so only rows laid out count; a
        // missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The row's stars, "*" on and "-" off, from left to right. */
    public static String stars(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5}) {
            // getCreatedFromResId tells which resource the drawable was built from; any image
            // other than the two star drawables shows as "?".
            int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.ic_star_on ? "*" : res == R.drawable.ic_star_off ? "-" : "?");
        }
        return s.toString();
    }

    private static void clickMenu(MainActivity main, int item) {
        // Opens the side menu before clicking the item, as a user would.
        main.findViewById(R.id.ic_menu).performClick();
        main.findViewById(item).performClick();
    }

    private void install(String pkg) {
        // Registers the package and a launcher activity for it, so both a package lookup and a
        // launcher-intent query find the app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        // The resolve entry is keyed on the exact MAIN plus LAUNCHER intent for that package, so
        // only a query of that form finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    @Test
    public void showsShortVowelCategoriesAndEachRowFollowsItsBookmark() {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.title_short_vowels), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // Rows appear only after loading, so the test polls for the two short-vowel titles in this
        // order.
        assertTrue(idleUntil(() -> rowTitles(main).equals(List.of("Short i /ɪ/", "Short a /æ/"))));
        assertTrue(NoFill.requested.contains("native")); // a native ad was asked for; none loaded, so no ad row
        ListView list = main.findViewById(R.id.listcategory);
        assertEquals("The short vowel /ɪ/ is a quick and relaxed sound. Open your mouth a little and keep your tongue high, as in sit and fish.",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_translate)).getText().toString());
        // With no bookmark, the second row shows all five stars off.
        assertEquals("-----", stars(list.getChildAt(1)));

        CategoryEntry done = new CategoryEntry();
        done.setId(2);
        done.setStar(3);
        done.setPercent(60);
        // Bookmarks category 2 with 3 stars and 60 percent; pausing and resuming makes the screen
        // reload, so the row picks up the change.
        new BookMarkDB(app).addCategoryBookmark(done);
        controller.pause().resume();
        // Category 2 is the second row here, and 3 stars read as "***--".
        assertTrue(idleUntil(() -> stars(list.getChildAt(1)).equals("***--")));
        assertEquals(60, ((ProgressBar) list.getChildAt(1).findViewById(R.id.numberbar)).getProgress());
        // The first row has no bookmark and stays empty, which shows that updates apply per row.
        assertEquals("-----", stars(list.getChildAt(0)));
        assertEquals(0, ((ProgressBar) list.getChildAt(0).findViewById(R.id.numberbar)).getProgress());
    }

    @Test
    public void sideMenuOpensAndClosesFromEachControlAndBackClosesItBeforeLeaving() {
        MainActivity main = launch(null).get();
        View menu = main.findViewById(R.id.menu);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View navigation = null;
        // The Toolbar's navigation button is an ImageButton child, and the last such child found
        // is taken.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.ic_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The state is read straight after the click, because setState changes it at once even
        // though the turn animates.
        assertEquals(MaterialMenuDrawable.IconState.ARROW, ((MaterialMenuDrawable) toolbar.getNavigationIcon()).getIconState());
        main.findViewById(R.id.menu_header).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(MaterialMenuDrawable.IconState.BURGER, ((MaterialMenuDrawable) toolbar.getNavigationIcon()).getIconState());
        // The toolbar's navigation button and the layout's ic_menu are two controls for the same
        // toggle.
        navigation.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        navigation.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        main.findViewById(R.id.ic_menu).performClick();
        // The first Back only closes the open menu and keeps the screen; the second Back leaves.
        main.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void groupItemClosesTheMenuThenShowsThatGroupsCategoriesUnderItsTitle() {
        MainActivity main = launch(null).get();
        assertTrue(idleUntil(() -> rowTitles(main).size() == 2));
        clickMenu(main, R.id.menu_vc);
        // The menu is already closed once the item is chosen, before the new rows load.
        assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());
        // Polls until the list has switched to the voiced-consonant group's two rows.
        assertTrue(idleUntil(() -> rowTitles(main).equals(List.of("Voiced consonant /b/", "Voiced consonant /v/"))));
        assertEquals(main.getString(R.string.title_voiced_consonants), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void quickDictionaryAndClassAppOpenTheInstalledAppElseAnInstallPrompt() {
        MainActivity main = launch(null).get();
        clickMenu(main, R.id.menu_quick_dict);
        // The prompt can appear after a post, so the test waits for it.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.install_english_dictionary_app), ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.tv_ok).performClick();
        // OK sends the user to the store page of the dictionary package and dismisses the prompt.
        assertEquals("market://details?id=com.jalnotia.englishdictionary", nextStarted(main).getDataString());
        assertFalse(prompt.isShowing());

        // Once the dictionary is installed, the same item sends its custom action with no word
        // extra instead of showing the prompt.
        install("com.jalnotia.englishdictionary");
        clickMenu(main, R.id.menu_quick_dict);
        Intent dictionary = nextStarted(main);
        assertEquals("com.jalnotia.englishdictionary.USER_ACTION", dictionary.getAction());
        assertFalse(dictionary.hasExtra("JALNOTIA_WORD"));

        // The dictionary prompt is still the latest dialog, so it is noted first and the wait is
        // for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        clickMenu(main, R.id.menu_english10);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before));
        Dialog classPrompt = ShadowDialog.getLatestDialog();
        assertTrue(classPrompt.isShowing());
        // The message is the class-app string formatted with 10.
        assertEquals(String.format(main.getString(R.string.install_class_english_app), 10),
                ((TextView) classPrompt.findViewById(R.id.tv_message)).getText().toString());
        // Cancel only dismisses the prompt; no activity start is checked here.
        classPrompt.findViewById(R.id.tv_cancel).performClick();
        assertFalse(classPrompt.isShowing());

        install("com.jalnotia.englishspeaking");
        clickMenu(main, R.id.menu_english10);
        // With the package installed, the item launches it by component instead of prompting.
        assertEquals("com.jalnotia.englishspeaking", nextStarted(main).getComponent().getPackageName());
    }

    @Test
    public void channelRatingMailAndShareStartTheirIntents() {
        MainActivity main = launch(null).get();
        clickMenu(main, R.id.menu_channel);
        Intent channel = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        // Only the channel URL prefix is checked; the channel id is not pinned.
        assertTrue(channel.getDataString().startsWith("http://www.youtube.com/channel/"));

        clickMenu(main, R.id.menu_rating);
        // Rating opens the store page of this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(main).getDataString());

        clickMenu(main, R.id.menu_mail);
        // Mail and share start a chooser, so the real intent is the EXTRA_INTENT inside the
        // started one.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.email_deverloper), mail.getDataString());
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        clickMenu(main, R.id.menu_share);
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.app_des), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
