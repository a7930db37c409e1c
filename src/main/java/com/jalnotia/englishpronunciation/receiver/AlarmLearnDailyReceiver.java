/*
 * onReceive builds a notification that opens SplashActivity in a fresh task and posts it under a
 * fixed id, so a new day's reminder replaces an unread one. createBuilder is shared with
 * AlarmReceiver. It makes sure the three reminder channels exist, then picks the channel, and the
 * sound, vibration and priority used before API 26, from the stored reminder sound setting.
 * createChannels does nothing below API 26, where channels do not exist.
 */
package com.jalnotia.englishpronunciation.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.SplashActivity;

import mivavo.lib.controler.ReferenceControl;

/**
 * Daily alarm (Util.setAlarmLearndaily): posts a notification inviting the user to come and
 * learn; a tap opens the app.
 */
public class AlarmLearnDailyReceiver extends BroadcastReceiver {
    /**
     * Also the request code of the open intent; AlarmReceiver uses 1002 for both, so the two
     * notifications and their intents stay apart.
     */
    static final int NOTIFICATION_ID_LEARN_DAILY = 1001;

    /**
     * One channel per reminder sound choice (index of R.array.sound_remind), since a channel's
     * sound cannot change once created on API 26+.
     */
    static final String CHANNEL_SOUND = "remind_sound";
    static final String CHANNEL_VIBRATE = "remind_vibrate";
    static final String CHANNEL_SILENT = "remind_silent";

    /**
     * Android's pattern format: wait 0 ms, vibrate 300, pause 200, vibrate 300; used by the
     * vibrate channel and by the vibrate builder before API 26.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{0, 300, 200, 300};

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK starts the app from the splash with the task's older screens
        // removed.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT lets a later alarm reuse the same pending intent; FLAG_IMMUTABLE is
        // required when targeting API 31 and up.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_LEARN_DAILY,
                open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String text = context.getString(R.string.notify_learn_daily);
        // BigTextStyle lets a long message show in full when the notification is expanded.
        NotificationCompat.Builder builder = createBuilder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID_LEARN_DAILY, builder.build());
    }

    /**
     * A builder on the channel of the stored reminder sound (0 sound, 1 vibrate only, 2 silent),
     * the channels created first; below API 26 the builder itself carries the sound or vibration.
     */
    static NotificationCompat.Builder createBuilder(Context context) {
        createChannels(context);
        int sound = ReferenceControl.getSoundRemind(context);
        String channelId;
        // Any stored value other than 1 or 2 uses the sound channel.
        if (sound == 1) {
            channelId = CHANNEL_VIBRATE;
        } else if (sound == 2) {
            channelId = CHANNEL_SILENT;
        } else {
            channelId = CHANNEL_SOUND;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_star_on)
                .setAutoCancel(true);
        // These builder settings take effect only below API 26; on newer systems the channel's
        // sound, vibration and importance decide.
        if (sound == 1) {
            builder.setVibrate(VIBRATE_PATTERN);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else if (sound == 2) {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        } else {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        return builder;
    }

    private static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel soundChannel = new NotificationChannel(CHANNEL_SOUND,
                context.getString(R.string.notify_channel_sound), NotificationManager.IMPORTANCE_DEFAULT);
        // The sound channel plays the system default notification sound, with notification usage.
        soundChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
        // Creating a channel that already exists does not recreate it, so this can run before
        // every notification.
        manager.createNotificationChannel(soundChannel);

        NotificationChannel vibrateChannel = new NotificationChannel(CHANNEL_VIBRATE,
                context.getString(R.string.notify_channel_vibrate), NotificationManager.IMPORTANCE_DEFAULT);
        // The vibrate and silent channels get no sound; only the vibrate channel vibrates, with
        // the same pattern the builder uses before API 26.
        vibrateChannel.setSound(null, null);
        vibrateChannel.enableVibration(true);
        vibrateChannel.setVibrationPattern(VIBRATE_PATTERN);
        manager.createNotificationChannel(vibrateChannel);

        NotificationChannel silentChannel = new NotificationChannel(CHANNEL_SILENT,
                context.getString(R.string.notify_channel_silent), NotificationManager.IMPORTANCE_LOW);
        silentChannel.setSound(null, null);
        silentChannel.enableVibration(false);
        manager.createNotificationChannel(silentChannel);
    }
}
