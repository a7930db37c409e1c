/*
 * Tests the settings screen of MainActivity, opened through the side menu, against values stored
 * with ReferenceControl and UtilLanguage. A choice is made by clicking a row, which shows an
 * AlertDialog, and then clicking one of its items. The tests then check both the stored value and
 * the text the row shows. Choosing a language must recreate the activity in that language. The
 * notification row is visible only while the notification permission is missing.
 */
package com.jalnotia.englishpronunciation.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.AppTestCase;
import com.jalnotia.englishpronunciation.MainActivity;
import com.jalnotia.englishpronunciation.MainActivityTest;
import com.jalnotia.englishpronunciation.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

public class SettingFragmentTest extends AppTestCase {
    @Before
    public void setUp() {
        installDatabase();
    }

    /** Opens settings from the side menu, as the user does. */
    private ActivityController<MainActivity> openFromMenu() {
        ActivityController<MainActivity> main = MainActivityTest.launch(null);
        main.get().findViewById(R.id.ic_menu).performClick();
        main.get().findViewById(R.id.menu_setting).performClick();
        assertTrue(idleUntil(() -> main.get().findViewById(R.id.ln_sound_remind) != null));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the row's choice dialog and picks the item, as a tap on it does. */
    private static void choose(MainActivity main, int row, int item) {
        main.findViewById(row).performClick();
        // getLatestAlertDialog returns the last dialog Robolectric saw, so this relies on the row
        // click showing its dialog at once. Clicking an item must also dismiss it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(item);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsTheStoredSettingsAndStoresAndShowsANewSoundAndInterval() {
        // Values are stored before the screen opens so the rows must show them. Sound 2 reads
        // "Silent", and an interval of 4 half hours reads "2 hours".
        ReferenceControl.setSoundRemind(app, 2);
        ReferenceControl.setIntervalHaftHourReminder(app, 4);
        MainActivity main = openFromMenu().get();
        assertTrue(text(main, R.id.tv_title).startsWith(main.getString(R.string.menu_setting)));
        assertEquals("English", text(main, R.id.tv_language));
        assertEquals("Silent", text(main, R.id.tv_sound_remind));
        assertEquals("2 hours", text(main, R.id.tv_interval_remind));

        // For sound, the item index is the stored value: item 1 stores 1, "Vibrate only". The
        // interval list is offset by one, so item 0 stores 1, that is 30 minutes.
        choose(main, R.id.ln_sound_remind, 1);
        assertEquals(1, ReferenceControl.getSoundRemind(app));
        assertEquals("Vibrate only", text(main, R.id.tv_sound_remind));
        choose(main, R.id.ln_interval_remind, 0);
        assertEquals(1, ReferenceControl.getIntervalHaftHourReminder(app));
        assertEquals("30 minutes", text(main, R.id.tv_interval_remind));
    }

    @Test
    public void choosingALanguageStoresItAndTheAppComesBackInIt() {
        ActivityController<MainActivity> controller = openFromMenu();
        MainActivity before = controller.get();
        choose(before, R.id.ln_choose_language, 1);
        assertEquals("vi", UtilLanguage.getLanguageCode(app));
        // The language change recreates MainActivity, so the controller's activity becomes a new
        // instance whose category titles are in Vietnamese.
        assertTrue(idleUntil(() -> controller.get() != before));
        assertTrue(idleUntil(() -> MainActivityTest.rowTitles(controller.get())
                .equals(List.of("Âm i ngắn /ɪ/", "Âm a bẹt /æ/"))));
    }

    @Test
    public void withoutNotificationPermissionTheNotifyRowOpensTheAppsNotificationSettings() {
        ActivityController<MainActivity> controller = openFromMenu();
        MainActivity main = controller.get();
        View notify = main.findViewById(R.id.ln_enable_notify);
        assertEquals(View.VISIBLE, notify.getVisibility());
        notify.performClick();
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Only a pause and resume follow the grant, so the row's visibility must be rechecked on
        // resume.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertEquals(View.GONE, notify.getVisibility());
    }
}
