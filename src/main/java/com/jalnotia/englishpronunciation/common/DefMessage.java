/*
 * Holds the message ids and intent extra keys shared between screens and background tasks.
 */
package com.jalnotia.englishpronunciation.common;

public class DefMessage {
	/**
	 * The message ids 0, 1, 3 and 5 are not contiguous. Any new id must not reuse one of these
	 * values.
	 */
	public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
	public static final int MESS_ID_GET_LIST_CATEGORY = 1;
	public static final int MESS_ID_GET_LIST_PHRASE = 3;
	public static final int MESS_ID_GET_ALL_LIST_VOCABULARY = 5;

	

	
	/**
	 * Each extra key's value equals its constant's name, which keeps the keys unique within this
	 * class.
	 */
	public static final String EXTRA_VIDEO_ID  = "EXTRA_VIDEO_ID";
	public static final String EXTRA_VIDEO_DESCRIPTION  = "EXTRA_VIDEO_DESCRIPTION";
	public static final String EXTRA_CATEGORY_ENTRY  = "EXTRA_CATEGORY_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY  = "EXTRA_PHRASE_ENTRY";
	
	public static final String EXTRA_PHRASE_RAN4_ENTRY  = "EXTRA_PHRASE_RAN4_ENTRY";
	public static final String EXTRA_PHRASE_RAN3_ENTRY  = "EXTRA_PHRASE_RAN3_ENTRY";
	public static final String EXTRA_PHRASE_RAN2_ENTRY  = "EXTRA_PHRASE_RAN2_ENTRY";
	
	
	public static final String EXTRA_PHRASE_LIST_DATA  = "EXTRA_PHRASE_LIST_DATA";
	
	
	/**
	 * EXTRA_POSITION_PHRASE_ENTRY and EXTRA_PHRASE_ENTRY_POS are separate keys, and a value stored
	 * under one cannot be read under the other.
	 */
	public static final String EXTRA_POSITION_PHRASE_ENTRY  = "EXTRA_POSITION_PHRASE_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
	public static final String EXTRA_PHRASE_TYPE_PRONUNCIATION  = "EXTRA_PHRASE_TYPE_PRONUNCIATION";
	
	
	/**
	 * Unlike the MESS_ID constants, this message identifier is a string, not an int.
	 */
	public static final String MESS_GET_DATA_SEARCH  = "MESS_GET_DATA_SEARCH";


	

}
