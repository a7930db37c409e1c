/*
 * Tests the favourites screen of MainActivity, reached through the side menu after the database is
 * installed and the notification permission is granted. Favourites are written straight through
 * BookMarkDB from the first words of category 1 before the activity launches, and rows are read
 * back by each row's English text. The tests cover the empty state and the recorder and speaking
 * intents that carry the whole list. They also cover removing a favourite with its heart, play-all
 * timing on the main looper clock, and a reminder intent that opens the list at one word and plays
 * it.
 */
package com.jalnotia.englishpronunciation.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.AppTestCase;
import com.jalnotia.englishpronunciation.MainActivity;
import com.jalnotia.englishpronunciation.MainActivityTest;
import com.jalnotia.englishpronunciation.PlayedWords;
import com.jalnotia.englishpronunciation.PracticePhraseActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.RecorderActivity;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every favourite row is laid out at once. */
@Config(qualifiers = "h1000dp")
public class FavoriteFragmentTest extends AppTestCase {
    @Before
    public void setUp() {
        installDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Makes the first n words of "Short i" favourites (sit, ship, big, fish, milk, ...). */
    private void addFavourites(int n) {
        BookMarkDB db = new BookMarkDB(app);
        // subList(0, n) throws when there are fewer than n words. The order of the list is the
        // order the rows are later expected in.
        for (VocabularyEntry w : words(1).subList(0, n)) {
            // Each entry is marked to remind before it is added, which is the flag the heart test
            // later expects to turn false.
            w.setRemind(true);
            db.addBookmarkEntry(w);
        }
    }

    /** Opens favourites from the side menu, as the user does. */
    private ActivityController<MainActivity> openFromMenu() {
        ActivityController<MainActivity> main = MainActivityTest.launch(null);
        main.get().findViewById(R.id.ic_menu).performClick();
        main.get().findViewById(R.id.menu_fav).performClick();
        // The list may not exist straight after the menu click, so the helper waits for it before
        // returning.
        assertTrue(idleUntil(() -> main.get().findViewById(R.id.list_fav) != null));
        return main;
    }

    private static List<String> rows(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListView list = main.findViewById(R.id.list_fav);
        // getChildCount counts only the rows the ListView has laid out, not every item of its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvenglish)).getText().toString());
        }
        return titles;
    }

    private static int image(View v) {
        // Gives the resource id the ImageView's drawable was created from, which lets the tests
        // tell the on, off, play and pause icons apart.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withNoFavouritesShowsTheEmptyMessageAndNoPracticeRow() {
        MainActivity main = openFromMenu().get();
        assertTrue(idleUntil(() -> main.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, main.findViewById(R.id.ln_practice).getVisibility());
        assertEquals(main.getString(R.string.favorite), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void listsFavouritesPractisesOrRecordsTheListAndDropsARemovedOne() {
        addFavourites(5);
        ActivityController<MainActivity> controller = openFromMenu();
        MainActivity main = controller.get();
        // The rows follow the order addFavourites used: sit, ship, big, fish, milk.
        assertTrue(idleUntil(() -> rows(main).equals(List.of("sit", "ship", "big", "fish", "milk"))));
        assertEquals(View.GONE, main.findViewById(R.id.ln_empty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_practice).getVisibility());

        main.findViewById(R.id.cb_recorder).performClick();
        Intent recorder = nextStarted(main);
        assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // Both practice entries receive the full list of 5 as a serializable extra under the same
        // key.
        assertEquals(5, ((List<?>) recorder.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());
        main.findViewById(R.id.cb_speaking).performClick();
        Intent speaking = nextStarted(main);
        assertEquals(PracticePhraseActivity.class.getName(), speaking.getComponent().getClassName());
        assertEquals(5, ((List<?>) speaking.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());

        // Child 0 is the first laid-out row, sit, and its heart starts in the on state.
        View heart = ((ListView) main.findViewById(R.id.list_fav)).getChildAt(0).findViewById(R.id.img_fav);
        assertEquals(R.drawable.ic_favorate_on, image(heart));
        heart.performClick();
        // The click clears the remind flag of entry 1 and switches the icon at once.
        assertFalse(new BookMarkDB(app).isRemind(1));
        assertEquals(R.drawable.ic_favorate_off, image(heart));
        // The row itself stays until the list is reloaded, and a pause and resume rebuilds it
        // without the removed word.
        controller.pause().resume();
        assertTrue(idleUntil(() -> rows(main).equals(List.of("ship", "big", "fish", "milk"))));
    }

    @Test
    public void playAllPlaysTheWordsInTurnWrappingUntilTappedAgain() {
        addFavourites(5);
        MainActivity main = openFromMenu().get();
        assertTrue(idleUntil(() -> rows(main).size() == 5));
        // played gets each word appended as its clip plays, in order, and the assertions below
        // rely on that.
        List<String> played = PlayedWords.record(words(1));
        main.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(R.drawable.ic_pause, image(main.findViewById(R.id.img_play_all_sound)));
        // Each clip runs 500 ms and the next starts 1500 ms after it ends: the 7th plays from 12 s
        // to 12.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12600));
        // Clip k starts at 2000 × (k − 1) ms, so the 8th would start at 14 s. At 12.6 s exactly
        // seven have played, wrapping from milk back to sit and ship.
        assertEquals(List.of("sit", "ship", "big", "fish", "milk", "sit", "ship"), played);
        // The clips' files are gone once played.
        assertArrayEquals(new String[0], new File(app.getExternalFilesDir(null), "jalnotia.englishpronunciation")
                .list((dir, name) -> name.startsWith("temp")));

        // A second tap stops the run and the icon returns to play. The 5 s idle that follows
        // passes the 14 s start the 8th clip would have had.
        main.findViewById(R.id.ic_play_all_sound).performClick();
        assertEquals(R.drawable.ic_play, image(main.findViewById(R.id.img_play_all_sound)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // in the pause after a clip: no next one starts
        assertEquals(7, played.size());
    }

    @Test
    public void reminderOpensFavouritesAtItsWordMarkedAndPlaying() {
        addFavourites(5);
        List<String> played = PlayedWords.record(words(1));
        MainActivity main = MainActivityTest.launch(new Intent(app, MainActivity.class)
                .putExtra("EXTRA_PHRASE_ENTRY_POS", 2)).get();
        assertTrue(idleUntil(() -> played.size() == 1));
        assertEquals(List.of("big"), played);
        ListView list = main.findViewById(R.id.list_fav);
        // getChildAt takes an index among visible rows, hence the subtraction of
        // getFirstVisiblePosition. The marked row is drawn in the red text colour.
        assertTrue(idleUntil(() -> ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.tvenglish))
                .getCurrentTextColor() == main.getColor(R.color.text_red_500_color)));
        assertEquals("big", ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.tvenglish)).getText().toString());
    }
}
