/*
 * Shows one speaking item: the entry's title, pinyin and translation, five star images for a
 * score, and a skip control. The entry arrives through the arguments and is kept across recreation
 * in the saved-instance bundle. Scoring is driven from outside through updateStar, and a tap on
 * skip hands control to TestActivity.skipQuestion.
 */
package com.jalnotia.englishpronunciation.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.TestActivity;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import java.util.Objects;

public class TestSpeakingFragment extends BaseTestFragment {
    /**
     * Root view returned by onCreateView and used to look up the child views.
     */
    private View fragment;
    private VocabularyEntry phraseEntry;
    private TextView tvEnglish;
    private TextView tvPinyin;
    private TextView tvTranslate;
    private ImageView imgStar1;
    private ImageView imgStar2;
    private ImageView imgStar3;
    private ImageView imgStar4;
    private ImageView imgStar5;

    /**
     * Stores the single entry in the arguments bundle for onCreate to read.
     */
    public static TestSpeakingFragment newInstance(VocabularyEntry phraseEntry) {
        TestSpeakingFragment fragment = new TestSpeakingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state is read second, so it replaces the argument value when the fragment is
        // recreated.
        if (savedInstanceState != null) {
            phraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the entry back under the same key so onCreate can restore it.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);

        // phraseEntry and its translation are read without null checks, so the entry must have
        // been supplied and getTranslate must return a string.
        tvEnglish.setText(phraseEntry.getTitle());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides its view instead of leaving a blank line.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a tap that arrives after detachment from reaching the activity.
                if (isAdded()) {
                    ((TestActivity) Objects.requireNonNull(getActivity())).skipQuestion();
                }
            }
        });
        return fragment;
    }

    /**
     * Lights the first stars and dims the rest, after the base implementation runs. For example,
     * star 3 turns stars 1 to 3 on and stars 4 and 5 off. Values 1 to 5 map this way, and 0,
     * negatives or anything above 5 fall to the default branch, which turns all five off.
     */
    @Override
    public void updateStar(int star) {
        super.updateStar(star);
        switch (star) {
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
        }
    }
}
