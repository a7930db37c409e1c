/*
 * Runs a four-choice listening quiz item: it plays one vocabulary entry's audio and asks the user
 * to pick that entry's title from among its own title and three other entries' titles. The four
 * entries arrive in newInstance's argument bundle, are read back in onCreate, and are written to
 * the saved state so a recreated fragment asks the same question. onCreateView binds the views and
 * calls initQuestion, which resets the screen, plays the audio and places the correct title in a
 * random slot. A tap goes from onClick to isCorrect, which plays feedback, reports the result to
 * the host TestActivity and, through initNewQuestion, reveals the answer and asks the activity for
 * the next question two seconds later.
 */
package com.jalnotia.englishpronunciation.fragment.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.TestActivity;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import mivavo.lib.common.UtilRandom;

import java.util.Objects;

public class TestListeningKoreanFragment extends BaseTestFragment implements View.OnClickListener {
    private View fragment;
    /**
     * The entry being asked: its title is the right answer and its audio is what plays, while the
     * three ran entries only supply wrong titles.
     */
    private VocabularyEntry currenPhraseEntry;
    private VocabularyEntry ran2Entry;
    private VocabularyEntry ran3Entry;
    private VocabularyEntry ran4Entry;
    private CircleButton cbPlaySound;
    /**
     * Which slot holds the correct title changes with every initQuestion call, so the code always
     * finds it by comparing text, never by position.
     */
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
    /**
     * Left empty while the question is open and filled with the current entry's pinyin and
     * translation only after an answer.
     */
    private TextView tvPinyin, tvTranslate;

    //init newInstance method
    public static TestListeningKoreanFragment newInstance(VocabularyEntry currenPhraseEntry, VocabularyEntry ran2Entry, VocabularyEntry ran3Entry, VocabularyEntry ran4Entry) {
        // The entries go into the argument bundle rather than fields, so the system can rebuild
        // the fragment with the same question.
        TestListeningKoreanFragment fragment = new TestListeningKoreanFragment();

        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first and saved state second, so after recreation the saved entries
        // replace the ones from the bundle under the same keys.
        if (getArguments() != null) {
            currenPhraseEntry = (VocabularyEntry) getArguments().getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (VocabularyEntry) getArguments().getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (VocabularyEntry) getArguments().getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (VocabularyEntry) getArguments().getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }

        if (savedInstanceState != null) {
            currenPhraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the entries under the keys onCreate reads; the slot order is not stored, so a
        // rebuilt view draws a new arrangement.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be found before initQuestion runs at the end of this method, because it
        // writes to all of them.
        fragment = inflater.inflate(R.layout.fragment_test_listening_korean, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);

        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the current entry's clip on demand through the inherited playSound.
                playSound(currenPhraseEntry.getMp3());
            }
        });

        // All four slots share this fragment's onClick, which tells them apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        initQuestion();

        return fragment;
    }

    public void initQuestion() {
        // Does nothing when the fragment is not attached to an activity.
        if (!isAdded()) return;

        // Clears the revealed texts and restores the neutral background on each slot, removing the
        // green and red marks left by an earlier answer.
        tvPinyin.setText("");
        tvTranslate.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // The audio starts by itself with every question, before the user presses the speak
        // button.
        playSound(currenPhraseEntry.getMp3());

        // rd chooses the slot for the correct title: rd 0 puts it in slot 1 and rd 3 in slot 4,
        // and the other titles fill the remaining slots in ran2, ran3, ran4 order; for example, rd
        // 1 gives ran2, current, ran3, ran4.
        int rd = UtilRandom.random(0, 3);
        switch (rd) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTitle());
                tvAnswer2.setText(ran2Entry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(currenPhraseEntry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(currenPhraseEntry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(ran4Entry.getTitle());
                tvAnswer4.setText(currenPhraseEntry.getTitle());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) return;

        // isCorrect has already marked the correct slot green by the time it returns, so a wrong
        // pick is painted red afterwards and the user sees both marks.
        boolean isCorrect = false;
        switch (view.getId()) {
            case R.id.tv_answer1:
                isCorrect = isCorrect(tvAnswer1.getText().toString());
                if (!isCorrect)
                    tvAnswer1.setBackgroundResource(R.drawable.background_answer_incorrect);
                break;
            case R.id.tv_answer2:
                isCorrect = isCorrect(tvAnswer2.getText().toString());
                if (!isCorrect)
                    tvAnswer2.setBackgroundResource(R.drawable.background_answer_incorrect);
                break;
            case R.id.tv_answer3:
                isCorrect = isCorrect(tvAnswer3.getText().toString());
                if (!isCorrect)
                    tvAnswer3.setBackgroundResource(R.drawable.background_answer_incorrect);
                break;
            case R.id.tv_answer4:
                isCorrect = isCorrect(tvAnswer4.getText().toString());
                if (!isCorrect)
                    tvAnswer4.setBackgroundResource(R.drawable.background_answer_incorrect);
                break;
        }
        // Disabling all four slots after any tap means only the first tap on a question is graded
        // and reported.
        tvAnswer1.setClickable(false);
        tvAnswer2.setClickable(false);
        tvAnswer3.setClickable(false);
        tvAnswer4.setClickable(false);
    }

    // check if user answer is correct.
    private boolean isCorrect(String answer) {
        boolean result = true;
        // Grading is exact string equality with the current title, and it plays the inherited
        // incorrect or correct sound to match the result.
        if (!answer.equals(currenPhraseEntry.getTitle())) {
            result = false;
            playincorrect();
        } else {
            result = true;
            playCorrect();
        }

        // requireNonNull throws if the fragment has no activity, and the cast requires the host to
        // be TestActivity; updateProgress gets the result before the reveal.
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        ((TestActivity) activity).updateProgress(result);
        // The reveal and the move to the next question run for right and wrong answers alike.
        initNewQuestion();

        return result;
    }

    private void initNewQuestion() {
        // Once an answer is given, the entry's pinyin and translation are shown as the
        // explanation.
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvTranslate.setText(currenPhraseEntry.getTranslate());

        // Checks slots 1 to 3 by text and falls back to slot 4, so if two slots show the same
        // title, only the first match turns green.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // A Handler built with no arguments posts to the calling thread's looper, here the UI
        // thread that delivered the click, and the runnable fires after 2000 ms.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed during the two-second wait, so isAdded is checked
                // before the activity is used.
                if (isAdded()) {
                    Activity activity = getActivity();
                    Objects.requireNonNull(activity);
                    ((TestActivity) activity).nextQuestion();
                }
            }
        }, 2000);
    }
}
