/*
 * Drives VideoActivity in Robolectric with the first category from the installed database, passing
 * its video id and description in as intent extras. One test checks the description text. It also
 * checks that the embedded player's WebView loads that video only after the network callbacks fire
 * and the page bridge reports ready. A second test taps words of the description and checks the
 * DictionaryActivity intent, first in word mode and then in the stored sentence mode, and it also
 * checks Util.getWordOrSentence directly. A third test taps a blank description and expects no
 * activity to start.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.translate.DictionaryActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.Robolectric;

import mivavo.lib.controler.ReferenceControl;

public class VideoActivityTest extends AppTestCase {
    private CategoryEntry category;

    /**
     * Installs the database before reading it, then keeps the first category the "s" query returns
     * in the category field, so tests can compare against its description and video id. setup()
     * takes the activity through create, start and resume. Calling this again builds a new
     * activity that reads the same stored preferences.
     */
    private VideoActivity open() {
        installDatabase();
        category = new LearnEnglishDB(app).getListCategory("s").get(0);
        Intent intent = new Intent(app, VideoActivity.class)
                .putExtra("EXTRA_VIDEO_ID", category.getVideoId())
                .putExtra("EXTRA_VIDEO_DESCRIPTION", category.getDescription());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDescriptionAndLoadsTheVideoWhenThePlayerIsReady() {
        VideoActivity a = open();
        assertEquals(category.getDescription(), ((TextView) a.findViewById(R.id.tv_description)).getText().toString());

        // The player view wraps its WebView somewhere in its hierarchy, so find searches the whole
        // tree rather than relying on a fixed child position.
        WebView web = find(a.findViewById(R.id.youtube_player_view), WebView.class);
        assertNotNull(web);
        // The player starts once the system reports the network, then its page reports it is ready,
        // as the YouTube iframe does.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every callback registered with the shadow is called, because the code here does not pick
        // out which one belongs to the player.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idleUntil(() -> true);
        ((YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge")).sendReady();
        // String.valueOf turns a null last URL into "null", so the check stays false instead of
        // throwing until a page has loaded. The match is on a loadVideo call whose first argument
        // is the category's id.
        assertTrue(idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .contains("loadVideo('" + category.getVideoId() + "'")));
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none. A ViewGroup's children are tried in index order.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void radioChoiceIsKeptAndATapTranslatesTheWordOrTheSentenceUnderTheFinger() {
        VideoActivity a = open();
        // Word mode is checked on a fresh install, so tapping "The" sends only that word, with
        // "en" as the source language.
        assertTrue(((RadioButton) a.findViewById(R.id.radio_trans_word)).isChecked());
        tapOn(a, "The");
        Intent word = nextStarted(a);
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("The", word.getStringExtra("EXTRA_WORD_TRANSLATE"));
        assertEquals("en", word.getStringExtra("EXTRA_FROM_TRANSLATE"));

        // The click stores sentence mode through ReferenceControl, and a second activity opened
        // afterwards must show it checked, which is how the choice is shown to be kept.
        a.findViewById(R.id.radio_trans_sentence).performClick();
        assertTrue(ReferenceControl.isTranslateSentence(app));
        VideoActivity again = open();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_trans_sentence)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.radio_trans_word)).isChecked());
        tapOn(again, "The");
        // In sentence mode the same tap sends the whole sentence around the word, including its
        // closing full stop.
        assertEquals("The short vowel /\u026a/ is a quick and relaxed sound.",
                nextStarted(again).getStringExtra("EXTRA_WORD_TRANSLATE"));

        // Inside the text: the word, or its sentence with the closing stop, around the offset.
        String text = category.getDescription();
        // Adding 2 puts the offset inside "mouth", on its "u", so the word is found from its
        // middle. With false the whole enclosing sentence is returned instead.
        int mouth = text.indexOf("mouth") + 2;
        assertEquals("mouth", Util.getWordOrSentence(text, mouth, true));
        assertEquals("Open your mouth a little and keep your tongue high, as in sit and fish.",
                Util.getWordOrSentence(text, mouth, false));
    }

    @Test
    public void aTapOnABlankDescriptionTranslatesNothing() {
        // The description is a single space, so no word lies under the finger at (1, 1).
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("EXTRA_VIDEO_ID", "x").putExtra("EXTRA_VIDEO_DESCRIPTION", " ")).setup().get();
        TextView tv = a.findViewById(R.id.tv_description);
        long t = SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later forms one tap. If no next started
        // activity appears, the tap was ignored.
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A finger lifted on the given word of the description, wherever the text lays it out. */
    private static void tapOn(VideoActivity a, String wordInText) {
        TextView tv = a.findViewById(R.id.tv_description);
        Layout layout = tv.getLayout();
        // Only the first occurrence of the word in the text counts.
        int start = tv.getText().toString().indexOf(wordInText);
        for (int line = 0; line < layout.getLineCount(); line++) {
            // y is the vertical middle of each line in view coordinates, since layout positions do
            // not include the top padding the TextView adds.
            float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
            // Scans each line one pixel at a time from the left. It taps the first x whose
            // character offset falls in [start, start + length) and returns without trying later
            // lines.
            for (float x = 0; x < tv.getWidth(); x++) {
                int ofs = tv.getOffsetForPosition(x, y);
                if (ofs >= start && ofs < start + wordInText.length()) {
                    long t = SystemClock.uptimeMillis();
                    tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // Reached only when no scanned pixel maps into the word.
        fail("no place on screen shows " + wordInText);
    }
}
