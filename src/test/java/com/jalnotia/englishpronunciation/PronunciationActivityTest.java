/*
 * Robolectric tests of the category word list screen, reached by tapping the first category on the
 * main screen. openShortI goes through MainActivity, takes the Intent it starts, builds
 * PronunciationActivity from it, and waits until the RecyclerView has an adapter and more than two
 * rows, since lookups by adapter position find nothing for rows not laid out. The tests then check
 * word order, playback, the favourite heart, the buttons' intents and stars refreshed on resume.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishpronunciation.adapter.PhraseAdapter_;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class PronunciationActivityTest extends AppTestCase {
    /**
     * Category 1's titles in display order; the tests use index 1 (ship) and index 2 (big).
     */
    private static final List<String> SHORT_I = List.of("sit", "ship", "big", "fish", "milk", "in the city");

    @Before
    public void setUp() {
        // Done before each test because openShortI launches MainActivity, which reads the
        // database.
        installDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Taps the first category row on the main screen and opens what it starts, with its words loaded. */
    private ActivityController<PronunciationActivity> openShortI() {
        MainActivity main = MainActivityTest.launch(null).get();
        // Once loaded, the main list holds two categories, and the first row is Short i.
        assertTrue(idleUntil(() -> MainActivityTest.rowTitles(main).size() == 2));
        ((ListView) main.findViewById(R.id.listcategory)).getChildAt(0).findViewById(R.id.item_general).performClick();
        Intent intent = nextStarted(main);
        assertEquals(PronunciationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PronunciationActivity> screen = Robolectric.buildActivity(PronunciationActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.list_phrase);
        // More than two child rows are needed because the tests look up positions 1 and 2.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 2));
        return screen;
    }

    private static View row(PronunciationActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.list_phrase);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // line would then throw NullPointerException, so only visible positions are passed.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The heart's image once the list has been laid out again; 0 before. */
    private static int heart(PronunciationActivity screen, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.list_phrase)).findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : shadowOf(((ImageView) holder.itemView.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryRowOpensItsWordsInOrderAndSpeakPlaysTheTappedWord() {
        PronunciationActivity screen = openShortI().get();
        assertEquals("Short i /ɪ/", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        List<String> shown = new ArrayList<>();
        for (VocabularyEntry w : ((PhraseAdapter_) ((RecyclerView) screen.findViewById(R.id.list_phrase)).getAdapter()).getEntries()) {
            shown.add(w.getTitle());
        }
        assertEquals(SHORT_I, shown);
        assertEquals("ship", ((TextView) row(screen, 1).findViewById(R.id.tvenglish)).getText().toString());

        // record is installed before the click so the bytes of ship, index 1 of words(1), are
        // recognised.
        List<String> played = PlayedWords.record(words(1));
        row(screen, 1).findViewById(R.id.ic_speak).performClick();
        assertEquals(List.of("ship"), played);
    }

    @Test
    public void heartAddsTheWordToFavouritesAndRemovesIt() {
        PronunciationActivity screen = openShortI().get();
        assertEquals(R.drawable.ic_favorate_off, heart(screen, 2));
        row(screen, 2).findViewById(R.id.img_fav).performClick();
        // Id 3 is big, at position 2; the heart image changes only after the list is laid out
        // again, hence the wait.
        assertTrue(new BookMarkDB(app).isRemind(3));
        assertEquals("big", new BookMarkDB(app).getAllRemindEntry(true).get(0).getTitle());
        assertTrue(idleUntil(() -> heart(screen, 2) == R.drawable.ic_favorate_on));

        row(screen, 2).findViewById(R.id.img_fav).performClick();
        assertFalse(new BookMarkDB(app).isRemind(3));
        assertTrue(idleUntil(() -> heart(screen, 2) == R.drawable.ic_favorate_off));
    }

    @Test
    public void buttonsOpenVideoTestRecorderAndPracticeWithThisCategory() {
        PronunciationActivity screen = openShortI().get();
        screen.findViewById(R.id.btn_video).performClick();
        Intent video = nextStarted(screen);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video extras come from category 1's data.
        assertEquals("kQ3vB7mWx2A", video.getStringExtra(DefMessage.EXTRA_VIDEO_ID));
        assertTrue(video.getStringExtra(DefMessage.EXTRA_VIDEO_DESCRIPTION).startsWith("The short vowel /ɪ/ is a quick"));

        screen.findViewById(R.id.btn_test).performClick();
        Intent test = nextStarted(screen);
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, ((CategoryEntry) test.getSerializableExtra(DefMessage.EXTRA_CATEGORY_ENTRY)).getId());

        screen.findViewById(R.id.btn_recorder).performClick();
        Intent recorder = nextStarted(screen);
        assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder gets all 6 words, starting at index 0, and no category entry.
        assertEquals(6, ((List<?>) recorder.getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA)).size());
        assertEquals(0, recorder.getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, -1));
        assertFalse(recorder.hasExtra(DefMessage.EXTRA_CATEGORY_ENTRY));

        // Tapping row 1 opens practice at that same position.
        row(screen, 1).findViewById(R.id.ln_item_phrase).performClick();
        Intent practice = nextStarted(screen);
        assertEquals(PracticePhraseActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(1, practice.getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, -1));
    }

    @Test
    public void starsEarnedElsewhereShowOnReturn() {
        ActivityController<PronunciationActivity> controller = openShortI();
        // stars gives one character per star, * for on and - for off; ship starts with none, and 4
        // stars reads ****-.
        assertEquals("-----", MainActivityTest.stars(row(controller.get(), 1)));
        VocabularyEntry ship = words(1).get(1);
        ship.setStar(4);
        // Four stars are written to BookMarkDB without the screen knowing, and they show only
        // after pause and resume reload the list.
        new BookMarkDB(app).addBookmarkEntry(ship);
        controller.pause().resume();
        assertTrue(idleUntil(() -> MainActivityTest.stars(row(controller.get(), 1)).equals("****-")));
    }
}
