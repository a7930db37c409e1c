package com.jalnotia.englishpronunciation.voice;

/**
 * Callbacks of a voice recognizer, all called on the main thread.
 */
public interface VoiceRecognitionListener {

    /**
     * A listening session started (called once for each listen()); speech may not have begun yet.
     */
    void onStartOfSpeech();

    /**
     * The recognizer is listening and waits for speech.
     */
    void onReadyForSpeech();

    /**
     * The sound level (in dB, roughly -2 to 10) changed while listening.
     */
    void onSpeeching(double level);

    /**
     * similarity runs from 0 to 1 and belongs to result, the best of the heard texts.
     */
    void onResultOfSpeech(double similarity, String result);

    /**
     * Listening failed; message says why.
     */
    void onErrorOfSpeech(String message);
}
