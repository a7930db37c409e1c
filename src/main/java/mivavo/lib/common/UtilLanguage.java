package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.jalnotia.englishpronunciation.R;

import java.util.Locale;

/**
 * The app language: the one chosen in settings, else the device's when offered, else English.
 * The offered codes are the translation columns of the content database.
 */
public class UtilLanguage {
    private static final String PREF_NAME = "mivavo_reference";
    private static final String KEY_LANGUAGE = "app_language";
    private static final String[] CODES = {"en", "vi", "es"};
    private static final String[] NAMES = {"English", "Ti\u1ebfng Vi\u1ec7t", "Espa\u00f1ol"};

    private static int indexOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The app language code: "en", "vi" or "es".
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_LANGUAGE, null);
        if (indexOf(stored) >= 0) {
            return stored;
        }
        String device = Locale.getDefault().getLanguage();
        if (indexOf(device) >= 0) {
            return device;
        }
        return CODES[0];
    }

    /**
     * The vocabulary table's translation column: the same code as getLanguageCode.
     */
    public static String getLangCodeForDb(Context context) {
        return getLanguageCode(context);
    }

    public static boolean isVietnamese(Context context) {
        return "vi".equals(getLanguageCode(context));
    }

    /**
     * The display name of the app language.
     */
    public static String getLanguage(Context context) {
        return NAMES[indexOf(getLanguageCode(context))];
    }

    /**
     * Sets the activity's resources configuration locale to the app language.
     */
    public static void updateLanguage(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(getLanguageCode(activity)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Shows a single-choice dialog of the offered languages; a choice is stored, the dialog
     * closes and listener.onClick(null) runs.
     */
    public static void chooseLanguage(final Activity activity, final View.OnClickListener listener,
                                      boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.lib_choose_language);
        builder.setCancelable(cancelable);
        builder.setSingleChoiceItems(NAMES, indexOf(getLanguageCode(activity)), (di, index) -> {
            activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LANGUAGE, CODES[index]).apply();
            di.dismiss();
            if (listener != null) {
                listener.onClick(null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
