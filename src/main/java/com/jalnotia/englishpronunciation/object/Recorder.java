/*
 * Each Recorder is bound at construction to one file path derived from a word title. start and
 * stop drive a MediaRecorder into that file, and playSoundRecorded plays it with a MediaPlayer.
 * Recording and playback never overlap, because start stops both first, and each player is
 * released when it finishes or fails. With no storage folder or no title the path is null and
 * every method does nothing.
 */
package com.jalnotia.englishpronunciation.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.jalnotia.englishpronunciation.common.Def;

import java.io.File;
import java.util.Locale;

import mivavo.lib.common.UtilStorage;

/**
 * Records the microphone into one file per word title (in the app storage folder's recorder
 * sub-folder) and plays that recording back. A new recording replaces the old one.
 */
public class Recorder {
    /**
     * Free space the storage folder must have for a path to be given.
     */
    private static final long MIN_FREE_SPACE = 2097152L;

    private final Context context;
    private final File file;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    public Recorder(Context context, String title) {
        this.context = context;
        File storage = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER,
                MIN_FREE_SPACE, true);
        if (storage == null || title == null) {
            file = null;
        } else {
            // The title "  Good Morning " becomes "good_morning", so the same word always maps to
            // the same file and a new recording overwrites the old one.
            String name = title.trim().toLowerCase(Locale.ENGLISH).replace(" ", "_");
            file = new File(storage.getAbsolutePath() + "/" + Def.SDCARD_RECORD_FOLDER_NAME
                    + "/" + name + Def.TYPE_MP3);
        }
    }

    /**
     * Starts recording the microphone into this title's file. Does nothing without storage.
     */
    public void start() {
        if (file == null) return;
        // Ends any earlier recording and playback, so that only one MediaRecorder and no player
        // hold the file.
        stop();
        stopPlaying();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The recorder sub-folder may not exist on first use.
            dir.mkdirs();
        }
        // API 31 and up have the context constructor; older systems have only the no-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaRecorder = new MediaRecorder(context);
        } else {
            mediaRecorder = new MediaRecorder();
        }
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that failed to prepare or start is released and cleared, so a later stop
            // does nothing.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops recording and keeps the file. Does nothing when not recording.
     */
    public void stop() {
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was written: the file holds no recording.
            e.printStackTrace();
            if (file != null) file.delete();
        }
        // Released whether stop succeeded or threw.
        mediaRecorder.release();
        mediaRecorder = null;
    }

    /**
     * Whether this title has a recording.
     */
    public boolean isRecorded() {
        return file != null && file.exists();
    }

    /**
     * Plays this title's recording from the start.
     */
    public void playSoundRecorded() {
        if (!isRecorded()) return;
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // The player is released as soon as the clip ends.
            mediaPlayer.setOnCompletionListener(mp -> stopPlaying());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
