/*
 * Holds the app-wide constants: storage folder and file names, remote audio base URLs, result and
 * type codes, intent extra keys and durations.
 */
package com.jalnotia.englishpronunciation.common;

public class Def {
	
	
	public static final String SDCARD_FOLDER = "jalnotia.englishpronunciation";
	public static final String SDCARD_DB_FILENAME_OLD = "english_pronounce_v1.sqlite";
	/**
	 * The old and new database file names differ only in their version suffix, so both can be told
	 * apart on storage.
	 */
	public static final String SDCARD_DB_FILENAME_NEW = "english_pronounce_v2.sqlite";
	public static final String SDCARD_DATA_FOLDER = "data";
	public static final String SDCARD_DATA_FILE_ZIP = "data.zip";
	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	public static final String TYPE_MP3 = ".mp3";
	
	
	
	/**
	 * Kept as a long, like the durations below, so it can be used as a time value without a cast.
	 */
	public static final long NUM_TIME_RECODER = 9020;
	/**
	 * The OK and SD-card failure result codes are distinct numbers, so a caller can tell the two
	 * outcomes apart.
	 */
	public static final int RST_CODE_OK = 200;
	public static final int RST_CODE_FAIL_SDCARD = 300;


	public static final int MAX_TYPE = 5;
	public static final int MAX_TYPE_WITH_NATIVE = 8;
	/**
	 * The speech code is a BCP 47 tag with a region, while the learning code gives only the
	 * language.
	 */
	public static final String LANG_CODE_SPEECH = "en-GB";
	public static final String LANG_CODE_LEARNING = "en";



	public static final String SDCARD_DICTIONARY_FOLDER  = ".awabedictionary";
	/**
	 * Both audio base URLs end in a slash, so a file name can be appended directly.
	 */
	public static final String URL_AUDIO_DICTIONARY_UK  = "http://203.0.113.10/data/app/dictionary/en/uk/";
	public static final String URL_AUDIO_DICTIONARY_US   = "http://203.0.113.10/data/app/dictionary/en/us/";

	/**
	 * Relative subfolders, joined under the dictionary folder rather than used as full paths.
	 */
	public static final String SDCARD_AUDIO_DICTIONARY_UK_FOLDER  = "en/uk";
	public static final String SDCARD_AUDIO_DICTIONARY_US_FOLDER   = "en/us";
	

	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;


	public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
	public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
	public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";


	/**
	 * The test type codes are not contiguous: 4 and 5 are unused, and the pronunciation pair runs
	 * 7 before 6 in declaration order.
	 */
	public static final  int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
	public static final  int TYPE_TEST_WORD_COMPLETE  = 1;
	public static final  int TYPE_TEST_WORD_COMPLETE_2  = 2;
	public static final  int TYPE_TEST_WORD_COMPLETE_3  = 3;
	public static final  int TYPE_TEST_KOREAN_CHOOSE_PRONUNCIATON  = 7;
	public static final  int TYPE_TEST_LISTENING_CHOOSE_PRONUNCIATION  = 6;
	public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 8;


	/**
	 * The fragment codes run 0 to 7 with no gaps.
	 */
	public static final int TYPE_CHANGE_FRAGMENT_SV = 0;
	public static final int TYPE_CHANGE_FRAGMENT_LV = 1;
	public static final int TYPE_CHANGE_FRAGMENT_DVS = 2;
	public static final int TYPE_CHANGE_FRAGMENT_VC = 3;
	public static final int TYPE_CHANGE_FRAGMENT_VLC = 4;
	public static final int TYPE_CHANGE_FRAGMENT_OC = 5;
	public static final int TYPE_CHANGE_FRAGMENT_FAV= 6;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING= 7;


	public static final long DUR = 300;
	/**
	 * DUR_MEDIUM is twice DUR.
	 */
	public static final long DUR_MEDIUM = 600;

	

}
