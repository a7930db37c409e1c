/*
 * Shows a text as a short toast on the given activity, through one static call that keeps no
 * state.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toast of a text.
 */
public class UtilMyToast {

    public static void showMyMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
