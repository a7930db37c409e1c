/*
 * Shows phrases one at a time and scores how well the user pronounces each one, from 1 to 5 stars.
 * The list comes from the intent or, when that is absent or empty, from a server request whose
 * result arrives on handler. initView then shows the first fragment and creates speaker, which
 * gates both navigation and recording. A speaker tap either opens the system speech recognizer,
 * once ReferenceControl has flagged an earlier failure, or starts NoPopupVoiceRecognizer through a
 * 500 ms timer and handlerStartVoice. Both paths turn the similarity into stars, save the entry
 * with BookMarkDB and update the current fragment.
 */
package com.jalnotia.englishpronunciation;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.englishpronunciation.base.BaseActivity;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.control.ServerDataController;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.fragment.PracticePhraseFragment;
import com.jalnotia.englishpronunciation.object.Speaker;
import com.jalnotia.englishpronunciation.voice.BaseVoiceRecognizer;
import com.jalnotia.englishpronunciation.voice.NoPopupVoiceRecognizer;
import com.jalnotia.englishpronunciation.voice.VoiceRecognitionListener;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PracticePhraseActivity extends BaseActivity {
    /**
     * onActivityResult matches this request code to pick out the results from startSpeakerGoogle.
     */
    private final int SPEECH_RECOGNITION_CODE = 1111;
    ArrayList<VocabularyEntry> data = new ArrayList<>();
    PracticePhraseFragment curentFragment;
    VocabularyEntry phraseCurrentEntry = new VocabularyEntry();
    /**
     * Position in data of the phrase on screen; navigation wraps it around both ends of the list.
     */
    int indexCurrent = 0;
    View adsFragment;
    View mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_phrase);
        // The cast is unchecked, and a missing extra leaves data null, which sends onCreate to
        // getdata below.
        data = (ArrayList<VocabularyEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        adsFragment = findViewById(R.id.ads_fragment);
        mainFragment = findViewById(R.id.main_fragment);

        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.img_hand_right).setOnClickListener(v -> nextQuestion());
        findViewById(R.id.img_hand_left).setOnClickListener(v -> previousQuestion());
        findViewById(R.id.fr_speaker).setOnClickListener(
                v -> {
                    // Nothing to record until the list has arrived and the speaker exists.
                    if (speaker == null) {
                        return;
                    }
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Asks for the microphone and returns without recording; recording can
                        // only start on a later tap, once permission is granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                        return;
                    }
                    if (!UtilFunction.isOnline(this)) {
                        UtilToast.showMessage(R.string.no_internet_connect, this);
                        return;
                    }
                    //Google Speaker
                    if (ReferenceControl.isSpeakerError(this)) {
                        startSpeakerGoogle();
                        return;
                    }

                    // A tap during recording acts as stop: it lowers the speaker, stops the
                    // recognizer and resets the retry count.
                    if (speaker.isVoicing() && voice != null) {
                        speaker.stop();
                        speaker.moveDown(600);
                        voice.stop();
                        countSpeech = 0;
                        return;
                    }
                    speaker.moveUp(500);
                    // The timer's 500 ms delay matches the speaker's 500 ms rise. The timer thread
                    // can't touch views, so it posts to handlerStartVoice, which is created on the
                    // main thread along with the activity.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                        }
                    };
                    timer.schedule(task, 500);
                }
        );
        initAds(true, true);
        // A null or empty list triggers the server fetch, and initView then runs from handler.
        if (data == null || data.size() == 0) {
            getdata();
        } else initView();
    }

    Speaker speaker;

    /**
     * speaker is created only here; until then the navigation and record handlers do nothing.
     */
    private void initView() {
        UtilFunction.fadein(this, R.id.main_fragment, 700);
        phraseCurrentEntry = data.get(indexCurrent);
        // The first phrase uses the fade transition, unlike the slide used when navigating.
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xFFF44336);
        speaker.show();
    }

    private void getdata() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_ALL_LIST_VOCABULARY);
        // The controller runs on the thread pool executor and is given handler, which receives the
        // result as message.obj and calls initView.
        ServerDataController controller = new ServerDataController(this, handler, mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            WebserviceMess mess = (WebserviceMess) message.obj;
            // A message without a WebserviceMess is ignored, which leaves the screen without a
            // speaker.
            if (mess == null) return false;

            data = (ArrayList<VocabularyEntry>) mess.getData();
            BookMarkDB bookMarkDB = new BookMarkDB(PracticePhraseActivity.this);
            bookMarkDB.setBookmark(data);
            initView();
            return false;
        }
    });

    protected void changeFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in,
                R.animator.fade_out);
        transaction.replace(R.id.main_fragment, fragment, "fragment");
        transaction.commit();
    }

    /**
     * True gives the slide used by nextQuestion, and false the mirror image used by
     * previousQuestion.
     */
    private void changeFragment(Fragment fragment, boolean isLeft2Right) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (isLeft2Right) {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out);
        } else {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }
        transaction.replace(R.id.main_fragment, fragment, "fragment");
        transaction.commit();
    }

    private void nextQuestion() {
        // Blocked until initView has run and while recording is on, so the phrase can't change
        // under an active recognizer.
        if(speaker == null || speaker.isVoicing()){
            return;
        }
        // Navigating hides the ad view and brings back the phrase view.
        adsFragment.setVisibility(View.GONE);
        mainFragment.setVisibility(View.VISIBLE);
        indexCurrent++;
        // Example: with 5 phrases, index 4 becomes 5 and wraps to 0.
        if (indexCurrent >= data.size()) {
            indexCurrent = 0;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion() {
        if(speaker == null || speaker.isVoicing()){
            return;
        }
        adsFragment.setVisibility(View.GONE);
        mainFragment.setVisibility(View.VISIBLE);
        indexCurrent--;
        // Example: with 5 phrases, index 0 becomes -1 and wraps to 4.
        if (indexCurrent < 0) {
            indexCurrent = data.size() - 1;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    NoPopupVoiceRecognizer voice;

    /**
     * The last smoothed level drawn by speaker; each start of speech restores it to the -2.5
     * baseline.
     */
    double levelsoundBefore = -2.5;
    /**
     * Counts error retries for the current attempt; it is reset on start, on stop and on a result.
     */
    int countSpeech = 0;

    final Handler handlerStartVoice = new Handler(message -> {
        countSpeech = 0;
        startVoice();
        return false;
    });
    /**
     * Becomes true at the first sound-level callback, and the 5 s check in onStartOfSpeech reads
     * it.
     */
    boolean isSuccessVoice = false;

    public void startVoice() {
        // Stops the old recognizer before replacing it, so only one is listening.
        if (voice != null) {
            voice.stop();
        }

        voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {

            @Override
            public void onStartOfSpeech() {
                speaker.setVoicing(true);
                levelsoundBefore = -2.5;
                speaker.update(levelsoundBefore);
                // If no sound level has arrived 5000 ms after speech starts, recording stops and
                // the error flag is set, so later taps use the system recognizer.
                if (!isSuccessVoice) {
                    new Handler().postDelayed(() -> {
                        if (!isSuccessVoice) {
                            Toast.makeText(PracticePhraseActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                            ReferenceControl.setSpeakerError(PracticePhraseActivity.this, true);
                        }

                    }, 5000);
                }
            }

            @Override
            public void onReadyForSpeech() {
                Toast toast_st = Toast.makeText(PracticePhraseActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getTitle(), Toast.LENGTH_SHORT);
                toast_st.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast_st.show();
            }

            @Override
            public void onSpeeching(double level) {
                isSuccessVoice = true;
                double l;
                // The drawn level moves a fixed step toward the input, up 0.9 or down 0.4,
                // whatever the size of the gap. Example: from -2.5, an input of 3 gives -1.6, then
                // an input of -5 gives -2.0.
                if (level > levelsoundBefore)
                    l = levelsoundBefore + 0.9;
                else
                    l = levelsoundBefore - 0.4;
                speaker.update(l);
                levelsoundBefore = l;
            }

            @Override
            public void onResultOfSpeech(double sim, String result) {
                // Similarity maps to stars with strict bounds: above 0.92 gives 5, above 0.8 gives
                // 4, above 0.6 gives 3, above 0.4 gives 2, and anything else gives 1. So exactly
                // 0.8 gives 3.
                int indexStar = 1;
                if (sim > 0.92) {
                    indexStar = 5;
                } else if (sim > 0.8) {
                    indexStar = 4;
                } else if (sim > 0.6) {
                    indexStar = 3;
                } else if (sim > 0.4) {
                    indexStar = 2;
                }
                phraseCurrentEntry.setStar(indexStar);
                BookMarkDB bookMarkDB = new BookMarkDB(PracticePhraseActivity.this);
                // Stores the entry together with its new star count.
                bookMarkDB.addBookmarkEntry(phraseCurrentEntry);
                Toast.makeText(PracticePhraseActivity.this, indexStar + " star", Toast.LENGTH_SHORT).show();
                curentFragment.updateStar(indexStar);
                speaker.stop();
                speaker.moveDown(600);
                voice.stop();
                countSpeech = 0;
            }

            @Override
            public void onErrorOfSpeech(String message) {
                // Each error under the limit listens again and adds one to the count, so errors
                // one to four retry and the fifth stops. The toast and the stop run only if the
                // speaker is still recording.
                if (countSpeech > 3) {
                    if (speaker.isVoicing()) {
                        Toast.makeText(PracticePhraseActivity.this, message + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                        speaker.stop();
                        speaker.moveDown(600);
                        voice.stop();
                    }
                    return;
                }
                voice.listen(getNameSpeech());
                countSpeech++;
            }
        });
        voice.listen(getNameSpeech());
    }

    /**
     * Strips ? ' . , and ! and trims the ends, keeping inner spaces. For example, " Don't go, Tom!
     * " becomes "Dont go Tom". The result goes to voice.listen and is the reference for similarity
     * scoring.
     */
    private String getNameSpeech() {
        String name = phraseCurrentEntry.getTitle().trim();
        String removedString = "?";
        name = name.replace(removedString, "");
        removedString = "'";
        name = name.replace(removedString, "").trim();
        removedString = ".";
        name = name.replace(removedString, "").trim().trim();
        removedString = ",";
        name = name.replace(removedString, "").trim().trim();
        removedString = "!";
        name = name.replace(removedString, "").trim();
        return name;
    }

    private void startSpeakerGoogle() {
        // The system speech activity is the fallback path; its result arrives in onActivityResult
        // under SPEECH_RECOGNITION_CODE.
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for up to 3 candidate transcriptions in British English (en-GB). The extra key
        // sets a 20000 ms silence length.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getTitle().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Def.LANG_CODE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANG_CODE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            // When no activity can handle speech recognition, UtilFunction.showEnableGoogleSpeaker
            // is shown instead.
            UtilFunction.showEnableGoogleSpeaker(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SPEECH_RECOGNITION_CODE: {
                // A cancelled or empty result leaves the stars unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Starts below any similarity so the best candidate wins; an empty list leaves
                    // -1 and scores 1 star. Example: candidates at 0.5 and 0.85 give a max of 0.85
                    // and 4 stars.
                    double max = -1;
                    for (String str : result) {
                        double sim = BaseVoiceRecognizer.similarity(getNameSpeech(), str);
                        if (sim > max)
                            max = sim;
                    }
                    int indexStar = 1;
                    if (max > 0.92) {
                        indexStar = 5;
                    } else if (max > 0.8) {
                        indexStar = 4;
                    } else if (max > 0.6) {
                        indexStar = 3;
                    } else if (max > 0.4) {
                        indexStar = 2;
                    }
                    // Same star scale and save as in onResultOfSpeech, but there is no speaker
                    // state to reset because the system activity did the recording.
                    phraseCurrentEntry.setStar(indexStar);
                    BookMarkDB bookMarkDB = new BookMarkDB(this);
                    bookMarkDB.addBookmarkEntry(phraseCurrentEntry);
                    Toast.makeText(PracticePhraseActivity.this, indexStar + " star", Toast.LENGTH_SHORT).show();
                    curentFragment.updateStar(indexStar);
                }
                break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The recognizer holds this screen through its listener, so it is stopped and freed here.
        if (voice != null) {
            voice.stop();
        }
        super.onDestroy();
    }
}
