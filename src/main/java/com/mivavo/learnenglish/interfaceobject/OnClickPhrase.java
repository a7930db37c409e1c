package com.mivavo.learnenglish.interfaceobject;

/**
 * Sound callbacks from phrase rows and test questions to the screen that plays them.
 */
public interface OnClickPhrase {

    /**
     * Plays the word at this position of the caller's list.
     */
    void playSoundPhrase(int position);

    /**
     * Plays these mp3 bytes.
     */
    void playSoundPhrase(byte[] mp3);

    /**
     * Plays the asset file of this name (such as correct.mp3).
     */
    void playSoundAsset(String fileName);
}
