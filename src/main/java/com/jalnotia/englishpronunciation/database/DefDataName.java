/*
 * Table names and create and drop statements for the two bookmark tables, which BookMarkDB reaches
 * by implementing this interface. In each table the autoincrement id is separate from the word or
 * category id, and only BookMarkDB's delete-then-insert keeps one row per word or category.
 */
package com.jalnotia.englishpronunciation.database;

public interface DefDataName {


	/**
	 * table name
	 */
	String REMIND_TABLE = "remind_tbl_v5";
	String CATEGORY_TABLE = "category_tbl_v1";

	/**
	 * create table str
	 */
	String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " + REMIND_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, word_id INTEGER, is_remind INTEGER, name TEXT, trans TEXT, pinyin TEXT, mp3 TEXT, star INTEGER, type INTEGER);";
	String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, trans TEXT, star INTEGER, percent INTEGER, correct_number INTEGER, type INTEGER);";


	/**
	 * drop table str
	 */
	String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
	String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;
}
