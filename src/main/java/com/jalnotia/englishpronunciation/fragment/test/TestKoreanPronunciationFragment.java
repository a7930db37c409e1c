/*
 * Runs one multiple-choice item. The entry's title is shown, and four buttons carry the pinyin of
 * the entry and of three other entries, with the right answer at a random position. The first tap
 * on any button checks it and plays the correct or incorrect sound. It then reports to
 * TestActivity, reveals the translation, marks the right button and disables all four. Two seconds
 * later the activity is asked for the next question. All four entries travel in the arguments and
 * in saved state, and an optional image is loaded for the entry.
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

public class TestKoreanPronunciationFragment extends BaseTestFragment implements View.OnClickListener {

    /**
     * Entry under test; its pinyin is the correct answer.
     */
    private VocabularyEntry currenPhraseEntry;
    /**
     * Distractor entries whose pinyin fills the other three buttons.
     */
    private VocabularyEntry ran2Entry;
    private VocabularyEntry ran3Entry;
    private VocabularyEntry ran4Entry;
    private View fragment;
    private CircleButton cbPlaySound;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private ImageView imgWord;
    private TextView tvPinyin;
    private TextView tvLanguage;

    /**
     * Each entry goes into the argument bundle under its own key, and onCreate reads them back.
     */
    public static TestKoreanPronunciationFragment newInstance(VocabularyEntry phraseEntry,
                                                              VocabularyEntry ran2Entry,
                                                              VocabularyEntry ran3Entry,
                                                              VocabularyEntry ran4Entry) {
        TestKoreanPronunciationFragment openTestFragment = new TestKoreanPronunciationFragment();
        Bundle b = new Bundle();
        b.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        b.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        b.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        b.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        openTestFragment.setArguments(b);
        return openTestFragment;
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

        // Saved state, when present, replaces all four entries from the arguments, so the same
        // question returns after re-creation.
        if (savedInstanceState != null) {
            currenPhraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_korean_native, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvLanguage = fragment.findViewById(R.id.tvLanguage);
        imgWord = fragment.findViewById(R.id.img_word);
        // The shared loader may be null; in that case no image is requested and the view keeps its
        // layout visibility.
        if (MainActivity.imageloader != null) {
            MainActivity.imageloader.displayImage(currenPhraseEntry.getImageUrl(getActivity()), imgWord, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Callbacks can arrive after the fragment is detached, so each one checks
                    // isAdded first; failed or cancelled loads hide the image, and a completed
                    // load shows it.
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

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the entry's audio on request; nothing in this fragment plays it
                // automatically.
                playSound(currenPhraseEntry.getMp3());
            }
        });

        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        // Fills in the question once the views exist.
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        // Clears the translation line, which initNewQuestion fills after an answer.
        tvPinyin.setText("");
        tvLanguage.setText(currenPhraseEntry.getTitle());
        // Resets all four buttons to the neutral selector background.
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // Cases 0 to 3 put the correct pinyin on buttons 1 to 4, with the distractors on the other
        // buttons in ran2, ran3, ran4 order; for example, 2 puts it on button 3. Any other value
        // falls to default and leaves the texts unchanged.
        int random = UtilRandom.random(0, 3);
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getPinyin());
                tvAnswer2.setText(ran2Entry.getPinyin());
                tvAnswer3.setText(ran3Entry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(currenPhraseEntry.getPinyin());
                tvAnswer3.setText(ran3Entry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(ran3Entry.getPinyin());
                tvAnswer3.setText(currenPhraseEntry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(ran3Entry.getPinyin());
                tvAnswer3.setText(ran4Entry.getPinyin());
                tvAnswer4.setText(currenPhraseEntry.getPinyin());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        // Only a wrong choice gets the incorrect background here; whatever was tapped, isCorrect
        // marks the right button through initNewQuestion.
        switch (v.getId()) {
            case R.id.tv_answer1:
                if (!isCorrect(tvAnswer1.getText().toString())) {
                    tvAnswer1.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
                break;

            case R.id.tv_answer2:
                if (!isCorrect(tvAnswer2.getText().toString())) {
                    tvAnswer2.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
                break;

            case R.id.tv_answer3:
                if (!isCorrect(tvAnswer3.getText().toString())) {
                    tvAnswer3.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
                break;

            case R.id.tv_answer4:
                if (!isCorrect(tvAnswer4.getText().toString())) {
                    tvAnswer4.setBackgroundResource(R.drawable.background_answer_incorrect);
                }
                break;
            default:
                break;
        }
        // Disabling every button after the first tap means only one answer counts per question.
        tvAnswer1.setClickable(false);
        tvAnswer2.setClickable(false);
        tvAnswer3.setClickable(false);
        tvAnswer4.setClickable(false);
    }

    /**
     * Compares the exact text with the entry's pinyin, plays the matching sound, reports the
     * result, then reveals the answer and schedules the next question, all before the caller
     * colours a wrong button. A distractor that has the same pinyin as the entry also counts as
     * correct.
     */
    private boolean isCorrect(String answer) {
        boolean correct;
        if (!answer.equals(currenPhraseEntry.getPinyin())) {
            correct = false;
            playincorrect();
        } else {
            correct = true;
            playCorrect();
        }
        ((TestActivity) Objects.requireNonNull(getActivity())).updateProgress(correct);
        initNewQuestion();
        return correct;
    }

    private void initNewQuestion() {
        // Shows the translation in the line that was cleared at setup.
        tvPinyin.setText(currenPhraseEntry.getTranslate());
        // Marks the first button whose text equals the correct pinyin; if none of the first three
        // match, the fourth is marked without a check.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            if (tvAnswer2.getText().equals(currenPhraseEntry.getPinyin())) {
                tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
            } else {
                if (tvAnswer3.getText().equals(currenPhraseEntry.getPinyin())) {
                    tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
                } else {
                    tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
                }
            }
        }
        // The Handler uses the calling thread's looper, and click callbacks run on the UI thread,
        // so the activity call runs there after 2000 ms; it is skipped if the fragment has been
        // detached.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
                }
            }
        }, 2000);
    }

}
