/*
 * Shows one vocabulary entry and lets the user record and replay their own pronunciation of it.
 * The entry comes from the arguments or saved state. onCreateView fills in its text, star rating
 * and favourite icon, builds a Recorder keyed by the entry title and asks the host
 * RecorderActivity to play the reference sound. Recording runs as a chain: a tap checks the
 * microphone permission and starts a three-second countdown, startRecorder begins recording under
 * a second countdown, and stopRecorder ends it on a tap or when that countdown finishes. The
 * favourite toggle writes through BookMarkDB and redraws the icon.
 */
package com.jalnotia.englishpronunciation.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.RecorderActivity;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.object.Recorder;

public class RecorderFragment extends Fragment {
    /**
     * Entry being practised; addFav changes its remind flag in place, and the entry is written
     * back into the saved state.
     */
    private VocabularyEntry phraseEntry;
    private CircleButton cbPlaySound;
    private TextView tvEnglish, tvPinyin, tvTranslate;
    private TextView tvStop, tvRecord;
    private View fragment;
    private ImageView imgFav;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;
    /**
     * Built for each view from the entry title; its isRecorded result decides whether the listen
     * button starts out visible.
     */
    private Recorder recorder;
    /**
     * Timer for the length of a recording, created in startRecorder.
     */
    private CountDownTimer countDownTimer;
    /**
     * Pre-recording countdown, created again on each record tap.
     */
    private CountDownTimer timer;

    /**
     * Stores the entry in the arguments, so a fragment recreated by the system reads it back in
     * onCreate.
     */
    public static RecorderFragment newInstance(VocabularyEntry entry) {
        RecorderFragment fragment = new RecorderFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (VocabularyEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state is read after the arguments, so the entry saved with its current remind flag
        // wins on recreation.
        if (savedInstanceState != null) {
            phraseEntry = (VocabularyEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvPinyin = fragment.findViewById(R.id.tv_pinyin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);
        lnBtnRecord = fragment.findViewById(R.id.ln_btn_record);
        lnBtnStop = fragment.findViewById(R.id.ln_btn_stop);
        lnBtnListen = fragment.findViewById(R.id.ln_btn_listen);
        tvRecord = fragment.findViewById(R.id.tv_record);
        tvStop = fragment.findViewById(R.id.tv_stop);
        // getTranslate is compared with equals directly, so the entry needs a non-null
        // translation, and an empty one hides the view; a null or empty pinyin hides its view.
        tvEnglish.setText(phraseEntry.getTitle());
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        if (phraseEntry.getPinyin() != null && !phraseEntry.getPinyin().equals("")) {
            tvPinyin.setText(phraseEntry.getPinyin());
        } else {
            tvPinyin.setVisibility(View.GONE);
        }
        // Stars and the favourite icon are drawn from the entry before any listener is set.
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        recorder = new Recorder(getActivity(), phraseEntry.getTitle());
        // Listen is shown only when a recording for this title already exists.
        if (recorder.isRecorded()) {
            lnBtnListen.setVisibility(View.VISIBLE);
        } else {
            lnBtnListen.setVisibility(View.GONE);
        }

        ((RecorderActivity) getActivity()).playSound();
        // The host plays the reference sound once when the view is built and again on each tap;
        // the cast needs a RecorderActivity host.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((RecorderActivity) getActivity()).playSound();
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        lnBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the tap only requests it, with request code 10, and
                // returns without recording; a later tap records once it is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                // Record and listen stay disabled until stopRecorder turns them back on, so no
                // second countdown or playback can overlap a recording.
                lnBtnRecord.setClickable(false);
                lnBtnListen.setClickable(false);
                //run count down
                timer = new CountDownTimer(3010, 1000) {
                    // With 3010 ms and a 1000 ms step the label counts 3, 2, 1 by integer
                    // division; the extra 10 ms keeps the first tick at 3 instead of a value just
                    // under 3000 showing 2.
                    @Override
                    public void onTick(long l) {
                        tvRecord.setText((l / 1000) + "");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the label changes and recording begins.
                        tvRecord.setText(R.string.btn_recording);
                        startRecorder();
                    }
                };
                timer.start();
            }
        });

        lnBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecorder();
            }
        });

        lnBtnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recorder.playSoundRecorded();
            }
        });

        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Leaving the word during the countdown or a recording ends both and frees the microphone.
        if (timer != null) {
            // Timers are cancelled before the recorder stops, so no tick or finish runs against
            // the destroyed view; stop is called whether or not a recording is running.
            timer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        recorder.stop();
        super.onDestroyView();
    }

    /**
     * Starts recording plus a countdown of Def.NUM_TIME_RECODER ms shown on the stop button; when
     * it runs out the recording stops by itself.
     */
    private void startRecorder() {
        recorder.start();
        countDownTimer = new CountDownTimer(Def.NUM_TIME_RECODER, 1000) {
            @Override
            public void onTick(long l) {
                // Remaining whole seconds, e.g. 4999 ms shows 4.
                tvStop.setText((l / 1000) + "");
            }

            @Override
            public void onFinish() {
                stopRecorder();
            }
        };
        countDownTimer.start();
        lnBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * Common end of a recording for both the stop tap and the countdown finish; cancelling the
     * countdown keeps a manual stop from running this a second time. Listen is made visible so the
     * new take can be played.
     */
    private void stopRecorder() {
        recorder.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        lnBtnStop.setVisibility(View.GONE);
        lnBtnRecord.setClickable(true);
        lnBtnListen.setClickable(true);
        tvRecord.setText(R.string.btn_record);
        lnBtnListen.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the first rating stars out of five; any value outside 1 to 5, including 0, shows all
     * five empty.
     */
    public void updateStar(int rating) {
        switch (rating) {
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
                break;
        }
    }

    /**
     * Toggles the remind flag: turning it on adds a bookmark entry, turning it off removes the
     * remind entry; a toast confirms either way and the icon follows the new flag.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    /**
     * Icon follows phraseEntry.isRemind; called when the view is built and after each toggle.
     */
    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }
}
