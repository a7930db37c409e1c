/*
 * Runs one four-choice question. The fragment receives a target vocabulary entry and three
 * distractor entries, shows the target's translation and optional image, and puts the target's
 * title in a random one of four answer boxes. A tap on any box compares its text with the target
 * title, plays a feedback sound, reports the result to the hosting TestActivity, highlights the
 * right box and disables all four boxes. Two seconds later it asks the activity for the next
 * question. The four entries travel through the fragment arguments and the saved-instance bundle
 * under the same keys.
 */
package com.jalnotia.englishpronunciation.fragment.test;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.MainActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.TestActivity;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import mivavo.lib.common.UtilRandom;

import java.util.Objects;

public class TestNativeKoreanFragment extends BaseTestFragment implements View.OnClickListener {
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves all four entries under the keys newInstance uses, so onCreate can read them back
        // from either bundle after the fragment is recreated.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    private CircleButton cbPlaySound;
    /**
     * Target entry of this question. Its title is the correct answer, and its translation, image,
     * mp3 and pinyin feed the display.
     */
    private VocabularyEntry currenPhraseEntry;
    /**
     * Distractor entries: only their titles are shown, as the wrong choices.
     */
    private VocabularyEntry ran2Entry;
    private VocabularyEntry ran3Entry;
    private VocabularyEntry ran4Entry;
    private View fragment;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvPinyin;
    private TextView tvTranslate;
    private ImageView imgWord;

    /**
     * Builds the fragment with its four entries in the arguments bundle. The first parameter is
     * the correct answer and the other three are distractors.
     */
    public static TestNativeKoreanFragment newInstance(VocabularyEntry phraseEntry, VocabularyEntry ran2Entry, VocabularyEntry ran3Entry, VocabularyEntry ran4Entry) {
        TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // Saved state is read after the arguments, so on recreation it overrides them. With no
        // saved state the argument values stand.
        if (savedInstanceState != null) {
            currenPhraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tv_translate);
        imgWord = fragment.findViewById(R.id.img_word);

        // The image loader is a static on MainActivity. When it is null no load starts and imgWord
        // keeps the visibility set by the layout.
        if (MainActivity.imageloader != null) {
            MainActivity.imageloader.displayImage(currenPhraseEntry.getImageUrl(getActivity()), imgWord, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Callbacks can arrive after the fragment is detached, so the view is touched
                    // only while the fragment is still added. The image is hidden on failure or
                    // cancellation and shown on success.
                    if (isAdded()) {
                        imgWord.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (isAdded()) {
                        imgWord.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (isAdded()) {
                        imgWord.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Replays the target entry's audio through the base class playSound. currenPhraseEntry is
        // read without a null check here and in initQuestion, so it must have been supplied.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(currenPhraseEntry.getMp3());
            }
        });
        // All four boxes share this fragment's onClick, which tells them apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        initQuestion();
        return fragment;
    }

    /**
     * Fills the question. Pinyin is cleared until an answer is given, the translation is the
     * prompt, and each box gets the neutral selector background that onClick and initNewQuestion
     * later replace.
     */
    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        tvPinyin.setText("");
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // slot picks where the correct title goes: the box at position slot + 1 gets it, and the
        // distractors fill the rest in ran2, ran3, ran4 order. For example, slot 2 gives ran2,
        // ran3, target, ran4.
        int slot = UtilRandom.random(0, 3);

        switch (slot) {
            case 0: {
                tvAnswer1.setText(currenPhraseEntry.getTitle());
                tvAnswer2.setText(ran2Entry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
            }
            break;
            case 1: {
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(currenPhraseEntry.getTitle());
                tvAnswer3.setText(ran3Entry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
            }
            break;
            case 2: {
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(currenPhraseEntry.getTitle());
                tvAnswer4.setText(ran4Entry.getTitle());
            }
            break;
            case 3: {
                tvAnswer1.setText(ran2Entry.getTitle());
                tvAnswer2.setText(ran3Entry.getTitle());
                tvAnswer3.setText(ran4Entry.getTitle());
                tvAnswer4.setText(currenPhraseEntry.getTitle());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // isCorrect runs first and already gives the right box the correct background and
        // schedules the next question. Only a wrong box then gets the incorrect background, so a
        // miss shows both highlights.
        switch (v.getId()) {
            case R.id.tv_answer1: {
                if (!isCorrect(tvAnswer1.getText().toString())) {
                    tvAnswer1.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
            }
            break;
            case R.id.tv_answer3: {
                if (!isCorrect(tvAnswer3.getText().toString())) {
                    tvAnswer3.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
            }
            break;
            case R.id.tv_answer2: {
                if (!isCorrect(tvAnswer2.getText().toString())) {
                    tvAnswer2.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
            }
            break;
            case R.id.tv_answer4:
                if (!isCorrect(tvAnswer4.getText().toString())) {
                    tvAnswer4.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
                break;
        }
        // Locks all four boxes after the first tap, so a question is scored once and cannot be
        // tapped again during the two-second delay.
        tvAnswer1.setClickable(false);
        tvAnswer2.setClickable(false);
        tvAnswer3.setClickable(false);
        tvAnswer4.setClickable(false);
    }

    boolean isCorrect = false;

    /**
     * Scores an answer by exact string match with the target title, so a distractor with an
     * identical title also counts as correct. It then plays the matching sound, reports the result
     * through TestActivity.updateProgress and calls initNewQuestion. getActivity must be non-null
     * or requireNonNull throws.
     */
    private boolean isCorrect(String answer) {
        boolean correct;
        if (answer.equals(currenPhraseEntry.getTitle())) {
            playCorrect();
            correct = true;
        } else {
            playincorrect();
            correct = false;
        }
        ((TestActivity) Objects.requireNonNull(getActivity())).updateProgress(correct);
        initNewQuestion();
        return correct;
    }

    private void initNewQuestion() {
        // Reveals the pinyin and marks the box that holds the target title. Boxes are checked in
        // order 1 to 4, and box 4 is marked when none of the first three matches.
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTitle())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // After 2 * 1000 = 2000 ms the activity moves on. The isAdded check stops the call if the
        // fragment was removed during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
                }
            }
        }, 2 * 1000);
    }
}
