/*
 * Robolectric tests for the recorder screen, which is opened on a word list at a given position
 * and builds its content in a fragment tagged "fragment". Before each test, a media-info provider
 * is installed that logs every data source the shadow player loads into played. This lets a test
 * see what was sounded. The tests move the paused main looper's clock by hand so they can follow
 * the countdown and the automatic stop of a recording. recorderOf reaches through the fragment's
 * private fields to the live MediaRecorder, and it has to be called again for each take.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.database.BookMarkDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RecorderActivityTest extends AppTestCase {
    /**
     * Filled in load order by the provider below; a test takes its size before an action and then
     * reads the entry at that index to find the newest source.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void recordPlayedSounds() {
        // Called for each data source the shadow player is given; MediaInfo(500, 0) reports a 500
        // ms duration and no preparation delay, so any source can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // The screens read words and bookmarks from this database, so it has to be in place before
        // any activity is built.
        installDatabase();
    }

    private RecorderActivity open(int position) {
        Intent intent = new Intent(app, RecorderActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", words(1))
                .putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
        // setup() runs create, start and resume, so the fragment and the first sound are already
        // requested when this returns.
        return Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
    }

    private static View view(Activity a, int id) {
        // The fragment is added by a transaction, which may still be pending; executing pending
        // transactions first keeps findFragmentByTag from returning null.
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void clock(long ms) {
        // The main looper is paused, so nothing posted with a delay runs until its clock is moved;
        // idleFor runs every task due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheWordPlaysItsSoundHandsWrapAndHeartTogglesTheFavourite() {
        RecorderActivity a = open(5);
        // Position 5 is the last of the six entries, so a right tap wraps to entry 0 ("sit"). Two
        // left taps then go 0 → 5 → 4 ("milk").
        assertEquals("in the city", text(a, R.id.tvenglish));
        assertFalse(played.isEmpty());
        a.findViewById(R.id.img_hand_right).performClick();
        assertEquals("sit", text(a, R.id.tvenglish));
        a.findViewById(R.id.img_hand_left).performClick();
        a.findViewById(R.id.img_hand_left).performClick();
        assertEquals("milk", text(a, R.id.tvenglish));

        view(a, R.id.img_fav).performClick();
        assertEquals(5, new BookMarkDB(app).getAllRemindEntry(true).get(0).getId());
        // getCreatedFromResId tells which drawable resource the heart was last set from.
        assertEquals(R.drawable.ic_favorate_on, shadowOf(((ImageView) view(a, R.id.img_fav)).getDrawable()).getCreatedFromResId());
        view(a, R.id.img_fav).performClick();
        assertTrue(new BookMarkDB(app).getAllRemindEntry(true).isEmpty());
    }

    @Test
    public void withoutAListTheHandsDoNothing() {
        // No list and no position extras, so there is nothing for the hands to move through.
        RecorderActivity a = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        a.findViewById(R.id.img_hand_right).performClick();
        a.findViewById(R.id.img_hand_left).performClick();
        // No fragment is ever added and the activity stays open, so the taps are simply ignored.
        assertNull(a.getFragmentManager().findFragmentByTag("fragment"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void recordAsksForTheMicrophoneCountsDownRecordsStopsAndListens() throws Exception {
        RecorderActivity a = open(1);
        // No recording exists yet for this word, so the listen button starts hidden.
        assertEquals(View.GONE, view(a, R.id.ln_btn_listen).getVisibility());
        view(a, R.id.ln_btn_record).performClick();
        // Without the permission, the first tap only asks for RECORD_AUDIO and leaves the label
        // unchanged.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(a.getString(R.string.btn_record), text(a, R.id.tv_record));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        view(a, R.id.ln_btn_record).performClick();
        // A zero-length idle runs what the tap has already posted, which shows the first count.
        clock(0);
        assertEquals("3", text(a, R.id.tv_record));
        clock(1000);
        assertEquals("2", text(a, R.id.tv_record));
        clock(1000);
        assertEquals("1", text(a, R.id.tv_record));
        // 1010 rather than 1000 puts the clock at 3010 ms after the tap, just past the step due at
        // 3000 ms.
        clock(1010);
        assertEquals(a.getString(R.string.btn_recording), text(a, R.id.tv_record));
        assertEquals(View.VISIBLE, view(a, R.id.ln_btn_stop).getVisibility());
        ShadowMediaRecorder recorder = recorderOf(a);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File file = new File(recorder.getOutputPath());
        // The file is named after the word at position 1 ("ship") and sits under a fixed folder in
        // the app's external files dir.
        assertEquals(new File(app.getExternalFilesDir(null), "jalnotia.englishpronunciation/recorder/ship.mp3"), file);
        // The shadow recorder writes no audio, so these bytes make the recording exist on disk for
        // the listen and reopen checks below.
        Files.write(file.toPath(), new byte[]{1, 2, 3}); // what the microphone wrote

        // Recording began about 3000 ms after the tap, so the clock now stands about 8.9 s into
        // the recording, and it must still be running.
        clock(8900);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        clock(200); // about 9 s after the start it stops by itself
        // A further 200 ms (about 9.1 s in) finds the recorder released, so the automatic stop
        // falls between these two checks.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, view(a, R.id.ln_btn_stop).getVisibility());
        assertEquals(a.getString(R.string.btn_record), text(a, R.id.tv_record));
        int before = played.size();
        view(a, R.id.ln_btn_listen).performClick();
        // The first source loaded after the tap is the recording's absolute path.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), played.get(before));

        // A second take stopped by hand; its timer then ends nothing more.
        view(a, R.id.ln_btn_record).performClick();
        // 3010 ms covers the 3-2-1 countdown so that the second take is recording.
        clock(3010);
        ShadowMediaRecorder second = recorderOf(a);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, second.getState());
        view(a, R.id.ln_btn_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
        assertEquals(View.GONE, view(a, R.id.ln_btn_stop).getVisibility());
        // 9020 ms passes the second take's automatic-stop time; the label stays btn_record, so the
        // old timer changes nothing.
        clock(9020);
        assertEquals(a.getString(R.string.btn_record), text(a, R.id.tv_record));

        // Reopening the recorded word shows listen at once.
        assertEquals(View.VISIBLE, view(open(1), R.id.ln_btn_listen).getVisibility());
    }

    private static ShadowMediaRecorder recorderOf(Activity a) {
        // Reads the fragment's private field "recorder" and then its field "mediaRecorder" by
        // reflection, so renaming either field breaks this helper.
        Object recorder = ReflectionHelpers.getField(a.getFragmentManager().findFragmentByTag("fragment"), "recorder");
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
    }
}
