/*
 * Runs one word-ordering test item. The entry's title is split into pieces, which are shown in
 * order as answer slots, and the same pieces are shuffled into tappable choices. Choices must be
 * tapped in slot order: posCompleteSen marks the next slot to fill, and countHint counts wrong
 * taps since the last right one. The first two wrong taps shake the button and play the incorrect
 * sound; from the third wrong tap on, the expected choice is highlighted and the audio replayed.
 * Filling the last slot reports success to TestActivity and asks it for the next question two
 * seconds later.
 */
package com.jalnotia.englishpronunciation.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.TestActivity;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class TestCompleteWordFragment extends BaseTestFragment {

    private VocabularyEntry currenPhraseEntry;
    private View fragment;
    private FlexboxLayout flexboxWord, flexboxChoose;
    private TextView tvMean;
    private List<String> wordArray;
    /**
     * Shuffled pieces in the order the choice buttons are built; index i here and in wordArray is
     * used as a view id, each within its own flexbox.
     */
    private List<String> listChoose = new ArrayList<>();
    /**
     * Wrong taps since the last correct one; every correct tap resets it to 0.
     */
    private int countHint = 0;
    /**
     * Index in wordArray of the next slot to fill; it is also the id of that slot's view in
     * flexboxWord.
     */
    private int posCompleteSen;

    public static TestCompleteWordFragment newInstance(VocabularyEntry phraseEntry) {
        TestCompleteWordFragment openTestFragment = new TestCompleteWordFragment();
        Bundle b = new Bundle();
        b.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        openTestFragment.setArguments(b);
        return openTestFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }

        // Saved state, when present, replaces the entry read from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_complete_word, container, false);
        initView();
        return fragment;
    }

    public void initView() {
        // Returns early unless attached, because building the views needs the activity and its
        // resources.
        if (!isAdded()) {
            return;
        }
        flexboxWord = fragment.findViewById(R.id.flexbox_word);
        flexboxChoose = fragment.findViewById(R.id.flexbox_choose);
        tvMean = fragment.findViewById(R.id.tvMean);
        flexboxWord.setFlexDirection(FlexDirection.ROW);
        flexboxChoose.setFlexDirection(FlexDirection.ROW);
        run();
    }

    /**
     * The Handler is built with the fragment, so its callback runs on that thread's looper rather
     * than on the Timer thread; the activity call is skipped if the fragment has been detached
     * meanwhile.
     */
    Handler handlernextQuestion = new Handler(msg -> {
        if (isAdded()) {
            ((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
        }
        return false;
    });

    /**
     * Reports the finished item as correct at once, then waits 2000 ms on a Timer thread before
     * handing off to the handler above.
     */
    private void nextQuestion() {
        ((TestActivity) Objects.requireNonNull(getActivity())).updateProgress(true);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                // One task per timer, so its thread ends here.
                timer.cancel();
            }
        }, 2000);
    }


    private void run() {
        playSound(currenPhraseEntry.getMp3());
        tvMean.setText(currenPhraseEntry.getPinyin());
        // Example: " good morning " is trimmed and split on single spaces into [good, morning];
        // two spaces in a row leave an empty piece, which gets no view below.
        wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split(" ")));
        // a single word is split into its letters
        if (wordArray.size() <= 1) {
            wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getTitle().trim().split("")));
        }
        // Each run starts filling from the first slot.
        posCompleteSen = 0;
        getRandomItem(wordArray);

        // Slots and choices share the index i; an empty piece gets no view, which leaves a gap in
        // the ids that the click handler steps over.
        if (listChoose != null && listChoose.size() > 0) {
            for (int i = 0; i < wordArray.size(); i++) {
                if (!TextUtils.isEmpty(wordArray.get(i))) {
                    createListWord(i, wordArray.get(i), flexboxWord);
                }
                if (!TextUtils.isEmpty(listChoose.get(i))) {
                    createListChoose(i, listChoose.get(i), flexboxChoose);

                }
            }
        }
    }

    /**
     * Draws a random remaining element n times and removes each pick, so a permutation of arr is
     * appended to listChoose. Example with [I, am, here]: 0.7 × 3 gives index 2 (here), then 0.2 ×
     * 2 gives index 0 (I), leaving am last.
     */
    private void getRandomItem(List<String> arr) {
        List<String> cachArr = new ArrayList<>(arr);
        int n = cachArr.size();
        int rni = 0;
        for (int i = 0; i < n; i++) {
            rni = (int) (Math.random() * cachArr.size());
            listChoose.add(cachArr.get(rni));
            cachArr.remove(rni);
        }
    }


    /**
     * Builds one answer slot with its wordArray index as its id, so the click handler can find it
     * by posCompleteSen; the slot holds its piece from the start, and a correct pick recolours it.
     */
    private void createListWord(int idpad, String text, FlexboxLayout flexbox) {
        TextView tvItem = new TextView(getActivity());
        tvItem.setId(idpad);
        tvItem.setTextSize(23);
        tvItem.setText(text);
        tvItem.setBackgroundResource(R.drawable.textview_line);
        tvItem.setTextColor(getResources().getColor(R.color.background_main_color));
        int padSize = getResources().getDimensionPixelSize(R.dimen._4sdp);
        int marginSize = getResources().getDimensionPixelSize(R.dimen._2sdp);
        tvItem.setPadding(padSize, padSize, padSize, padSize);
        LinearLayout.LayoutParams marginItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginItem.setMargins(marginSize, marginSize, marginSize, marginSize);
        tvItem.setLayoutParams(marginItem);
        flexbox.addView(tvItem);
    }

    /**
     * Builds one choice button. Its id, the listChoose index, overlaps the slot ids, but it is
     * only ever looked up within flexboxChoose.
     */
    private void createListChoose(int idpad, String text, FlexboxLayout flexbox) {
        TextView tvItem = new TextView(getActivity());
        tvItem.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvItem.setText(text);
        tvItem.setTextColor(getResources().getColor(R.color.text_grey_600_color));
        tvItem.setId(idpad);
        tvItem.setTextSize(18);
        tvItem.setGravity(Gravity.CENTER);
        int padSize = getResources().getDimensionPixelSize(R.dimen._7sdp);
        int padSizeWidth = getResources().getDimensionPixelSize(R.dimen._10sdp);
        int marginSize = getResources().getDimensionPixelSize(R.dimen._5sdp);
        tvItem.setOnClickListener(v -> {
            // Ignores taps on empty text, and any tap once every slot is filled.
            if (TextUtils.isEmpty(tvItem.getText().toString()) || posCompleteSen >= wordArray.size()) {
                return;
            }
            // A missing view means that slot's piece was empty, so the handler moves past that one
            // slot before comparing.
            TextView tvItemWord = flexboxWord.findViewById(posCompleteSen);
            if (tvItemWord == null) {
                posCompleteSen++;
                tvItemWord = flexboxWord.findViewById(posCompleteSen);
            }
            // The match ignores case. With repeated pieces, such as two "the", either button
            // satisfies either slot.
            if (wordArray.get(posCompleteSen).toLowerCase().equalsIgnoreCase(tvItem.getText().toString().toLowerCase())) {
                tvItemWord.setTextColor(getResources().getColor(R.color.text_grey_800_color));
                tvItemWord.setText(wordArray.get(posCompleteSen));
                tvItem.setTextColor(getResources().getColor(R.color.background_grey_200_color));
                tvItem.setBackgroundResource(R.drawable.background_word_correct);
                // A used choice stops taking taps and drops out of the hint search, which checks
                // isClickable.
                tvItem.setClickable(false);
                // Filling the last slot reports the item and schedules the next question; the
                // index is still advanced below.
                if (posCompleteSen >= wordArray.size() - 1) {
                    nextQuestion();
                }
                playCorrect();
                countHint = 0;
                posCompleteSen++;
            } else {
                // countHint goes 0, 1, 2 over the first two wrong taps; the third and every later
                // wrong tap take this branch, because only a correct tap resets it.
                if (countHint >= 2) {
                    getHintView();
                    playSound(currenPhraseEntry.getMp3());
                } else {
                    playincorrect();
                    startShekelButton(tvItem);
                    countHint++;
                }

            }
        });
        tvItem.setPadding(padSizeWidth, padSize, padSizeWidth, padSize);
        LinearLayout.LayoutParams marginItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginItem.setMargins(marginSize, marginSize, marginSize, marginSize);
        tvItem.setLayoutParams(marginItem);
        flexbox.addView(tvItem);
    }

    private void startShekelButton(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
    }

    /**
     * Reports a wrong answer on every call, then highlights the first unused choice whose text
     * equals the expected word.
     */
    private void getHintView() {
        ((TestActivity) Objects.requireNonNull(getActivity())).updateProgress(false);
        // Unlike the click handler, this text match is case-sensitive.
        for (int i = 0; i < listChoose.size(); i++) {
            TextView tvItem = flexboxChoose.findViewById(i);
            if (tvItem != null && tvItem.isClickable() && tvItem.getText().equals(wordArray.get(posCompleteSen))) {
                tvItem.setBackgroundResource(R.drawable.background_hintview);
                tvItem.setTextColor(getResources().getColor(R.color.text_white_color));
                break;
            }
        }

    }
}
