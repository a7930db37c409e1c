/*
 * Steps through a list of phrases one at a time in RecorderFragment and can play the current
 * phrase's MP3 bytes. onCreate reads the list, the start index and a category entry from the
 * intent, and initSpeakPhrase shows the first phrase with a fade. The arrow buttons then step
 * through the list with wraparound and a slide. playSound writes the bytes to a temp file in a
 * storage folder with enough free space and plays it through the MediaPlayer held in mp, which
 * onDestroy releases.
 */
package com.jalnotia.englishpronunciation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.jalnotia.englishpronunciation.base.BaseActivity;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.fragment.RecorderFragment;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {
    ArrayList<VocabularyEntry> data = new ArrayList<>();
    RecorderFragment curentFragment;
    VocabularyEntry phraseCurrentEntry = new VocabularyEntry();
    VocabularyEntry categoryEntry = new VocabularyEntry();
    int indexCurrent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        // The volume keys then adjust the music stream, which MediaPlayer plays on by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_recorder);
        // data may be null here, and initSpeakPhrase and both navigation methods check for that.
        data = (ArrayList<VocabularyEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        categoryEntry = (VocabularyEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEGORY_ENTRY);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousQuestion();
            }
        });
        initAds(true, true);
        UtilFunction.fadein(this, R.id.main_fragment, 1200);
        initSpeakPhrase();
    }

    private void initSpeakPhrase() {
        if (data != null && data.size() != 0) {
            // A start index of 0 is replaced by UtilRandom.getRandomIndex over the bounds 0 and
            // size - 1; any other index is used as given. With no phrases nothing is shown and
            // curentFragment stays null.
            if (indexCurrent == 0)
                indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
            changeFragment(curentFragment);
        }

    }


    /**
     * Fade for the first phrase; both overloads replace the same container under the tag
     * "fragment".
     */
    protected void changeFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in,
                R.animator.fade_out);
        transaction.replace(R.id.main_fragment, fragment, "fragment");
        transaction.commit();
    }

    private void changeFragment(Fragment fragment, boolean isLeft2Right) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // True gives the slide used by nextQuestion, and false the mirror image used by
        // previousQuestion.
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

    /**
     * Wraps to the first phrase after the last. Without phrases it does nothing.
     */
    private void nextQuestion() {
        if (data == null || data.size() == 0) return;
        indexCurrent++;
        if (indexCurrent >= data.size()) {
            // Example: with 3 phrases, index 2 becomes 3 and wraps to 0.
            indexCurrent = 0;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    /**
     * Wraps to the last phrase before the first. Without phrases it does nothing.
     */
    private void previousQuestion() {
        if (data == null || data.size() == 0) return;
        indexCurrent--;
        if (indexCurrent < 0) {
            // Example: with 3 phrases, index 0 becomes -1 and wraps to 2.
            indexCurrent = data.size() - 1;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /**
     * Created on the first playSound call and reused after that.
     */
    private MediaPlayer mp;

    /**
     * Returns false when no folder with 2 * 1024 * 1024 = 2097152 bytes free is found, or when any
     * step throws. Returns true once playback has started.
     */
    public boolean playSound() {
        File f;
        try {
            File dir = UtilStorage.getStorageDirByMinFreeSpace(this, Def.SDCARD_FOLDER, 2 * 1024 * 1024, true);
            if (dir == null) return false;
            // Write the entry's audio to a temp file so MediaPlayer can read it
            f = File.createTempFile("temp", "mp3", dir);
            // Each call makes a new temp file, deleted once the player holds its descriptor.
            f.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(phraseCurrentEntry.getMp3());
            fos.close();
            // An existing player is reset so it can take the new source.
            if (mp != null) {
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            FileInputStream fis = new FileInputStream(f);
            // The player reads through the file descriptor of the temp file just written and
            // keeps its own copy, so the stream and the file can go at once.
            mp.setDataSource(fis.getFD());
            fis.close();
            f.delete();
            // prepare is synchronous, so playSound returns only after the file has been loaded.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {

        if (mp != null) {
            // Frees the player's native resources; mp itself is not set to null here.
            mp.release();
        }
        super.onDestroy();
    }
}
