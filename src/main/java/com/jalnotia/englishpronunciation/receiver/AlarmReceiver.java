/*
 * Loads the favourite list, picks one entry at random and posts it with AlarmLearnDailyReceiver's
 * builder, so the reminder sound setting and the channels are shared. The chosen index travels to
 * MainActivity as EXTRA_PHRASE_ENTRY_POS.
 */
package com.jalnotia.englishpronunciation.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.jalnotia.englishpronunciation.MainActivity;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import java.util.ArrayList;

import mivavo.lib.common.UtilRandom;

/**
 * Favourite-word alarm (Util.setAlarmLearnWordFav): posts one random favourite word with its
 * pronunciation and translation, sounding as the reminder sound setting says; a tap opens the
 * favourites at that word. With no favourite nothing is posted.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final int NOTIFICATION_ID_REMIND_WORD = 1002;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same list and order (star ASC) as FavoriteFragment shows, so the index is its position.
        ArrayList<VocabularyEntry> list = new BookMarkDB(context).getAllRemindEntry(true);
        if (list == null || list.size() == 0) {
            return;
        }
        // 0 and size - 1 are passed as the bounds; with a single favourite, pos is 0.
        int pos = UtilRandom.random(0, list.size() - 1);
        VocabularyEntry entry = list.get(pos);

        StringBuilder text = new StringBuilder();
        // Pronunciation and translation are joined by two spaces only when both are present: "a"
        // and "b" give "a  b", while "b" alone gives "b".
        if (entry.getPinyin() != null && !entry.getPinyin().equals("")) {
            text.append(entry.getPinyin());
        }
        if (entry.getTranslate() != null && !entry.getTranslate().equals("")) {
            if (text.length() > 0) text.append("  ");
            text.append(entry.getTranslate());
        }

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, pos);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 1002 keeps this intent apart from the daily reminder's; FLAG_UPDATE_CURRENT
        // puts the new position in place of the one in an earlier, unopened reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_REMIND_WORD,
                open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = AlarmLearnDailyReceiver.createBuilder(context)
                .setContentTitle(entry.getTitle())
                .setContentText(text.toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text.toString()))
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, a new word replaces the previous word notification instead of adding
        // another.
        manager.notify(NOTIFICATION_ID_REMIND_WORD, builder.build());
    }
}
