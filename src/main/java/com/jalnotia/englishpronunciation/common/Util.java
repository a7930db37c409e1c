/*
 * Static helpers for the app: locating the on-disk database, a reversible character-shift cipher,
 * scheduling repeating reminder alarms, and picking the word or sentence under a tap so it can be
 * sent to the dictionary screen. touchTranslate ties the text helpers together: it maps a tap to a
 * character offset, getWordOrSentence cuts out the word (bounded by specialChar) or the sentence
 * (bounded by endSentenceChar), and translate opens the dictionary. The remaining methods either
 * open companion apps or send the user to the store to install them.
 */
package com.jalnotia.englishpronunciation.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.englishpronunciation.receiver.AlarmReceiver;
import com.jalnotia.englishpronunciation.translate.DictionaryActivity;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilMyToast;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.File;
import java.util.Locale;

public class Util {
    public static String getDatabaseName() {
        return Def.SDCARD_DB_FILENAME_NEW;
    }

    /**
     * Resolves a drawable resource ID from its name at runtime; the result is 0 when no drawable
     * has that name.
     */
    public static int getImageId(Context context, String strID) {
        return context.getResources().getIdentifier(strID, "drawable", context.getPackageName());
    }


    /**
     * Indonesian may be reported under the legacy code "in", so it is rewritten to "id"; any
     * failure reading the locale leaves an empty string.
     */
    public static String getLanguageCodeDevice() {
        String language = "";
        try {
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
        } catch (Exception e) {
        }
        if (language.equals("in"))
            language = "id";

        return language;
    }

    public static void sleep(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a storage directory with at least 5242880 bytes (5 MiB) free. It returns null when
     * there is no such directory or when the database file is not there yet, so callers must be
     * prepared for null.
     */
    public static String getDatabasePath(Context pContext) {
        File dirData;
        dirData = UtilStorage.getStorageDirByMinFreeSpace(pContext, Def.SDCARD_FOLDER, 5242880L, true);
        if (dirData == null)
            return null;
        File file = new File(dirData, Def.SDCARD_DATA_FOLDER + File.separator + getDatabaseName());
        if (!file.exists()) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    // Shifts each character by (key % 10) + 49; a space is encoded as '@' before shifting.
    public static String encryption_(String value, int key) {
        String result = "";
        key = (key % 10) + 49;
        char[] newstringChar = value.toCharArray();
        for (char ch : newstringChar) {
            if (ch == ' ')
                result += Character.toString((char) ('@' + key));
            else
                result += Character.toString((char) (ch + key));
        }

        return result;
    }

    /**
     * Inverse of encryption_: it subtracts the same shifted key, and a result of 64 ('@') becomes
     * a space again. For example, key 13 gives 13 % 10 + 49 = 52, so a stored 149 decodes to 'a'
     * (97) and a stored 116 decodes to 64, which is a space. Null or empty input returns "".
     */
    public static String decryption(String value, int key) {
        String newId = "";
        if (value == null) value = "";
        if (value.equals("")) return "";
        key = (key % 10) + 49;
        char[] newstringChar = value.toCharArray();

        for (char ch : newstringChar) {
            int id = ch - key;
            if (id == 64)
                newId += Character.toString((char) (' '));
            else
                newId += Character.toString((char) (id));
        }
        return newId;
    }

    /**
     * value is a number of days. Cancelling the matching PendingIntent first leaves only one
     * repeating alarm registered. The first alarm fires one interval from now, so value 2 gives 2
     * * 24 * 3600 * 1000 = 172,800,000 ms both as the delay and as the period.
     */
    public static void setAlarmLearndaily(Context pContext, int value) {
        Intent intent = new Intent(pContext, AlarmLearnDailyReceiver.class);
        PendingIntent senderDaily = PendingIntent.getBroadcast(pContext, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) pContext
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(senderDaily);
        alarmManager
                .setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + value * 24L * 3600L
                                * 1000L, value * 24L * 3600L
                                * 1000L,
                        senderDaily);
    }

    /**
     * The interval is read from preferences as a count of half-hours, so a setting of 3 gives 3 *
     * 30 * 60 * 1000 = 5,400,000 ms (90 minutes). The earlier alarm for this receiver is cancelled
     * first, so only one repeat stays registered.
     */
    public static void setAlarmLearnWordFav(Context pContext) {
        Intent intent = new Intent(pContext, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(pContext, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) pContext
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        int num = ReferenceControl.getIntervalHaftHourReminder(pContext);
        alarmManager
                .setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + num
                                * 30L * 60L * 1000L, num * 30L * 60L * 1000L,
                        sender);
    }

    /**
     * pAlpha is a percentage from 0 to 100 that replaces the color's alpha byte. For example, 50
     * gives 50 * 255 / 100 = 127 (0x7F) shifted into the top byte, and 100 gives full opacity
     * (0xFF).
     */
    public static int getAlphaColor(int pColor, int pAlpha) {
        pColor &= 0x00FFFFFF;
        pColor = (pAlpha * 0xFF) / 100 << 24 | pColor;
        return pColor;
    }


    /**
     * The listener returns true for every event, so the TextView consumes all touches. Only
     * ACTION_UP starts a lookup. A tap on a separator gives an empty string, and the length check
     * then skips the translation.
     */
    public static void touchTranslate(Activity activity, TextView tv, String content) {
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    int ofs = tv.getOffsetForPosition(event.getX(), event.getY());
                    // A saved preference chooses between translating the whole sentence and
                    // translating a single word.
                    boolean singleWord = !ReferenceControl.isTranslateSentence(activity);
                    String word = getWordOrSentence(content, ofs, singleWord);
                    word = word.replace("? ", "");
                    if (word.length() >= 1) {
                        translate(activity, word, Def.LANG_CODE_LEARNING);
                    }
                }

                return true;
            }
        });
    }

    /**
     * When offline, only a toast is shown. Otherwise the dictionary screen opens with the text,
     * the source language and the app's current language code as the target.
     */
    public static void translate(Activity activity, String word, String fromLan) {
        if (!UtilFunction.isOnline(activity)) {
            UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_translate));
            return;
        }
        Intent intent = new Intent(activity, DictionaryActivity.class);
        intent.putExtra(Def.EXTRA_WORD_TRANSLATE, word);
        intent.putExtra(Def.EXTRA_FROM_TRANSLATE, fromLan);
        intent.putExtra(Def.EXTRA_TO_TRANSLATE, UtilLanguage.getLanguageCode(activity));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    /**
     * Characters that end a word in getWordSingle, including whitespace, punctuation and the
     * digits 0 to 9.
     */
    public static char[] specialChar = new char[]{' ', '\t', '\n', '`', '+', '\\', '[', ']', ';', ',', '"', '?', '?'
            , '?', '?', '.', '/', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '+', '|', '{', '}', ':'
            , '\'', '<', '>', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Characters that end a sentence in getWordSentence; the terminator is kept as part of the
     * sentence.
     */
    public static char[] endSentenceChar = new char[]{'\t', '\n', ';', '.', '!', '?'};

    /**
     * content is trimmed before the lookup, so the offset is read against the trimmed text. Empty
     * or blank text gives "".
     */
    public static String getWordOrSentence(String tVal, int posLocation, boolean isSingleWord) {
        if (tVal == null) return "";
        tVal = tVal.trim();
        if (tVal.isEmpty()) return "";
        if (isSingleWord) {
            return getWordSingle(tVal, posLocation);
        } else {
            return getWordSentence(tVal, posLocation);
        }
    }

    /**
     * Scans forward from the offset to the first separator or the last character, then backward to
     * a separator or index 0. In "hello world", offset 8 ends at the final 'd' (index 10); since
     * that is a letter, the end is widened to 11. Going back, the scan stops at the space (5), so
     * the start is 6 and the result is "world". A tap on the space itself gives start = end = 5
     * and returns "".
     */
    public static String getWordSingle(String val, int posLocation) {

        String result = "";
        int posWordEnd = 0, posWordStart = 0;
        // An offset past the end is clamped to the last character so the scans stay inside the
        // string.
        if (posLocation >= val.length()) posLocation = val.length() - 1;
        int i = posLocation;
        while (i < val.length()) {
            if (isSpecialChar(val.charAt(i)) || i == val.length() - 1) {
                posWordEnd = i;
                break;
            }
            i++;
        }

        i = posLocation;
        while (i >= 0) {
            if (isSpecialChar(val.charAt(i)) || i == 0) {
                if (i > 0 && i < posWordEnd) posWordStart = i + 1;
                else posWordStart = i;
                break;
            }
            i--;
        }
        if (posWordEnd >= posWordStart) {
            if (val.length() - 1 == posWordEnd && !isSpecialChar(val.charAt(posWordEnd))) posWordEnd = val.length();
            result = val.substring(posWordStart, posWordEnd);
        }
        result = result.trim();
        return result;
    }

    /**
     * Uses the same two scans as getWordSingle, but with sentence terminators, and the end index
     * is inclusive. In "Hi there. Bye.", offset 11 ends at the final '.' (13) and starts after the
     * '.' at 8. That gives " Bye.", which trims to "Bye.".
     */
    public static String getWordSentence(String val, int posLocation) {
        String result = "";
        int posWordEnd = 0, posWordStart = 0;
        if (posLocation >= val.length()) posLocation = val.length() - 1;
        int i = posLocation;
        while (i < val.length()) {
            if (isEndSentence(val.charAt(i)) || i == val.length() - 1) {
                posWordEnd = i;
                break;
            }
            i++;
        }

        i = posLocation;
        while (i >= 0) {
            if (isEndSentence(val.charAt(i)) || i == 0) {
                if (i > 0 && i < posWordEnd) posWordStart = i + 1;
                else posWordStart = i;
                break;
            }
            i--;
        }
        if (posWordEnd >= posWordStart) {
            result = val.substring(posWordStart, posWordEnd + 1);
        }
        result = result.trim();
        return result;
    }

    public static boolean isSpecialChar(char ch) {
        for (char c : specialChar) {
            if (ch == c) return true;
        }
        return false;
    }

    public static boolean isEndSentence(char ch) {
        for (char c : endSentenceChar) {
            if (ch == c) return true;
        }
        return false;
    }

    /**
     * Builds a composite key by joining the two parts with '|', for example lesson "3" and id "17"
     * give "3|17".
     */
    public static String getPrimaryKey(String lesson, String id) {
        return lesson + "|" + id;
    }

    /**
     * Scales the display width in pixels and truncates: a 1080 px screen with ratio 0.9 gives 972.
     */
    public static int getSreenWidth(Context context, double ratio) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    /**
     * If the dictionary app is missing, a dialog offers to open its store page; nothing is sent to
     * the app in that case. Otherwise the word, when not empty, travels as the "JALNOTIA_WORD"
     * extra on a custom action.
     */
    public static void transEnglishWithDict(final Activity activity, String word) {
        if (!UtilFunction.isAppInstall(activity, "com.jalnotia.englishdictionary")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.alert_dialog_general, null);
            builder.setView(dialogView);
            TextView txtContent = dialogView.findViewById(R.id.tv_message);
            final TextView txtCancel = dialogView
                    .findViewById(R.id.tv_cancel);
            final TextView txtOk = dialogView
                    .findViewById(R.id.tv_ok);
            txtContent.setText(R.string.install_english_dictionary_app);
            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
            } catch (Exception e) {
            }
            // OK stays on screen while offline and only shows a toast; the dialog closes only
            // after the store is opened.
            txtOk.setOnClickListener(v -> {
                if (!UtilFunction.isOnline(activity)) {
                    UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_download_app));
                    return;
                }
                UtilFunction.gotoAppMarket(activity, "com.jalnotia.englishdictionary");
                dialog.dismiss();
            });
            txtCancel.setOnClickListener(v -> dialog.dismiss());
            return;
        }


        Intent intent = new Intent("com.jalnotia.englishdictionary.USER_ACTION");
        if (word != null && !word.equals("")) {
            intent.putExtra("JALNOTIA_WORD", word);
        }

        // From API 26 (O) the action is started as an activity, and on older versions it is
        // broadcast. Any exception from either call is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startActivity(intent);
            } else {
                activity.sendBroadcast(intent);
            }
        } catch (Exception w) {
        }

    }

    /**
     * Maps a class number to a companion app package: 4, 5, 10 and 12 each have their own, and
     * every other number keeps the default package.
     */
    public static void openClassEnglishApp(final Activity activity, int classNumber) {
        String packageName = "com.jalnotia.learnandplayenglish";

        switch (classNumber) {
            case 4:
                packageName = "com.jalnotia.learnandplayenglish";
                break;
            case 5:
                packageName = "com.jalnotia.speakamericanenglish";
                break;
            case 10:
                packageName = "com.jalnotia.englishspeaking";
                break;
            case 12:
                packageName = "com.jalnotia.englishspeakingbasic";
        }

        // The install dialog is 90% of the screen width, and its message has the class number
        // formatted into it.
        if (!UtilFunction.isAppInstall(activity, packageName)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_install_app);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(Util.getSreenWidth(activity, 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            TextView txtContent = dialog.findViewById(R.id.tv_message);
            final TextView txtCancel = dialog
                    .findViewById(R.id.tv_cancel);
            final TextView txtOk = dialog
                    .findViewById(R.id.tv_ok);
            String content = String.format(activity.getString(R.string.install_class_english_app), classNumber);
            txtContent.setText(content);
            try {
                dialog.show();
            } catch (Exception e) {
            }
            String finalPackageName = packageName;
            // OK closes the dialog before the online check, so when offline only the toast
            // remains.
            txtOk.setOnClickListener(v -> {
                dialog.dismiss();
                if (!UtilFunction.isOnline(activity)) {
                    UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_download_app));
                    return;
                }
                UtilFunction.gotoAppMarket(activity, finalPackageName);
            });
            txtCancel.setOnClickListener(v -> dialog.dismiss());
            return;
        }

        UtilFunction.openApp(activity, String.format(packageName, classNumber));
    }
}
