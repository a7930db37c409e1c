/*
 * Shows one category's words and plays their sounds. onCreate fills the header from the
 * CategoryEntry extra, wires the buttons and calls getData, which asks ServerDataController on a
 * pool thread for the category's words. The handler gets them back on the main thread, marks
 * bookmarks on them and builds the list's adapter. onResume applies the bookmarks again whenever
 * the screen returns, and the adapter calls back into playSoundPhrase, which writes the clip bytes
 * to a temp file and plays them through one shared MediaPlayer that onDestroy releases.
 */
package com.jalnotia.englishpronunciation;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.englishpronunciation.adapter.PhraseAdapter_;
import com.jalnotia.englishpronunciation.base.BaseActivity;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.control.ServerDataController;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * One category: its title, its words (play, favourite, translate, practise), and the ways to its
 * video, test and recorder.
 */
public class PronunciationActivity extends BaseActivity implements OnClickPhrase {
    /**
     * Kept as an empty entry when the intent carries none, so the title, translate and id calls
     * below always have an entry to read.
     */
    CategoryEntry categoryEntry = new CategoryEntry();
    /**
     * Starts empty and is replaced by the loaded list; the recorder button and onResume check it
     * before use.
     */
    ArrayList<VocabularyEntry> data = new ArrayList<>();
    PhraseAdapter_ adapter;
    RecyclerView list;
    /**
     * Created on the first play by resetPlayer and released in onDestroy.
     */
    private MediaPlayer mp;

    /**
     * Receives the category's words from ServerDataController.
     */
    Handler handler = new Handler(new Handler.Callback() {
        // The handler is built with the activity on the main thread, so this callback runs there
        // and may touch the list view directly.
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            // A failed or empty answer leaves the list as it was.
            if (mess == null || mess.getData() == null) {
                return false;
            }
            data = (ArrayList<VocabularyEntry>) mess.getData();
            BookMarkDB bookMarkDB = new BookMarkDB(PronunciationActivity.this);
            // Marks which loaded words are bookmarked before the adapter first draws them.
            bookMarkDB.setBookmark(data);
            // Each answer gets a new adapter; playSoundPhrase indexes this adapter's entries, not
            // data.
            adapter = new PhraseAdapter_(PronunciationActivity.this, data, PronunciationActivity.this);
            list.setAdapter(adapter);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_pronunciation);
        CategoryEntry entry = (CategoryEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEGORY_ENTRY);
        if (entry != null) {
            categoryEntry = entry;
        }

        ((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());
        TextView tvTranslate = findViewById(R.id.tv_translate);
        tvTranslate.setText(categoryEntry.getTranslate());
        // Hidden when the category has no translation, so an empty line takes no space.
        tvTranslate.setVisibility(categoryEntry.getTranslate() == null
                || categoryEntry.getTranslate().isEmpty() ? View.GONE : View.VISIBLE);

        list = findViewById(R.id.list_phrase);
        list.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_video).setOnClickListener(v -> {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra(DefMessage.EXTRA_VIDEO_ID, categoryEntry.getVideoId());
            intent.putExtra(DefMessage.EXTRA_VIDEO_DESCRIPTION, categoryEntry.getDescription());
            startActivity(intent);
        });
        findViewById(R.id.btn_test).setOnClickListener(v -> {
            // TestActivity loads the category's words itself from the id.
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra(DefMessage.EXTRA_CATEGORY_ENTRY, categoryEntry);
            startActivity(intent);
        });
        findViewById(R.id.btn_recorder).setOnClickListener(v -> {
            // Before the words arrive there is nothing to record, so the tap is ignored.
            if (data == null || data.isEmpty()) {
                return;
            }
            // RecorderActivity reads EXTRA_CATEGORY_ENTRY as a VocabularyEntry, so the category is
            // not sent under that key.
            Intent intent = new Intent(this, RecorderActivity.class);
            intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, data);
            // RecorderActivity starts at the first word of the list.
            intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
            startActivity(intent);
        });

        initAds(true, true);
        // Runs last, once the list view and the handler are ready for the answer.
        getData();
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_PHRASE);
        // The request carries only the category id; the answer comes back through handler.
        mess.setData(Integer.valueOf(categoryEntry.getId()));
        ServerDataController control = new ServerDataController(this, handler, mess);
        // The pool executor lets this request run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stars and favourites changed in practice, recorder or test show on return, and the
        // category's stored test score is read again before the next test starts from it.
        BookMarkDB bookMarkDB = new BookMarkDB(this);
        bookMarkDB.setCategoryBookMark(categoryEntry);
        // On the first resume the words have not arrived yet, so only the category is refreshed.
        if (adapter != null && data != null) {
            bookMarkDB.setBookmark(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position indexes the adapter's shown list (the filtered one during a search).
     */
    @Override
    public void playSoundPhrase(int position) {
        // Out-of-range positions are ignored, e.g. position 5 when the shown list holds 3 entries.
        if (adapter == null || position < 0 || position >= adapter.getEntries().size()) {
            return;
        }
        playMp3(adapter.getEntries().get(position).getMp3());
    }

    @Override
    public void playSoundPhrase(byte[] mp3) {
        playMp3(mp3);
    }

    @Override
    public void playSoundAsset(String fileName) {

    }

    /**
     * MediaPlayer reads from a file, so the bytes go to a temp file in the app's storage folder
     * first (as PhraseAdapter_ and RecorderActivity do).
     */
    private void playMp3(byte[] mp3SoundByteArray) {
        if (mp3SoundByteArray == null) {
            return;
        }
        try {
            // Picks a storage folder with at least the given free space; if there is none, nothing
            // plays.
            File directory = UtilStorage.getStorageDirByMinFreeSpace(this, Def.SDCARD_FOLDER, 2097152L, true);
            if (directory == null) {
                return;
            }
            File tempMp3 = File.createTempFile("temp", "mp3", directory);
            // Backs up the delete below in case the process ends before it runs.
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();

            // Stops and resets any clip still playing before the new one is set.
            MediaPlayer player = resetPlayer();
            FileInputStream fis = new FileInputStream(tempMp3);
            player.setDataSource(fis.getFD());
            fis.close();
            // The player keeps its own descriptor, so the file can go at once.
            tempMp3.delete();
            // prepare is synchronous, so start can follow at once on the same thread.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure, such as a full disk or an unreadable clip, is only logged and no sound
            // plays.
            e.printStackTrace();
        }
    }

    /**
     * One player is reused; a clip still playing is stopped first.
     */
    private MediaPlayer resetPlayer() {
        if (mp == null) {
            mp = new MediaPlayer();
        } else {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // reset returns the player to its idle state so that setDataSource can be called
                // again.
                mp.reset();
            } catch (Exception e) {
                // A player that throws here is discarded and a fresh one is used instead.
                mp.release();
                mp = new MediaPlayer();
            }
        }
        return mp;
    }

    @Override
    protected void onDestroy() {
        // Releases the native player so that it does not keep its audio resources after the screen
        // closes.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
}
