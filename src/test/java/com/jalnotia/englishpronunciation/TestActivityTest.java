/*
 * Drives the quiz for category 1 one question at a time, each shown in a fragment tagged
 * "fragment" and carrying its word in its arguments. next waits for a fresh question fragment with
 * a view and checks that its word belongs to the category. Each type is answered by its own path:
 * speaking is skipped or answered through the shadow speech recognizer, complete-word is tapped
 * letter by letter, and the others pick the option whose text matches. The progress bar shows
 * right × 100 / 6, capped at 100, and the result ends up in the bookmark database.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.fragment.test.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Config(qualifiers = "vi") // words carry a translation, so every question type can be drawn
public class TestActivityTest extends AppTestCase {
    /**
     * The four option views of a multiple-choice question.
     */
    private static final int[] ANSWERS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
    private TestActivity a;

    @Before
    public void openCategoryTest() {
        // Lets the shadow player prepare any sound the questions play, reporting 500 ms for each.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        installDatabase();
        CategoryEntry category = new LearnEnglishDB(app).getListCategory("s").get(0);
        // Category id 1 is what the stored result is later checked against.
        assertEquals(1, category.getId());
        a = Robolectric.buildActivity(TestActivity.class,
                new Intent(app, TestActivity.class).putExtra("EXTRA_CATEGORY_ENTRY", category)).setup().get();
    }

    /** Waits for the question after previous (null: the first one). */
    private BaseTestFragment next(Fragment previous) {
        // A one-element array lets the lambda hand the found fragment out.
        Fragment[] f = new Fragment[1];
        assertTrue(idleUntil(() -> {
            a.getFragmentManager().executePendingTransactions();
            f[0] = a.getFragmentManager().findFragmentByTag("fragment");
            // The check is by identity, so the question just answered is never returned again; a
            // fragment without a view is not ready.
            return f[0] != null && f[0] != previous && f[0].getView() != null;
        }));
        VocabularyEntry word = entry(f[0]);
        assertTrue(words(1).stream().anyMatch(w -> w.getId() == word.getId()));
        return (BaseTestFragment) f[0];
    }

    private static VocabularyEntry entry(Fragment f) {
        return (VocabularyEntry) f.getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
    }

    private static String rightAnswer(Fragment f) {
        // The options of these two types are matched against the word's pinyin, and all others
        // against its title.
        boolean byPronunciation = f instanceof TestListeningPronunciationFragment || f instanceof TestKoreanPronunciationFragment;
        return byPronunciation ? entry(f).getPinyin() : entry(f).getTitle();
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private int percentShown() {
        return ((ProgressBar) a.findViewById(R.id.numberbar)).getProgress();
    }

    @Test
    public void asksEveryQuestionTypeScoresRightAnswersAndStoresTheCategoryResult() {
        Set<Class<?>> seen = new HashSet<>();
        int right = 0;
        boolean skipped = false, spoken = false;
        BaseTestFragment q = next(null);
        // Loops until six question types, one skip and one spoken answer have been seen, with at
        // most 120 questions.
        for (int i = 0; i < 120 && (seen.size() < 6 || !skipped || !spoken); i++) {
            seen.add(q.getClass());
            View v = q.getView();
            // The first speaking question is skipped, which scores nothing, so the percent stays
            // at its last value.
            if (q instanceof TestSpeakingFragment && !skipped) {
                v.findViewById(R.id.tv_skip).performClick();
                skipped = true;
                q = next(q);
                assertEquals(Math.min(100, right * 100 / 6), percentShown());
                continue;
            }
            if (q instanceof TestSpeakingFragment) {
                // Granting the permission lets the speaker tap start a recognizer.
                shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
                SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                a.findViewById(R.id.fr_speaker).performClick();
                // A new recognizer instance shows the tap started listening.
                assertTrue(idleUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before));
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnRmsChanged(4f);
                Bundle heard = new Bundle();
                heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(entry(q).getTitle())));
                // The recognizer "hears" the word's own title, which counts as a right answer.
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
                spoken = true;
            } else if (q instanceof TestCompleteWordFragment) {
                completeTheWord(q);
            } else {
                View answer = null;
                for (int id : ANSWERS) {
                    if (((TextView) v.findViewById(id)).getText().toString().equals(rightAnswer(q))) answer = v.findViewById(id);
                }
                answer.performClick();
                assertEquals(R.drawable.background_answer_correct, background(answer));
            }
            right++;
            // Integer division with a cap at 100: 4 right → 66, 7 right → 116 → 100.
            int percent = Math.min(100, right * 100 / 6);
            assertEquals(percent, percentShown());
            q = next(q);
        }
        assertEquals(6, seen.size());
        // An effectively final copy is needed for the lambda below.
        int stored = right;
        assertTrue(idleUntil(() -> {
            List<CategoryEntry> saved = new BookMarkDB(app).getAllCategoryBookMark();
            // Exactly one saved category row is expected, with id 1, the right count and the
            // capped percent.
            return saved.size() == 1 && saved.get(0).getId() == 1 && saved.get(0).getCorrectNumber() == stored
                    && saved.get(0).getPercent() == Math.min(100, stored * 100 / 6);
        }));
    }

    /** Taps the word's letters (a phrase's words) in order among the shuffled choices. */
    private static void completeTheWord(Fragment q) {
        String title = entry(q).getTitle();
        ViewGroup choices = q.getView().findViewById(R.id.flexbox_choose);
        // A phrase is split into words on spaces and a single word into characters: "in the city"
        // → in, the, city; "ship" → s, h, i, p.
        for (String part : title.contains(" ") ? title.split(" ") : title.split("")) {
            tapChoice(choices, part);
        }
    }

    private static void tapChoice(ViewGroup choices, String text) {
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            // Only clickable choices are considered, and the first one with the matching text is
            // tapped.
            if (choice.isClickable() && choice.getText().toString().equals(text)) {
                choice.performClick();
                return;
            }
        }
        // The test fails if no clickable choice carries the wanted text.
        fail("no choice " + text);
    }

    @Test
    public void aWrongAnswerIsMarkedRedTheRightOneGreenAndTheWordBecomesAFavourite() {
        BaseTestFragment q = next(null);
        int right = 0;
        // Complete-word and speaking questions have no four options, so they are answered or
        // skipped until a multiple-choice question comes up.
        while (q instanceof TestCompleteWordFragment || q instanceof TestSpeakingFragment) {
            if (q instanceof TestSpeakingFragment) {
                q.getView().findViewById(R.id.tv_skip).performClick();
            } else {
                completeTheWord(q);
                right++;
            }
            q = next(q);
        }
        View wrongView = null, rightView = null;
        for (int id : ANSWERS) {
            View answer = q.getView().findViewById(id);
            // The option matching the right answer is kept, and the last non-matching one becomes
            // the wrong tap.
            if (((TextView) answer).getText().toString().equals(rightAnswer(q))) rightView = answer;
            else wrongView = answer;
        }
        wrongView.performClick();
        assertEquals(R.drawable.background_answer_incorrect, background(wrongView));
        assertEquals(R.drawable.background_answer_correct, background(rightView));
        int wordId = entry(q).getId();
        // A wrong answer saves the word as a reminded bookmark; the saving is waited for.
        assertTrue(idleUntil(() -> new BookMarkDB(app).getAllRemindEntry(true).stream().anyMatch(w -> w.getId() == wordId)));
        // The expected percent is one right answer lower: right 2 → 1 × 100 / 6 = 16, and right 0
        // stays 0.
        assertEquals(Math.max(0, right - 1) * 100 / 6, percentShown());
        // The quiz still moves on to another question after a wrong answer.
        next(q);
    }
}
