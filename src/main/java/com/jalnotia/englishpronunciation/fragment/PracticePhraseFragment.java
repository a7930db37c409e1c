/*
 * Shows one vocabulary entry (title, optional translation and pinyin, a five-star rating and a
 * reminder toggle) and plays its pronunciation. The entry arrives through the arguments bundle or
 * saved state in onCreate, which also starts text-to-speech setup and, when online, background
 * downloads of the UK and US mp3 files. The UK and US buttons play the cached file through one
 * shared MediaPlayer, downloading it first when it is missing and the device is online. They fall
 * back to text-to-speech when the file cannot be played. DownloadFile writes a URL's stream to a
 * path on a worker thread and can notify a Handler when it ends, and onDestroy releases both the
 * player and the speech engine.
 */
package com.jalnotia.englishpronunciation.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class PracticePhraseFragment extends Fragment {

	private View fragment;
	private TextView tvEnglish;
	private TextView tvPinyin;
	private TextView tvTranslate;
	private CircleButton cbPlaySound;
	/**
	 * Set in onCreate and read by almost every method; onCreateView and the sound methods assume
	 * it is non-null.
	 */
	private VocabularyEntry vocabularyEntry;

	private ImageView imgStar1;
	private ImageView imgStar2;
	private ImageView imgStar3;
	private ImageView imgStar4;
	private ImageView imgStar5;
	private ImageView imgFav;

	/**
	 * Single player shared by playMp3, playSoundSdUK and playSoundSdUS: reset before reuse, set to
	 * null after a failure or in onDestroy, and rebuilt lazily.
	 */
	private MediaPlayer mp = null;
	/**
	 * Written from the TextToSpeech init callback; until it is true, speakTTSUK and speakTTSUS do
	 * nothing.
	 */
	private boolean isTTSInitialized = false;
	private TextToSpeech tts = null;

	/**
	 * Holds only the latest download started from a button tap, so taps are ignored while it runs;
	 * the downloads started in onCreate are not stored here and never block a tap.
	 */
	DownloadFile download;

	public static PracticePhraseFragment newInstance(
			VocabularyEntry vocabularyEntry) {
		// The entry travels in the arguments bundle, so a fragment the system recreates still
		// receives it through getArguments in onCreate.
		PracticePhraseFragment baseFragment = new PracticePhraseFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, vocabularyEntry);
		baseFragment.setArguments(bundle);
		return baseFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			vocabularyEntry = (VocabularyEntry) bundle
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);

		}
		// Saved state is read after the arguments under the same key, so after recreation the
		// saved entry replaces the one from the arguments.
		if (savedInstanceState != null) {
			vocabularyEntry = (VocabularyEntry) savedInstanceState
					.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);

		}

		// Both calls use getActivity(), which is already attached when onCreate runs; the view
		// does not exist yet, and neither call touches it.
		initializeTTS();
		downloadAudioUKUS();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, vocabularyEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_practice_phrase,
				container, false);
		tvEnglish = fragment.findViewById(R.id.tvenglish);
		tvPinyin = fragment.findViewById(R.id.tv_pinyin);
		tvTranslate = fragment.findViewById(R.id.tvtranslate);
		cbPlaySound = fragment.findViewById(R.id.ic_speak);
		imgFav = fragment.findViewById(R.id.img_fav);

		imgStar1 = fragment.findViewById(R.id.img_star1);
		imgStar2 = fragment.findViewById(R.id.img_star2);
		imgStar3 = fragment.findViewById(R.id.img_star3);
		imgStar4 = fragment.findViewById(R.id.img_star4);
		imgStar5 = fragment.findViewById(R.id.img_star5);

		tvEnglish.setText(vocabularyEntry.getTitle());
		// getTranslate() and getPinyin() must not return null, since equals is called on them; an
		// empty translation hides the text and shows a button that looks the title up through
		// Util.translate.
		if (vocabularyEntry.getTranslate().equals("")) {
			tvTranslate.setVisibility(View.GONE);
			fragment.findViewById(R.id.img_translate)
					.setVisibility(View.VISIBLE);
		} else {
			tvTranslate.setText(vocabularyEntry.getTranslate());
			fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
			tvTranslate.setVisibility(View.VISIBLE);
		}
		if (vocabularyEntry.getPinyin().equals(""))
			tvPinyin.setVisibility(View.GONE);
		else
			tvPinyin.setText(vocabularyEntry.getPinyin());
		// The dictionary button only shows for a single word: "apple" shows it, while " ice cream
		// " still contains a space after trimming and hides it.
		if(vocabularyEntry.getTitle().trim().contains(" "))
			fragment.findViewById(R.id.img_dictionary).setVisibility(View.GONE);
		else fragment.findViewById(R.id.img_dictionary).setVisibility(View.VISIBLE);
		updateStar(vocabularyEntry.getStar());

		 updateRemindUI();
		cbPlaySound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the bytes stored on the entry itself, independent of the downloaded
				// dictionary files.
				playMp3(vocabularyEntry.getMp3());
			}
		});
		imgFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFav();

			}
		});
		fragment.findViewById(R.id.img_translate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.translate(
								getActivity(),
								vocabularyEntry
										.getTitle(),
								Def.LANG_CODE_LEARNING);
					}
				});
		fragment.findViewById(R.id.iv_sound_uk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						speakUK();
					}
				});
		fragment.findViewById(R.id.iv_sound_us).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						speakUS();
					}
				});
		fragment.findViewById(R.id.img_dictionary).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.transEnglishWithDict(
								getActivity(),
								vocabularyEntry
										.getTitle().trim());
					}
				});
		return fragment;
	}

	/**
	 * Lights as many stars as the rating, from the left: 3 turns on stars one to three and turns
	 * off four and five; 0, a negative number or anything above 5 turns all five off.
	 */
	public void updateStar(int star) {
		switch (star) {
		case 1:

			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_off);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 2:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);

			break;
		case 3:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 4:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_on);
			imgStar5.setImageResource(R.drawable.ic_star_off);

			break;
		case 5:
			imgStar1.setImageResource(R.drawable.ic_star_on);
			imgStar2.setImageResource(R.drawable.ic_star_on);
			imgStar3.setImageResource(R.drawable.ic_star_on);
			imgStar4.setImageResource(R.drawable.ic_star_on);
			imgStar5.setImageResource(R.drawable.ic_star_on);

			break;
		default:
			imgStar1.setImageResource(R.drawable.ic_star_off);
			imgStar2.setImageResource(R.drawable.ic_star_off);
			imgStar3.setImageResource(R.drawable.ic_star_off);
			imgStar4.setImageResource(R.drawable.ic_star_off);
			imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		}

	}

	// add fav
	private void addFav() {
		// Toggles the reminder flag on the in-memory entry and in the database: turning it off
		// calls removeRemindEntry, turning it on calls addBookmarkEntry, then the heart icon is
		// redrawn from the new flag.
		BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
		if (vocabularyEntry.isRemind()) {
			vocabularyEntry.setRemind(false);
			bookMarkDB.removeRemindEntry(vocabularyEntry);
			Toast.makeText(getActivity(), R.string.delete_remind,
					Toast.LENGTH_LONG).show();
		} else {
			vocabularyEntry.setRemind(true);
			bookMarkDB.addBookmarkEntry(vocabularyEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful,
					Toast.LENGTH_LONG).show();
		}
		updateRemindUI();
	}

	private void updateRemindUI() {
		if (vocabularyEntry.isRemind())
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		else
			imgFav.setImageResource(R.drawable.ic_favorate_off);

	}

	private void playMp3(byte[] mp3SoundByteArray) {

		// A null byte array returns silently, with no sound and no message.
		if (mp3SoundByteArray == null) {
			return;
		}
		try {
			File tempMp3 = null;
			// 2097152 bytes is 2 × 1024 × 1024, so storage is only used with at least 2 MiB free;
			// with no such directory nothing is played.
			final File dirMp3 = UtilStorage.getStorageDirByMinFreeSpace(
					getActivity(), Def.SDCARD_FOLDER, 2097152L, true);
			if (dirMp3 == null) {
				return;
			}

			tempMp3 = File.createTempFile("temp", "mp3", dirMp3);
			tempMp3.deleteOnExit();
			// The bytes go to a temp file first because the player is given a file descriptor
			// here, not the array.
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3SoundByteArray);
			fos.close();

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

			FileInputStream fis = new FileInputStream(tempMp3);
			mp.setDataSource(fis.getFD());
			// The player keeps its own descriptor, so the stream and the file can go at once.
			fis.close();
			tempMp3.delete();

			// Prepared synchronously, so the calling thread waits until the player is ready before
			// start.
			mp.prepare();
			mp.start();

		} catch (IOException ex) {
			// After an IO failure the player is released and cleared, so the next playback builds
			// a fresh one.
			if (mp != null) {
				mp.release();
			}
			mp = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Construction errors are only logged; the flag then stays false and both speak methods stay
	 * silent.
	 */
	public void initializeTTS() {
		try {
			// Initialize text-to-speech. This is an asynchronous operation.
			// The OnInitListener (second argument) is called after
			// initialization completes.
			tts = new TextToSpeech(getActivity(),
					new TextToSpeech.OnInitListener() {

						@Override
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								isTTSInitialized = true;
							} else {
								isTTSInitialized = false;
								Log.d("TTS", "isTTSInitialized = false;");
							}
						}
					});
		} catch (Exception e) {
			Log.e("TTS", "initializeTTS : " + e.toString());
		}
	}

	/**
	 * Shared by every DownloadFile task this fragment starts: each chunk read adds to total, and
	 * each new connection overwrites fileLength.
	 */
	long total = 0;
	int fileLength;

	/**
	 * Does nothing offline or without a directory with 2 MiB free. Each dialect file is fetched
	 * only if it is not already on disk. Both tasks get a null handler, so a finished download
	 * plays nothing.
	 */
	public void downloadAudioUKUS() {
		if (!UtilFunction.isOnline(getActivity()))
			return;
		final File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),
				Def.SDCARD_DICTIONARY_FOLDER, 2097152L, true);
		if (dir == null) {
			return;
		}
		String folderUK = dir.getAbsolutePath() + File.separator
				+ Def.SDCARD_AUDIO_DICTIONARY_UK_FOLDER;
		// The file name is the lowercased, trimmed title with spaces turned into underscores, e.g.
		// "Ice Cream " becomes "ice_cream" followed by Def.TYPE_MP3; the same rule is used in
		// speakUK, speakUS and both playSoundSd methods, so they all find the same file.
		String nameSoundUK = vocabularyEntry.getTitle().toLowerCase().trim()
				.replace(" ", "_") + Def.TYPE_MP3;
		File desFileUK = new File(folderUK, nameSoundUK);
		if (!desFileUK.exists()) {
			DownloadFile downloadFileUK = new DownloadFile(
					null,
					Def.URL_AUDIO_DICTIONARY_UK + nameSoundUK,
					desFileUK.getAbsolutePath());
			downloadFileUK.execute();
		}
		String folderUS = dir.getAbsolutePath() + File.separator
				+ Def.SDCARD_AUDIO_DICTIONARY_US_FOLDER;
		String nameSoundUS = vocabularyEntry.getTitle().toLowerCase().trim()
				.replace(" ", "_") + Def.TYPE_MP3;
		File desFileUS = new File(folderUS, nameSoundUS);
		if (!desFileUS.exists()) {
			DownloadFile downloadFileUS = new DownloadFile(
					null,
					Def.URL_AUDIO_DICTIONARY_US + nameSoundUS,
					desFileUS.getAbsolutePath());
			downloadFileUS.execute();
		}
	}

	public void speakUK() {
		// A second tap while a tapped download is running is dropped instead of starting a
		// parallel download.
		if (download != null && download.isDownloading())
			return;
		final File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),
				Def.SDCARD_DICTIONARY_FOLDER, 2097152L, true);
		if (dir == null) {
			return;
		}
		String folder = dir.getAbsolutePath() + File.separator
				+ Def.SDCARD_AUDIO_DICTIONARY_UK_FOLDER;
		String nameSound = vocabularyEntry.getTitle().toLowerCase().trim()
				.replace(" ", "_") + Def.TYPE_MP3;
		File desFile = new File(folder, nameSound);
		// Three paths: a file on disk plays at once; a missing file offline goes to playSoundSdUK,
		// whose open fails and falls back to text-to-speech; a missing file online is downloaded,
		// then played from the handler.
		if (!desFile.exists())
		{
			if (!UtilFunction.isOnline(getActivity())) {
				playSoundSdUK();
				return;
			}
			// The Handler is built on the main thread, and onPostExecute sends it message 0
			// whether the download worked or not; after a failure the file has been deleted, so
			// playSoundSdUK falls back to speech.
			download = new DownloadFile(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					playSoundSdUK();
					return false;
				}
			}),
					Def.URL_AUDIO_DICTIONARY_UK + nameSound,
					desFile.getAbsolutePath());
			download.execute();
		} else
			playSoundSdUK();

	}

	public void speakTTSUK() {
		if (isTTSInitialized) {

			if (tts != null) {
				try {
					// isLanguageAvailable returns a value of zero or more when the language, or
					// the language with its country, is supported; otherwise the engine keeps its
					// current language.
					if (tts.isLanguageAvailable(Locale.UK) >= 0) {
						tts.setLanguage(Locale.UK);
					}
					// Set speech rate, 0.6 is a bit slower than normal speed
					tts.setSpeechRate(0.6f);
					// QUEUE_FLUSH drops anything still queued, so repeated taps restart the word
					// instead of stacking it.
					tts.speak(vocabularyEntry.getTitle().trim(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception ex) {
					Log.e("TTS", "speakUSLocale: " + ex.toString());
				}
			}

		}
	}

	/**
	 * Works like speakUK, but uses the US folder, the US URL and the US playback method.
	 */
	public void speakUS() {
		if (download != null && download.isDownloading())
			return;
		final File dir = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),
				Def.SDCARD_DICTIONARY_FOLDER, 2097152L, true);
		if (dir == null) {
			return;
		}
		String folder = dir.getAbsolutePath() + File.separator
				+ Def.SDCARD_AUDIO_DICTIONARY_US_FOLDER;
		String nameSound = vocabularyEntry.getTitle().toLowerCase().trim()
				.replace(" ", "_") + Def.TYPE_MP3;
		File desFile = new File(folder, nameSound);
		if (!desFile.exists())
		{
			if (!UtilFunction.isOnline(getActivity())) {
				playSoundSdUS();
				return;
			}
			download = new DownloadFile(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					playSoundSdUS();
					return false;
				}
			}), Def.URL_AUDIO_DICTIONARY_US
					+ nameSound, desFile.getAbsolutePath());
			download.execute();
		} else
			playSoundSdUS();

	}

	/**
	 * Works like speakTTSUK with Locale.US.
	 */
	public void speakTTSUS() {
		if (isTTSInitialized) {

			if (tts != null) {
				try {
					if (tts.isLanguageAvailable(Locale.US) >= 0) {
						tts.setLanguage(Locale.US);
					}
					// Set speech rate, 0.6 is a bit slower than normal speed
					tts.setSpeechRate(0.6f);
					tts.speak(vocabularyEntry.getTitle().trim(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception ex) {
					Log.e("TTS", "speakUSLocale: " + ex.toString());
				}
			}

		}
	}

	public void shutdownTTS() {
		if (tts != null) {
			try {
				// Shutdown errors are ignored; tts is cleared anyway, so later speak calls find it
				// null and return.
				tts.shutdown();
			} catch (Exception e) {
			}
			tts = null;
		}
	}

	@Override
	public void onDestroy() {
		// Both engines are released here because they hold native resources beyond the fragment's
		// life.
		shutdownTTS();
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when playback started. A missing or unreadable file lands in the catch,
	 * which releases the player and speaks with text-to-speech instead. No storage directory
	 * returns false with no fallback.
	 */
	protected boolean playSoundSdUK() {

		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {

			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			final File dir = UtilStorage.getStorageDirByMinFreeSpace(
					getActivity(), Def.SDCARD_DICTIONARY_FOLDER,
					2097152L, true);
			if (dir == null) {
				return false;
			}
			String folder = dir.getAbsolutePath() + File.separator
					+ Def.SDCARD_AUDIO_DICTIONARY_UK_FOLDER;
			String nameSound = vocabularyEntry.getTitle().toLowerCase().trim()
					.replace(" ", "_") + Def.TYPE_MP3;
			File desFile = new File(folder, nameSound);

			FileInputStream fis = new FileInputStream(desFile);
			mp.setDataSource(fis.getFD());
			fis.close();
			mp.prepare();

			// Full volume on both channels, and no looping, so the word plays once.
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception e) {
			// fall back to text-to-speech when the file cannot be played
			mp.release();
			mp = null;
			speakTTSUK();
			return false;
		}
		return true;
	}

	/**
	 * Works like playSoundSdUK with the US folder, and falls back to US speech.
	 */
	protected boolean playSoundSdUS() {

		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {

			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			final File dir = UtilStorage.getStorageDirByMinFreeSpace(
					getActivity(), Def.SDCARD_DICTIONARY_FOLDER,
					2097152L, true);
			if (dir == null) {
				return false;
			}
			String folder = dir.getAbsolutePath() + File.separator
					+ Def.SDCARD_AUDIO_DICTIONARY_US_FOLDER;
			String nameSound = vocabularyEntry.getTitle().toLowerCase().trim()
					.replace(" ", "_") + Def.TYPE_MP3;
			File desFile = new File(folder, nameSound);
			FileInputStream fis = new FileInputStream(desFile);
			mp.setDataSource(fis.getFD());
			fis.close();
			mp.prepare();

			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception e) {
			// fall back to text-to-speech when the file cannot be played
			mp.release();
			mp = null;
			speakTTSUS();
			return false;
		}
		return true;
	}

	/**
	 * doInBackground returns null on success or the exception message on failure; after a failure
	 * it deletes the target file, so a later exists() check sees it missing and downloads it
	 * again.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private Handler handler;
		private String urlAudio = "";
		private String desFile;
		/**
		 * Set true when background work starts, and false on an error and in onPostExecute.
		 */
		private boolean isDownloading = false;

		public DownloadFile(Handler handler, String url, String desFile) {

			this.handler = handler;
			this.urlAudio = url;
			this.desFile = desFile;
		}

		public boolean isDownloading() {
			return isDownloading;
		}

		@Override
		protected String doInBackground(String... string) {
			isDownloading = true;
			File fileDes = new File(desFile);
			// Creates the dialect folder on first use so that FileOutputStream can open the target
			// path.
			if (!fileDes.getParentFile().exists())
				fileDes.getParentFile().mkdirs();
			InputStream input = null;
			URL url = null;
			String exceptionMessage = null;
			try {
				url = new URL(urlAudio);
				// This connection only supplies the content length; url.openStream then opens a
				// second connection that carries the data.
				URLConnection connection = url.openConnection();
				connection.connect();
				fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
			} catch (Exception e) {
				exceptionMessage = e.getMessage();
				isDownloading = false;
			}

			// Output stream
			OutputStream output = null;
			if (input != null) {
				try {
					output = new FileOutputStream(desFile);
					// Copies in 8 KiB chunks until read returns -1 at the end of the stream.
					byte data[] = new byte[1024 * 8];
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					isDownloading = false;
					exceptionMessage = e.getMessage();
					try {
						if (output != null) output.close();
						input.close();
					} catch (IOException ignored) {
					}
				}
			}
			// Any error in connecting or copying removes whatever part of the file was written.
			if (exceptionMessage != null) {
				fileDes.delete();
			}
			return exceptionMessage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String exceptionMessage) {
			super.onPostExecute(exceptionMessage);
			isDownloading = false;
			if (handler != null)
				handler.sendEmptyMessage(0);
			return;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

	}
}
