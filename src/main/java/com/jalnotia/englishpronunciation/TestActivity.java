/*
 * Runs a vocabulary quiz screen that draws random entries from a list and asks one question at a
 * time. Questions come from the launching intent or, when the category id is not -1, from a server
 * request whose reply reaches handler, is saved with BookMarkDB and then starts the first
 * question. Each question picks a current entry and three more indices, builds one of several test
 * fragments and swaps it into the main container, with this activity set as the fragment's click
 * callback. Spoken answers go through the built-in recognizer or, once that has been flagged as
 * failing, through the system speech intent. Both paths turn a similarity score into 1 to 5 stars,
 * store the star and the progress, and move to the next question one second later. The media
 * player field is shared by asset sounds and byte-array audio.
 */
package com.jalnotia.englishpronunciation;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.englishpronunciation.base.BaseActivity;
import com.jalnotia.englishpronunciation.common.AdsUtil;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishpronunciation.control.ServerDataController;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.jalnotia.englishpronunciation.fragment.test.BaseTestFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestCompleteWordFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestKoreanPronunciationFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestListeningKoreanFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestListeningPronunciationFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestNativeKoreanFragment;
import com.jalnotia.englishpronunciation.fragment.test.TestSpeakingFragment;
import com.jalnotia.englishpronunciation.object.Speaker;
import com.jalnotia.englishpronunciation.voice.BaseVoiceRecognizer;
import com.jalnotia.englishpronunciation.voice.NoPopupVoiceRecognizer;
import com.jalnotia.englishpronunciation.voice.VoiceRecognitionListener;
import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity contain questions
 *
 */
public class TestActivity extends BaseActivity implements OnClickPhrase {

	/**
	 * request code when click on google speaker
	 */
	private final int SPEECH_RECOGNITION_CODE = 1111;
	/**
	 * One player reused for every sound: it is reset between sounds and released in finish.
	 */
	private MediaPlayer mp;
	/**
	 * Display percent of correct answers
	 */
	ProgressBar numberBar;
	// speaker view at the bottom of the screen
	Speaker speaker;
	// Voice recognizer
	NoPopupVoiceRecognizer voice;
	/**
	 * List of vocab and phrase
	 */
	ArrayList<VocabularyEntry> data = new ArrayList<VocabularyEntry>();
	/**
	 * Vocab or phrase of the current question
	 */
	VocabularyEntry phraseCurrentEntry = new VocabularyEntry();
	/**
	 * Category input
	 */
	CategoryEntry categoryEntry = new CategoryEntry();
	/**
	 * Index of the entry asked now; it starts from the intent extra and is passed as the first
	 * argument of each new random pick.
	 */
	int indexCurrent = 0;
	/**
	 * Indices of three more entries that the multiple-choice fragments use as options; they are
	 * read through data.get, so they must stay below data.size().
	 */
	int ran2 = 1;
	int ran3 = 2;
	int ran4 = 3;
	/**
	 * fragment test
	 */
	BaseTestFragment curentFragment;
	/**
	 * Receives questions downloaded from server
	 */
	Handler handler = new Handler(new Handler.Callback() {

		// Runs on the main thread where the handler was created, so the fade and the fragment
		// transaction are allowed here; returning false passes the message on to
		// Handler.handleMessage, which does nothing by default.
		@Override
		public boolean handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			// If no data
			if (mess == null) {
				// A null reply keeps the intent's list and asks no question, so no fragment is
				// shown.
				return false;
			}

			// Replaces the whole list, and its size becomes the divisor for the percentage in
			// updateProgress.
			data = (ArrayList<VocabularyEntry>) mess.getData();
			// save question list into bookmark for next time
			BookMarkDB bookmark = new BookMarkDB(TestActivity.this);
			bookmark.setBookmark(data);
			// fade in container after load data
			UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
			// Ask the first question
			initSpeakPhrase();
			return false;
		}
	});
	/**
	 * Brings the timer's background callback back to the main thread, and clears the retry counter
	 * before a fresh listen starts.
	 */
	final Handler handlerStartVoice = new Handler(msg -> {
        countSpeech = 0;
        startVoice();
        return false;
    });
	/**
	 * previous sound level shown on the speaker
	 */
	double levelsoundBefore = -2.5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		// Sends the hardware volume keys to the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_test);
		// If the extra is missing the list is null, and initSpeakPhrase then returns without
		// asking anything.
		data = (ArrayList<VocabularyEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
		// Seeds the first random pick; it is 0 when the caller passes no position.
		indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
		categoryEntry = (CategoryEntry) getIntent().getSerializableExtra(DefMessage.EXTRA_CATEGORY_ENTRY);
		numberBar = findViewById(R.id.numberbar);
		speaker = new Speaker(this, findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0xfff44336);
		// Click to close test screen
		findViewById(R.id.img_close).setOnClickListener(view -> {
            finish();
        });
		/**
		 * click to speak
		 */
		findViewById(R.id.fr_speaker).setOnClickListener(v -> {
            // Without the microphone permission the tap only asks for it and returns, so the user
            // has to tap again once it is granted.
            if (ActivityCompat.checkSelfPermission(TestActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TestActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 10);
                return;
            }
            // If no connect to internet
            if (!UtilFunction.isOnline(TestActivity.this)) {
                UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
                return;
            }
            // Use google speaker if the built-in recognizer failed before
            if (ReferenceControl.isSpeakerError(TestActivity.this)) {
                // Once the 5-second timeout in onStartOfSpeech has set the error flag, every later
                // tap opens the system recognizer, and its result comes back through
                // onActivityResult.
                startSpeakerGoogle();
                return;
            }
            // A tap while listening cancels: the animation and the recognizer stop and the retries
            // are reset, so nothing is scored.
            if (speaker.isVoicing() && voice != null) {
                speaker.stop();
                speaker.moveDown(600);
                voice.stop();
                countSpeech = 0;
                return;
            }
            // Display image speaker waiting for
            speaker.moveUp(500);
			/*
			 * Delay 500ms before starting the recognizer
			 */
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a timer thread, so the recognizer is started through
                    // handlerStartVoice and not directly here.
                    handlerStartVoice.sendEmptyMessage(0);


                }
            }, 500);
        });

		// Create admob ads
		initAds();

		// If the category has an id, get data from server
		if (categoryEntry.getId() != -1) {
			// Questions then arrive later through handler; until then data holds whatever the
			// intent passed.
			getData();
		} else {
			// Otherwise start question immediatly
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
	}

	/**
	 * Start questionare
	 *
	 */
	public void initSpeakPhrase() {
		// A null or empty list shows nothing.
		if (data == null || data.size() == 0) {
			return;
		}
		// Shows the category's stored percentage before any answer in this session.
		numberBar.setProgress(categoryEntry.getPercent());
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0,
				data.size() - 1);
		// To make sure every 4 question is different
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		// The first question is shown without a slide animation; nextQuestion uses the animated
		// variant.
		changeFragment(curentFragment);
	}

	/**
	 * Picks the next question the same way as initSpeakPhrase but leaves the progress bar alone,
	 * and the new fragment slides in from the right.
	 */
	public void nextQuestion() {
		if (data == null || data.size() == 0) {
			return;
		}
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0,
				data.size() - 1);
		// To make sure every 4 question is different
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		changeFragment(curentFragment, true);
	}

	private void initCurrentFragment() {
		// The first entry alone decides the range for the whole list: an empty translation uses
		// the smaller bound Def.MAX_TYPE, anything else uses Def.MAX_TYPE_WITH_NATIVE.
		int type = UtilRandom.random(0, data.get(0).getTranslate().equals("") ? Def.MAX_TYPE : Def.MAX_TYPE_WITH_NATIVE);
		switch (type) {
			case Def.TYPE_TEST_WORD_COMPLETE:
			case Def.TYPE_TEST_WORD_COMPLETE_3:
			case Def.TYPE_TEST_WORD_COMPLETE_2:
				curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
				break;
			case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
				// Each multiple-choice type gets the current entry plus the three extra entries as
				// its options.
				curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
				break;
			case Def.TYPE_TEST_LISTENING_CHOOSE_PRONUNCIATION:
				curentFragment = TestListeningPronunciationFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
				break;
			case Def.TYPE_TEST_KOREAN_CHOOSE_PRONUNCIATON:
				curentFragment = TestKoreanPronunciationFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
				break;
			case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
				curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
				break;
			default:
				// Any type not listed above becomes a speaking question, the only case that shows
				// the speaker view.
				curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
				speaker.show();
				break;
		}
	}

	private void getData() {
		WebserviceMess webserviceMessInput = new WebserviceMess();
		webserviceMessInput.setMessId(DefMessage.MESS_ID_GET_LIST_PHRASE);
		// The category id is the request payload; the controller is given handler for its reply
		// and runs on the shared thread pool.
		webserviceMessInput.setData(categoryEntry.getId());
		ServerDataController taskHandler = new ServerDataController(this,
				handler, webserviceMessInput);
		taskHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Init fragment and change current content
	 *
	 * @param fragment
	 */
	protected void changeFragment(BaseTestFragment fragment) {
		// Setting the callback before the commit lets the new fragment reach playSoundAsset and
		// playSoundPhrase on this activity.
		fragment.setOnClickPhrase(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.main_fragment, fragment, "fragment");
		try {
			// commit throws IllegalStateException after the state has been saved; any exception is
			// swallowed here and the previous fragment stays on screen.
			ft.commit();
		} catch (Exception e) {

		}
	}

	private void changeFragment(BaseTestFragment fragment, boolean toRight) {
		fragment.setOnClickPhrase(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// true slides in from the right; in this class only nextQuestion calls this method, and it
		// always passes true.
		if (toRight) {
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}

		ft.replace(R.id.main_fragment, fragment, "fragment");
		try {
			ft.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * update progress bar
	 *
	 * @param isCorrect
	 */
	public void updateProgress(boolean isCorrect) {
		// Each answer moves the count by one in either direction; the percent is count times 100
		// divided by the list size with integer division, so 3 out of 20 entries gives 15.
		if (isCorrect) {
			categoryEntry.setCorrectNumber(categoryEntry.getCorrectNumber() + 1);
		} else {
			categoryEntry.setCorrectNumber(categoryEntry.getCorrectNumber() - 1);
		}
		categoryEntry.setPercent(categoryEntry.getCorrectNumber() * 100 / data.size());
		numberBar.setProgress(categoryEntry.getPercent());
		// The database writes run on a plain background thread, so the UI thread is not blocked; a
		// wrong answer also marks the entry to be reminded and stores it.
		new Thread(() -> {
            // save bookmark
            BookMarkDB bookmark = new BookMarkDB(TestActivity.this);
            bookmark.addCategoryBookmark(categoryEntry);
            if (!isCorrect) {
                phraseCurrentEntry.setRemind(true);
                bookmark.addBookmarkEntry(phraseCurrentEntry);
            }
        }).start();
	}

	/**
	 * number of times user speaks when false
	 */
	int countSpeech = 0;
	/**
	 * Set on the first sound-level callback and never cleared in this class, so the timeout in
	 * onStartOfSpeech only applies until sound has been heard once.
	 */
	boolean isSuccessVoice = false;

	public void startVoice() {
		// The recognizer and its listener are built once and reused; the listener reads
		// phraseCurrentEntry and curentFragment when each callback runs, so it acts on whichever
		// question is current then.
		if (voice == null) {
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {

				@Override
				public void onStartOfSpeech() {
					speaker.setVoicing(true);
					// Resets the shown level to its floor so the animation of each attempt starts
					// low.
					levelsoundBefore = -2.5;
					speaker.update(levelsoundBefore);
					if (!isSuccessVoice) { // if have not speak success, set
						// time out
						new Handler().postDelayed(() -> {
                            // If no sound level has arrived five seconds after speech started, the
                            // attempt is dropped and the error flag sends later taps to the system
                            // recognizer.
                            if (!isSuccessVoice) {
                                Toast.makeText(TestActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                speaker.stop();
                                speaker.moveDown(600);
                                voice.stop();
                                ReferenceControl.setSpeakerError(TestActivity.this, true);
                            }
                        }, 5000);
					}
				}

				@Override
				public void onReadyForSpeech() {
					// Show question
					Toast toast = Toast.makeText(TestActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getTitle(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				/*
				 * update level of sound
				 */
				@Override
				public void onSpeeching(double value) {
					isSuccessVoice = true;
					double level;
					// The shown level uses value only to choose a direction: it moves up 0.9 when
					// value is above the last shown level and down 0.4 otherwise, so from -2.5
					// with value 0 the next level is -1.6.
					if (value > levelsoundBefore) {
						level = levelsoundBefore + 0.9;
					} else {
						level = levelsoundBefore - 0.4;
					}
					speaker.update(level);
					levelsoundBefore = level;

				}

				/**
				 * Score varies from 0-1 and is mapped to 1-5 stars
				 */
				@Override
				public void onResultOfSpeech(double score, final String strResult) {
					int star;

					// The thresholds are strict: exactly 0.92 gives 4 stars, 0.85 gives 4 and
					// exactly 0.6 gives 2; onActivityResult uses the same table.
					if (score > 0.92) {
						star = 5;
					} else if (score > 0.8) {
						star = 4;
					} else if (score > 0.6) {
						star = 3;
					} else if (score > 0.4) {
						star = 2;
					} else {
						star = 1;
					}
					phraseCurrentEntry.setStar(star);
					BookMarkDB bm = new BookMarkDB(TestActivity.this);
					// Stored on the calling thread, while updateProgress writes in the background.
					bm.addBookmarkEntry(phraseCurrentEntry);

					speaker.stop();
					speaker.hideAnimation(900);
					voice.stop();
					countSpeech = 0;

					curentFragment.updateStar(star);

					// Three stars, that is a score above 0.6, counts as correct for progress.
					if (star >= 3) {
						updateProgress(true);
					} else {
						updateProgress(false);
					}

					// The one-second delay keeps the star update in view before the fragment is
					// replaced.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);
				}

				@Override
				public void onErrorOfSpeech(String message) {
					// The counter starts at 0, so the first four errors each restart listening on
					// the same phrase; from the fifth error on, the attempt ends with a toast if
					// the speaker is still active.
					if (countSpeech > 3) {
						if (speaker.isVoicing()) {
							Toast.makeText(TestActivity.this, message + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(600);
							voice.stop();
						}
					} else {
						voice.listen(getNameSpeech());
						countSpeech++;
					}
				}
			});
		}
		voice.listen(getNameSpeech());
	}

	/**
	 * Removes ?, apostrophes, periods, commas and exclamation marks and trims the ends but keeps
	 * inner spaces, so "Is it John's?" becomes "Is it Johns"; the result is the target text for
	 * both recognizers.
	 */
	private String getNameSpeech() {
		String speech = phraseCurrentEntry.getTitle().trim();
		speech = speech.replace("?", "");
		speech = speech.replace("\'", "");
		speech = speech.trim();
		speech = speech.replace(".", "");
		speech = speech.trim().trim();
		speech = speech.replace(",", "");
		speech = speech.trim().trim();
		speech = speech.replace("!", "");
		speech = speech.trim();
		return speech;
	}

	/**
	 * Move to next voc
	 */
	public void skipQuestion() {
		// While listening, a skip only cancels the attempt and stays on the same question;
		// otherwise the speaker is hidden at once and the next question follows 200 ms later.
		if (speaker.isVoicing()) {
			Toast.makeText(TestActivity.this, "SKIP, TRY AGAIN", Toast.LENGTH_SHORT).show();
			speaker.stop();
			speaker.moveDown(600);
			voice.stop();
			countSpeech = 0;
		} else {
			speaker.hideAnimation(0);
			new Handler().postDelayed(TestActivity.this::nextQuestion, 200);
		}
	}

	/**
	 * Start google speaker
	 */
	private void startSpeakerGoogle() {
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(
				RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speak now:\n" + phraseCurrentEntry.getTitle().trim());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Def.LANG_CODE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANG_CODE_SPEECH);

		// Asks for up to three alternatives; onActivityResult keeps the best similarity among
		// them.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
		// The silence length is 2000 × 10 = 20,000 ms, so the recognizer waits that long before it
		// treats the input as possibly complete.
		intent.putExtra(
				RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
				2000 * 10);

		try {
			startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			// Reached when no app can handle the speech intent.
			UtilFunction.showEnableGoogleSpeaker(this);
		}
	}

	/**
	 * Result of google speaker
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case SPEECH_RECOGNITION_CODE: {

				// A cancelled result or missing data scores nothing and leaves the question on
				// screen.
				if (resultCode == RESULT_OK && null != data) {

					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Starting at -1 lets any candidate replace it; with an empty list the score
					// stays -1 and maps to 1 star.
					double score = -1;
					double scoreTemp = -1;
					for (String s : result) {
						scoreTemp = BaseVoiceRecognizer.similarity(
								getNameSpeech(), s);
						if (scoreTemp > score)
							score = scoreTemp;
					}
					int star;

					if (score > 0.92) {
						star = 5;
					} else if (score > 0.8) {
						star = 4;
					} else if (score > 0.6) {
						star = 3;
					} else if (score > 0.4) {
						star = 2;
					} else {
						star = 1;
					}
					phraseCurrentEntry.setStar(star);
					BookMarkDB bm = new BookMarkDB(TestActivity.this);
					bm.addBookmarkEntry(phraseCurrentEntry);
					speaker.hideAnimationForGgSpeak(600);
					// This path starts from a tap, so a fragment may not exist yet, for example
					// before the server reply has arrived.
					if (curentFragment != null)
						curentFragment.updateStar(star);

					if (star >= 3) {
						updateProgress(true);
					} else {
						updateProgress(false);
					}

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);

				}
			}
			break;
		}
	}

	protected void playSoundFromAsset(String fileName) {
		// Reset clears the previous source; if reset throws, a new player replaces the old one.
		if (mp != null) {
			try {
				mp.reset();
			} catch (Exception ex) {
				mp = new MediaPlayer();
			}
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			// openFd only works for assets stored uncompressed, and the offset and length pick the
			// file's slice out of the packaged archive.
			AssetFileDescriptor descriptor = getAssets().openFd(fileName);
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception e) {
			// Any failure while opening or preparing releases the player and clears the field, so
			// the next call creates a fresh one.
			mp.release();
			mp = null;
		}
	}

	@Override
	public void playSoundAsset(String fileNameAsset) {
		playSoundFromAsset(fileNameAsset);
	}

	/**
	 * Play sound of the phrase
	 */
	@Override
	public void playSoundPhrase(int position) {
	}

	/**
	 * Play sound of the phrase
	 */
	@Override
	public void playSoundPhrase(byte[] mp3) {
		playMp3(mp3);
	}

	/**
	 * Writes the bytes to a temp file in a folder with at least 2 MB (2 × 1024 × 1024 bytes) free,
	 * then plays that file through its descriptor; null bytes or no suitable folder end the call
	 * silently, and IO errors are printed and the sound is skipped.
	 */
	private void playMp3(byte[] mp3SoundByteArray) {
		if (mp3SoundByteArray == null) {
			return;
		}
		try {
			// create temp file that will hold byte array
			File storagePath = UtilStorage.getStorageDirByMinFreeSpace(this, Def.SDCARD_FOLDER, 2 * 1024 * 1024, true);
			if (storagePath == null) {
				return;
			}
			File tempMp3 = File.createTempFile("temp", "mp3", storagePath);
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3SoundByteArray);
			fos.close();
			// The player is reused while the activity is running; once it is finishing, a new
			// player is created.
			if (mp != null && !isFinishing()) {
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
			mp.prepare();
			mp.start();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The player is released when the screen closes through finish, not in onDestroy.
		if (mp != null) {
			mp.release();
		}
	}

	@Override
	protected void onDestroy() {
		// The recognizer holds this screen through its listener, so it is stopped and freed here.
		if (voice != null) {
			voice.stop();
		}
		super.onDestroy();
	}

	protected void initAds() {
		// Pro users get no ads at all.
		if (ReferenceControl.isProActive(this))
			return;
		AdsUtil.addAdMod(this);
		int ran = UtilRandom.random(0, 9);
		// Every other user gets AdsUtil.addAdMod; only a draw below 1 skips the interstitial
		// request.
		if (ran < 1)
			return;

		Bundle extras = new Bundle();
		GoogleMobileAdsConsentManager consentManager = GoogleMobileAdsConsentManager.getInstance(this);
		if (!consentManager.canRequestAds()) {
			// Without consent for personalized ads the request carries the AdMob npa flag, which
			// asks for non-personalized ads.
			extras.putString("npa", "1");
		}
		AdRequest request = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		InterstitialAd.load(this,
				getString(R.string.admob_id_interstitial),
				request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						// Keeps the loaded ad in interstitial; a failed load sets it back to null.
						interstitial = ad;
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						interstitial = null;
					}
				});
	}
}
