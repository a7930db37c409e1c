/*
 * Tests the two ways into the translator: a phrase's translate button on the pronunciation screen
 * and the translate icon on the main screen. Both start DictionaryActivity with the text, a source
 * of "en" and a target of "vi" as extras. The dictionary then loads a translator URL in its
 * WebView, built from those values with the text percent-encoded. An empty text loads nothing, and
 * with no active network the phrase button only shows a toast.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;
import com.jalnotia.englishpronunciation.translate.DictionaryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The device language is Vietnamese, so the app language (the target) is "vi". */
@Config(qualifiers = "vi")
public class TranslateTest extends AppTestCase {

    /** Opens the first short-vowel category and taps the translate button of "in the city". */
    private PronunciationActivity tapTranslateOfAPhrase() {
        installDatabase();
        Intent intent = new Intent(app, PronunciationActivity.class).putExtra(DefMessage.EXTRA_CATEGORY_ENTRY,
                new LearnEnglishDB(app).getListCategory("s").get(0));
        PronunciationActivity screen = Robolectric.buildActivity(PronunciationActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_phrase);
        // The category's six phrases are loaded by posted work, so the test waits for all of them.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6));
        // RecyclerView binds only rows in view, so it scrolls to position 5 and waits for its
        // holder before tapping.
        list.scrollToPosition(5);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(5) != null));
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.img_translate).performClick();
        return screen;
    }

    private static String loaded(DictionaryActivity dictionary) {
        // The URL last loaded by the shadow WebView, or null if nothing was loaded.
        return shadowOf((WebView) dictionary.findViewById(R.id.dict_webview)).getLastLoadedUrl();
    }

    @Test
    public void aPhrasesTranslateButtonOpensTheTranslatorPageForItToTheAppLanguage() {
        PronunciationActivity screen = tapTranslateOfAPhrase();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("in the city", open.getStringExtra(Def.EXTRA_WORD_TRANSLATE));
        assertEquals("en", open.getStringExtra(Def.EXTRA_FROM_TRANSLATE));
        assertEquals("vi", open.getStringExtra(Def.EXTRA_TO_TRANSLATE));

        DictionaryActivity dictionary = Robolectric.buildActivity(DictionaryActivity.class, open).setup().get();
        assertEquals("in the city", ((EditText) dictionary.findViewById(R.id.dict_edt_word)).getText().toString());
        String url = loaded(dictionary);
        // Spaces in the text are encoded as %20 in the URL.
        assertTrue(url, url.contains("sl=en") && url.contains("tl=vi") && url.contains("text=in%20the%20city"));
        dictionary.findViewById(R.id.dict_img_close).performClick();
        // The close icon finishes the dictionary screen.
        assertTrue(dictionary.isFinishing());
    }

    @Test
    public void offlineTheTranslateButtonShowsTheMessageAndOpensNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PronunciationActivity screen = tapTranslateOfAPhrase();
        assertEquals(app.getString(R.string.no_internet_connect_translate), ShadowToast.getTextOfLatestToast());
        // Offline, no activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void toolbarTranslateOpensTheScreenEmptyAndTranslatesWhatIsTyped() {
        installDatabase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ic_translate).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), open.getComponent().getClassName());
        // The toolbar passes an empty word with the same language pair.
        assertEquals("", open.getStringExtra(Def.EXTRA_WORD_TRANSLATE));
        assertEquals("en", open.getStringExtra(Def.EXTRA_FROM_TRANSLATE));
        assertEquals("vi", open.getStringExtra(Def.EXTRA_TO_TRANSLATE));

        DictionaryActivity dictionary = Robolectric.buildActivity(DictionaryActivity.class, open).setup().get();
        assertNull(loaded(dictionary));
        dictionary.findViewById(R.id.dict_btn_translate).performClick();
        // Tapping translate with an empty field still loads nothing.
        assertNull("an empty text loads nothing", loaded(dictionary));
        ((EditText) dictionary.findViewById(R.id.dict_edt_word)).setText("a happy man");
        dictionary.findViewById(R.id.dict_btn_translate).performClick();
        String url = loaded(dictionary);
        // The typed text is encoded into the URL with the same sl and tl values.
        assertTrue(url, url.contains("sl=en") && url.contains("tl=vi") && url.contains("text=a%20happy%20man"));
    }
}
