/*
 * Robolectric tests of the word practice screen. They cover moving between words, the favourite
 * heart, grading what speech recognition hears into stars, falling back to the system speech
 * screen after repeated recogniser failures, loading words without a list, and UK/US audio with a
 * speech fallback. The helpers read the current word's fragment, tagged "fragment", after flushing
 * pending fragment transactions, and they read stars both from the images and from BookMarkDB.
 * Most tests open at an index of words(1), so the expected words follow that list's order.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mivavo.lib.controler.ReferenceControl;
import stubs.server.ContentServer;

public class PracticePhraseActivityTest extends AppTestCase {
    /**
     * Installs the database before starting, then passes words(1) and the start index as intent
     * extras.
     */
    private PracticePhraseActivity open(int position) {
        installDatabase();
        Intent intent = new Intent(app, PracticePhraseActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", words(1))
                .putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
        return Robolectric.buildActivity(PracticePhraseActivity.class, intent).setup().get();
    }

    private static View word(Activity a, int id) {
        // Runs pending transactions first, so the fragment that a click just swapped in is the one
        // found, not the previous word's.
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(id);
    }

    private static String shown(Activity a) {
        return ((TextView) word(a, R.id.tvenglish)).getText().toString();
    }

    /**
     * Counts the star images whose drawable was created from ic_star_on, giving 0 to 5.
     */
    private static int starsOn(Activity a) {
        int on = 0;
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5}) {
            if (shadowOf(((ImageView) word(a, id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on) on++;
        }
        return on;
    }

    /**
     * Finds the word by id among the bookmark entries; a word with no entry, for example one never
     * graded, gives 0.
     */
    private int storedStar(int wordId) {
        for (VocabularyEntry e : new BookMarkDB(app).getAllBookMarkEntry()) if (e.getId() == wordId) return e.getStar();
        return 0;
    }

    @Test
    public void opensOnTheTappedWordHandsWrapAndHeartTogglesTheFavourite() {
        // Index 5 is the last word: right wraps to index 0 (sit), left returns to 5, and left
        // again goes to 4 (milk).
        PracticePhraseActivity a = open(5);
        assertEquals("in the city", shown(a));
        a.findViewById(R.id.img_hand_right).performClick();
        assertEquals("sit", shown(a));
        a.findViewById(R.id.img_hand_left).performClick();
        assertEquals("in the city", shown(a));
        a.findViewById(R.id.img_hand_left).performClick();
        assertEquals("milk", shown(a));

        // The heart toggles: the first click stores id 5 as a favourite and swaps the drawable,
        // and the second click removes it.
        word(a, R.id.img_fav).performClick();
        assertEquals(5, new BookMarkDB(app).getAllRemindEntry(true).get(0).getId());
        assertEquals(R.drawable.ic_favorate_on, shadowOf(((ImageView) word(a, R.id.img_fav)).getDrawable()).getCreatedFromResId());
        word(a, R.id.img_fav).performClick();
        assertTrue(new BookMarkDB(app).getAllRemindEntry(true).isEmpty());
    }

    /** A user's finger on the microphone circle must reach fr_speaker's listener. */
    @Test
    public void speakerAsksForTheMicrophoneThenGradesWhatTheRecognisersHear() {
        PracticePhraseActivity a = open(0);
        // tap sends real touch events at the view's centre, so they pass through the view
        // hierarchy's dispatch, unlike performClick, which calls the listener directly.
        tap(a.findViewById(R.id.ic_speaker_voice));
        assertNotNull("a tap on the microphone circle reaches fr_speaker", shadowOf(a).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Granting after the request lets the later clicks start the recogniser.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The built-in recogniser: the exact word scores 5 stars, a near miss ("set", 2 of 3 letters) 3.
        hearWithRecogniser(a, "sit");
        assertEquals(5, starsOn(a));
        // Id 1 is sit, the word at index 0.
        assertEquals(5, storedStar(1));
        assertEquals("5 star", ShadowToast.getTextOfLatestToast());
        hearWithRecogniser(a, "set");
        assertEquals(3, starsOn(a));
        assertEquals(3, storedStar(1));
        // Recognitions that succeed leave the speaker error flag unset.
        assertFalse(ReferenceControl.isSpeakerError(a));
    }

    /** A recogniser that fails at once, every retry, as one without a working service does. */
    @Test
    public void aFailingRecogniserIsToldAndAfterFiveSilentSecondsTheSystemSpeechScreenIsGraded() {
        PracticePhraseActivity a = open(0);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The previous recogniser is kept so the wait ends only when the click has created a new
        // one.
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        a.findViewById(R.id.fr_speaker).performClick();
        assertTrue(idleUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before));
        assertTrue(a.speaker.isVoicing());
        // While listening, fr_speaker is raised, which gives it a negative translationY.
        assertTrue(a.findViewById(R.id.fr_speaker).getTranslationY() < 0);
        // Five ERROR_CLIENT errors in a row use up every retry; after that listening stops and a
        // toast reports the error.
        for (int i = 0; i < 5; i++) {
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        }
        assertEquals("Client error. TRY AGAIN", ShadowToast.getTextOfLatestToast());
        assertFalse(a.speaker.isVoicing());
        // 1000 ms of looper time lets fr_speaker settle but stays short of five silent seconds;
        // the further 4500 ms, 5500 in all, passes that limit and sets the speaker error flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, a.findViewById(R.id.fr_speaker).getTranslationY(), 0f);
        assertFalse(ReferenceControl.isSpeakerError(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(ReferenceControl.isSpeakerError(a));

        // With the error flag set, a click asks for ACTION_RECOGNIZE_SPEECH for a result instead
        // of using the recogniser; a grade of 5 stars from the guesses "it" and "Sit!" shows that
        // "Sit!" is accepted as sit.
        a.findViewById(R.id.fr_speaker).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("it", "Sit!"))));
        assertEquals(5, starsOn(a));
        assertEquals(5, storedStar(1));
    }

    /**
     * Drives one full recognition: a click, a wait for a new recogniser, then ready, one RMS
     * level, and results holding only the heard string.
     */
    private void hearWithRecogniser(PracticePhraseActivity a, String heard) {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        a.findViewById(R.id.fr_speaker).performClick();
        assertTrue(idleUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnRmsChanged(4f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private static void tap(View v) {
        // Takes the centre in window coordinates and dispatches DOWN, then UP 50 ms later, from
        // the root view so hit testing picks the target; the assert rejects hidden or unlaid-out
        // views, whose centre would be meaningless.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(v.isShown() && v.getWidth() > 0);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /** Opened without a list, the words come from the database; taps before they arrive do nothing. */
    @Test
    public void withoutAListTapsBeforeTheWordsArriveDoNothing() {
        installDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Async tasks are queued in pending instead of running, so the words are not loaded yet
        // while the taps happen; once the tasks run, the screen must show index 0, sit, as though
        // no tap had moved it.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        PracticePhraseActivity a = Robolectric.buildActivity(PracticePhraseActivity.class,
                new Intent(app, PracticePhraseActivity.class)).setup().get();
        a.findViewById(R.id.img_hand_right).performClick();
        a.findViewById(R.id.img_hand_left).performClick();
        a.findViewById(R.id.fr_speaker).performClick();
        pending.forEach(Runnable::run);
        assertTrue(idleUntil(() -> a.getFragmentManager().findFragmentByTag("fragment") != null));
        assertEquals("sit", shown(a));
    }

    @Test
    public void ukAndUsDownloadTheWordsAudioAndFallBackToSpeechWithoutIt() throws Exception {
        // Collects every player created and every data source asked for media info, to see what
        // was played and which players ended.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // The place where the downloaded UK clip for "in the city" is expected to be kept.
        File uk = new File(app.getExternalFilesDir(null), ".awabedictionary/en/uk/in_the_city.mp3");
        ContentServer server = startContentServer();
        PracticePhraseActivity a;
        try {
            a = open(5);
            word(a, R.id.iv_sound_uk).performClick();
            assertTrue(idleUntil(() -> !played.isEmpty()));
        } finally {
            server.stop();
        }
        // The kept file must match the server's copy under content.root byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("content.root"),
                "data/app/dictionary/en/uk/in_the_city.mp3").toPath()), Files.readAllBytes(uk.toPath()));
        // The audio played, so text-to-speech said nothing.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // No stand-in: the download fails, nothing is kept, and the word is spoken instead.
        a.findViewById(R.id.img_hand_left).performClick();
        assertEquals("milk", shown(a));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is reported as success by hand so that the fallback can speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        word(a, R.id.iv_sound_us).performClick();
        assertTrue(idleUntil(() -> "milk".equals(shadowOf(tts).getLastSpokenText())));
        // Nothing is kept for milk, and the last player has reached State.END.
        assertFalse(new File(app.getExternalFilesDir(null), ".awabedictionary/en/us/milk.mp3").exists());
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

        // Offline with no file kept, UK is spoken at once, and the player that found nothing is freed.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network and no kept file, the UK click speaks with no wait needed; exactly one
        // new player is made, and it ends in State.END.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(tts).clearLastSpokenText();
        int before = players.size();
        word(a, R.id.iv_sound_uk).performClick();
        assertEquals("milk", shadowOf(tts).getLastSpokenText());
        assertEquals(before + 1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(before).getState());
    }
}
