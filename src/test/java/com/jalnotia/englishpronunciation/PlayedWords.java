/*
 * Test helper that hooks Robolectric's media layer so each file descriptor the app plays is traced
 * back to a vocabulary word, and that word is appended to a live list. record must be called
 * before the app opens any audio, and the list it returns keeps growing afterwards.
 */
package com.jalnotia.englishpronunciation;

import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names, in order, the words the app hands to MediaPlayer: the app writes a word's mp3 bytes to a
 * file and passes its descriptor, so the bytes behind each descriptor tell which word it was.
 * Each clip lasts 500 ms of the looper's clock.
 */
public final class PlayedWords {
    public static List<String> record(List<VocabularyEntry> words) {
        List<String> played = new ArrayList<>();
        // Reads the whole file behind the descriptor and compares it byte for byte with every
        // word's mp3. The last match wins, and no match records "?". The key it returns appends
        // the running count, so the first clip, if it is ship, gives ship#1.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            byte[] bytes;
            try {
                bytes = new FileInputStream(fd).readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String name = "?";
            for (VocabularyEntry w : words) {
                if (Arrays.equals(w.getMp3(), bytes)) {
                    name = w.getTitle();
                }
            }
            played.add(name);
            return name + "#" + played.size();
        });
        // Every data source reports 500 ms of duration and a preparation delay of 0, so
        // preparation completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return played;
    }
}
