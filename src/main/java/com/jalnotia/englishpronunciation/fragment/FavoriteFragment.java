/*
 * Shows the favorite entries returned by BookMarkDB.getAllRemindEntry(false) in a list, with
 * buttons that open the recorder and practice screens, and a play-all toggle that plays each
 * entry's mp3 in turn. Loading runs on a worker thread that signals handler; the handler callback
 * builds the adapter and sets which sections are visible. When the fragment was created with a
 * position, the callback also scrolls to that row, highlights it and plays it. One MediaPlayer and
 * the index indexCurrentEntry are shared by single-row playback and the play-all loop. Pausing or
 * tapping a row clears the loop flag, and detaching releases the player.
 */
package com.jalnotia.englishpronunciation.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.englishpronunciation.PracticePhraseActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.RecorderActivity;
import com.jalnotia.englishpronunciation.adapter.PhraseAdapter;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
	LinearLayout ln_empty;
	boolean isResume=false;
	ListView favListview;
	/**
	 * Holds -1 when no row should be jumped to; otherwise it is set from the arguments in
	 * onCreate.
	 */
	int posReminder=-1;
    /**
     * The row currently highlighted or played. Both practice buttons also pass it as their
     * starting position.
     */
    int indexCurrentEntry=0;
	PhraseAdapter adapter;
	ArrayList<VocabularyEntry> lsttopic;
    MediaPlayer mp;
	ImageView imgPlayAllSound;
	boolean isPlayingAllSound = false;
    private View fragment;

    /**
     * The position is stored boxed through putSerializable and read back in onCreate with getInt,
     * using the same key.
     */
    public static FavoriteFragment newInstance(int pos) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY_POS, pos);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            posReminder = args.getInt(DefMessage.EXTRA_PHRASE_ENTRY_POS, -1);
        }
    }

    /**
     * The loader sends message 0, but the callback ignores the message and only reads lsttopic, so
     * lsttopic must be assigned before the message is sent.
     */
    Handler handler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// A null or empty list shows the empty layout and hides the practice section. No new
			// adapter is built in this case.
			if (lsttopic==null || lsttopic.size()==0){
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
				UtilFunction.fadeInView(ln_empty, 300);
				if (isResume && adapter!=null){
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume=false;
				}
				return false;
			}

			ln_empty.setVisibility(View.GONE);
            // The practice section needs more than four entries: five shows it, four hides it.
            if (lsttopic.size()>4){
                fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
            }else {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
            }
				if (isResume && adapter!=null){
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume=false;
				}else{
					// When isResume is false or there is no adapter yet, a new adapter with this
					// fragment as its click listener replaces whatever the list held.
					adapter = new PhraseAdapter(getActivity(),
                            lsttopic,FavoriteFragment.this);
					favListview.setAdapter(adapter);	
	                // The scroll and highlight run after 700 ms and the sound after 1000 ms, so
	                // playback starts once scrolling is under way. posReminder must be a valid
	                // index into lsttopic, or get throws.
	                if (posReminder != -1){
						//go to current
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
                                favListview.smoothScrollToPositionFromTop(posReminder, 0, 500);
                                adapter.setPosReminder(posReminder);
                                adapter.notifyDataSetChanged();
							}
						}, 700);		
						//play sound
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								playMp3(lsttopic.get(posReminder).getMp3());
							}
						}, 1000);
	                }
				}
			return false;
		}
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_favorite, container, false);
		((TextView) requireActivity().findViewById(R.id.tv_title)).setText(getString(R.string.favorite));
		ln_empty=fragment.findViewById(R.id.ln_empty);
		favListview = fragment.findViewById(R.id.list_fav);
		
		imgPlayAllSound = fragment.findViewById(R.id.img_play_all_sound);
        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), RecorderActivity.class);
                // Both buttons pass the whole list, including each entry's mp3 bytes, as
                // serializable extras along with the current index.
                intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA,lsttopic);
                intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY,indexCurrentEntry);
                startActivity(intent);
            }
        });
        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), PracticePhraseActivity.class);
                intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA,lsttopic);
                intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY,indexCurrentEntry);
                startActivity(intent);
            }
        });

    	fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning play-all off only flips the flag and icon. The current clip finishes,
				// and no further clip follows. When nothing can be played, play-all stays off.
				isPlayingAllSound=!isPlayingAllSound;
				if (isPlayingAllSound){
                    if (indexCurrentEntry < 0){
                        indexCurrentEntry = 0;
                    }
					// The flag is set to the actual outcome, so the icon only shows pause when a
					// clip really started.
					isPlayingAllSound = playAllSoundFromAsset();
					imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
				}else{
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
				
			}
		});
		getListFav();
		return fragment;
	}
	
	
	/**
	 * The database read runs on a new thread, while the list fade-in starts at once, before any
	 * data arrives.
	 */
	private void getListFav() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookMarkDB db=new BookMarkDB(getActivity());
				lsttopic=db.getAllRemindEntry(false);
				handler.sendEmptyMessage(0);
				
			}
		}).start();
		UtilFunction.fadeInView(favListview, 500);
	}
	
	  
	  @Override
	    public void onResume() {
		super.onResume();
	    // Reloads only after the first load has built the adapter. This read runs on the main
	    // thread, so entries changed while the fragment was away appear on return.
	    if (adapter!=null && lsttopic!=null){
            BookMarkDB db=new BookMarkDB(getActivity());
            lsttopic=db.getAllRemindEntry(false);
			adapter.setData(lsttopic);
			adapter.notifyDataSetChanged();
	    }
        // On Android 13 and later, a missing notification permission shows a banner that opens
        // this app's notification settings. On older versions the banner's visibility is left as
        // laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(v -> {
                    Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
                    startActivity(settingsIntent);
                });
            }else {
                fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
	  }
	  
	  /**
	   * Writes the bytes to a temp file in a storage folder with at least 2 MB (2,097,152 bytes)
	   * free, gives its descriptor to the shared player, then prepares and starts it
	   * synchronously. Null bytes or no suitable folder return silently, and an IOException is
	   * only printed.
	   */
	  private void playMp3(byte[] mp3SoundByteArray) {
			if(mp3SoundByteArray==null){
				return;
			}
	        try {
	            // create temp file that will hold byte array
                File storageDir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),Def.SDCARD_FOLDER,
                        2 * 1024 * 1024,true);
                if (storageDir==null)
                    return;
	            File tempMp3 = File.createTempFile("temp", "mp3", storageDir);
	            tempMp3.deleteOnExit();
	            try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
	                fos.write(mp3SoundByteArray);
	            }
	            // The shared player is reused after reset, or created on first use.
	            if (mp!=null){
                    mp.reset();
                }else
                    mp=new MediaPlayer();
	            if(mp.isPlaying()){
	            	mp.stop();
	            	mp.release();
	            	mp=new MediaPlayer();
	            }
	        
	            FileInputStream fis = new FileInputStream(tempMp3);
	            mp.setDataSource(fis.getFD());
	            // The player keeps its own descriptor, so the stream and the file can go at once.
	            fis.close();
	            tempMp3.delete();
	            mp.prepare();
	            mp.start();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	    }

    /**
     * Plays the entry at indexCurrentEntry, highlights its row, and returns true once playback
     * starts. Any exception returns false: with no adapter yet (as for an empty list) the call on
     * adapter throws, and a null mp3 makes write throw.
     */
    protected boolean playAllSoundFromAsset() {
        if (mp!=null){
            try {
                mp.reset();
            }catch (Exception ignored){}
        }else
            mp=new MediaPlayer();
        try {
            if(mp.isPlaying()){
                mp.stop();
                mp.release();
                mp=new MediaPlayer();
            }
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();

            File storageDir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),Def.SDCARD_FOLDER,
                    2 * 1024 * 1024,true);
            if (storageDir==null)
                return false;
            File tempMp3 = File.createTempFile("temp", "mp3", storageDir);
            tempMp3.deleteOnExit();
            try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
                fos.write(lsttopic.get(indexCurrentEntry).getMp3());
            }
            FileInputStream fis = new FileInputStream(tempMp3);
            mp.setDataSource(fis.getFD());
            // The player keeps its own descriptor, so the stream and the file can go at once.
            fis.close();
            tempMp3.delete();
            mp.prepare();
            mp.setVolume(1f, 1f);
            // With looping off, the completion listener fires once per clip and drives the move to
            // the next entry.
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The flag is read at completion time and again after the pause, so clearing
                    // it (play-all off, or a tapped row) stops the loop after the current clip.
                    if (isPlayingAllSound){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isPlayingAllSound) {
                                    return;
                                }
                                // Wraps around, so with three entries index 2 is followed by 0.
                                // The loop continues until the flag is cleared.
                                indexCurrentEntry++;
                                if (indexCurrentEntry > (lsttopic.size() - 1)) {
                                    indexCurrentEntry = 0;
                                }
                                // The next row is scrolled into view before playAllSoundFromAsset
                                // highlights it and starts its clip.
                                favListview.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSoundFromAsset();
                            }
                        }, 1500);
                    }
                }
            });

            mp.start();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public void playSoundPhrase(int position) {
        // A row tap makes that row current, switches play-all off so any pending loop step returns
        // early, and plays only the tapped entry.
        indexCurrentEntry = position;
        adapter.setIndexCurrent(indexCurrentEntry);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playMp3(lsttopic.get(indexCurrentEntry).getMp3());
    }

    @Override
    public void playSoundAsset(String title) {

    }

    @Override
    public void onPause() {
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Releases the player but leaves the field set, so mp still refers to the released player
        // afterwards.
        if (mp!=null){
            mp.release();
        }
        super.onDetach();
    }

    @Override
    public void playSoundPhrase(byte[] byteArray) {

    }
}
