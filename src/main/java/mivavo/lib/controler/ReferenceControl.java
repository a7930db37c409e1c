/*
 * Reads and writes the app's persisted flags and small numbers in one private SharedPreferences
 * file. It holds the purchase flag, the rating flag, a speaker-failure flag, the translation mode,
 * the reminder sound and interval, and counts under caller-chosen keys. Every getter reads from
 * the preferences afresh, and every setter writes through apply, which queues the disk write; a
 * read in the same process right after a write already sees the new value.
 */
package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotia.englishpronunciation.R;

/**
 * The app's stored settings and flags (SharedPreferences "mivavo_reference").
 */
public class ReferenceControl {
    private static final String PREF_NAME = "mivavo_reference";
    private static final String KEY_PRO_ACTIVE = "pro_active";
    private static final String KEY_RATED_APP = "rated_app";
    private static final String KEY_SPEAKER_ERROR = "speaker_error";
    private static final String KEY_TRANSLATE_SENTENCE = "translate_sentence";
    private static final String KEY_SOUND_REMIND = "sound_remind";
    /**
     * The stored key name keeps its spelling, since renaming it would lose values already saved on
     * devices.
     */
    private static final String KEY_INTERVAL_REMIND = "interval_haft_hour_reminder";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isProActive(Context context) {
        return prefs(context).getBoolean(KEY_PRO_ACTIVE, false);
    }

    /**
     * Only a confirmed purchase sets this.
     */
    public static void setProActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_PRO_ACTIVE, active).apply();
    }

    public static boolean isRatedApp(Context context) {
        return prefs(context).getBoolean(KEY_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
    }

    /**
     * A stored count by key (such as an app's package); 0 when none is stored.
     */
    public static int getIntValue(Context context, String key) {
        // Caller keys share the file with the named keys above; a key equal to one of the boolean
        // keys would make getInt throw ClassCastException.
        return prefs(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean isSpeakerError(Context context) {
        return prefs(context).getBoolean(KEY_SPEAKER_ERROR, false);
    }

    public static void setSpeakerError(Context context, boolean error) {
        prefs(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
    }

    public static boolean isTranslateSentence(Context context) {
        return prefs(context).getBoolean(KEY_TRANSLATE_SENTENCE, false);
    }

    public static void setTranslateSentence(Context context, boolean sentence) {
        prefs(context).edit().putBoolean(KEY_TRANSLATE_SENTENCE, sentence).apply();
    }

    /**
     * 0-based index into R.array.sound_remind; 0 by default.
     */
    public static int getSoundRemind(Context context) {
        return prefs(context).getInt(KEY_SOUND_REMIND, 0);
    }

    public static void setSoundRemind(Context context, int index) {
        prefs(context).edit().putInt(KEY_SOUND_REMIND, index).apply();
    }

    /**
     * The reminder interval in half-hours, 1-based: 1 by default, at most the length of
     * R.array.interval_remind.
     */
    public static int getIntervalHaftHourReminder(Context context) {
        // An out-of-range stored value is clamped rather than rejected: with a 4-item
        // R.array.interval_remind, a stored 7 reads as 4 and a stored 0 or negative reads as 1.
        int value = prefs(context).getInt(KEY_INTERVAL_REMIND, 1);
        int max = context.getResources().getStringArray(R.array.interval_remind).length;
        if (value > max) {
            value = max;
        }
        // Checked after the upper clamp, so an empty array still yields 1, not 0.
        if (value < 1) {
            value = 1;
        }
        return value;
    }

    public static void setIntervalHaftHourReminder(Context context, int value) {
        // The value is stored unchecked, because the getter clamps it on read.
        prefs(context).edit().putInt(KEY_INTERVAL_REMIND, value).apply();
    }
}
