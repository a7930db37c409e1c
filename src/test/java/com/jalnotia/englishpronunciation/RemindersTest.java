/*
 * Tests for the two repeating alarms that a main-screen start schedules, for the notifications
 * those alarms post, and for the notification-permission prompt. alarmFor picks an alarm by the
 * receiver class its PendingIntent targets. ring fires that alarm, drains the main looper and
 * returns every notification posted so far. For that reason, notifications are cancelled between
 * rings so that each count covers only the new ones. favourite stores a word as a reminded
 * bookmark with a star value, which decides where it sits in the favourites list.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.fragment.FavoriteFragment;
import com.jalnotia.englishpronunciation.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.englishpronunciation.receiver.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mivavo.lib.controler.ReferenceControl;

public class RemindersTest extends AppTestCase {
    /**
     * Taken from the test application; its shadow records every alarm set during the test.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The first alarm whose saved intent targets the receiver's class wins; if none
            // matches, the test fails with the receiver's name.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** Rings the alarm as AlarmManager would and returns what is posted then. */
    private List<Notification> ring(ScheduledAlarm alarm) throws Exception {
        // Sends the broadcast as the alarm would; idling then runs the receiver's work, which is
        // posted to the main looper.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds everything posted and not cancelled, not just the newest notification.
        return shadowOf(notifications).getAllNotifications();
    }

    private void favourite(VocabularyEntry word, int star) {
        word.setRemind(true);
        word.setStar(star);
        new BookMarkDB(app).addBookmarkEntry(word);
    }

    @Test
    public void startSchedulesBothAlarmsAndTheWordReminderOpensFavouritesAtItsWord() throws Exception {
        installDatabase();
        // Three half-hour steps, so the word alarm should repeat every 3 × 30 × 60 × 1000 =
        // 5,400,000 ms.
        ReferenceControl.setIntervalHaftHourReminder(app, 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm daily = alarmFor(AlarmLearnDailyReceiver.class);
        ScheduledAlarm word = alarmFor(AlarmReceiver.class);
        // 24 × 3600 × 1000 = 86,400,000 ms, which is one day.
        assertEquals(24L * 3600 * 1000, daily.getIntervalMs());
        assertEquals(3L * 30 * 60 * 1000, word.getIntervalMs());

        // No word is bookmarked yet, so the word alarm posts nothing.
        assertTrue("no favourite, no reminder", ring(word).isEmpty());

        List<Notification> posted = ring(daily);
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notify_learn_daily),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // Cleared so that the next ring's list holds only the word reminder.
        notifications.cancelAll();

        VocabularyEntry ship = words(1).get(1);
        VocabularyEntry cat = words(2).get(0);
        // Star 4 for ship and star 1 for cat sets their order in the favourites list.
        favourite(ship, 4);
        favourite(cat, 1);
        posted = ring(word);
        assertEquals(1, posted.size());
        String title = posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // Either favourite may be drawn, so the test accepts both titles and follows whichever
        // came out.
        assertTrue(title, title.equals("ship") || title.equals("cat"));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Favourites are listed lowest star first: cat, then ship.
        int pos = open.getIntExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, -1);
        // The expected position follows from the title: cat → 0, ship → 1.
        assertEquals(title.equals("cat") ? 0 : 1, pos);

        // Building the main screen from the notification's own intent shows how a reminder start
        // opens favourites.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(shown instanceof FavoriteFragment);
        ListView list = shown.getView().findViewById(R.id.list_fav);
        // The adapter is set later by posted work, so the test waits for it before reading rows.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The row at the passed position must be the reminded word's id.
        assertEquals(title.equals("cat") ? cat.getId() : ship.getId(), list.getAdapter().getItem(pos));
    }

    @Test
    public void askNotifyPromptShowsWithoutThePermissionAndOkOpensTheAppNotificationSettings() {
        installDatabase();
        // With the permission granted, no dialog may appear even after 2 s.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A normal start opens the remove-ads offer instead in 2 draws of 10: start until it asks.
        MainActivity main = null;
        Dialog ask = null;
        // Each start asks unless it draws the offer, so with the stated 2-in-10 chance, 40 starts
        // all failing has a probability of 0.2^40.
        for (int i = 0; i < 40 && ask == null; i++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 1600 ms goes past the 1500 ms after onCreate at which a start posts what it opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            ask = ShadowDialog.getLatestDialog();
        }
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        // Cleared so that the next started activity can only be the one caused by OK.
        shadowOf(main).clearNextStartedActivities();
        ask.findViewById(R.id.btn_ok).performClick();
        assertFalse(ask.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
