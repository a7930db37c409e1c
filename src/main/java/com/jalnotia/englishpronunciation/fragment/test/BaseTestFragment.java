/*
 * Shared base for test screens: it holds an OnClickPhrase callback and routes the fixed feedback
 * sounds and phrase audio through it.
 */
package com.jalnotia.englishpronunciation.fragment.test;

import android.app.Fragment;

import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;

public class BaseTestFragment extends Fragment {
    public OnClickPhrase onClickPhrase;

    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    /**
     * Each sound helper does nothing while no callback is set, so subclasses may call these
     * helpers before setOnClickPhrase, or without it.
     */
    protected void playincorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("incorrect.mp3");
        }
    }

    protected void playCorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("correct.mp3");
        }
    }

    protected void playSound(byte[] phrase) {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundPhrase(phrase);
        }
    }

    public void updateStar(int star){

    }
}
