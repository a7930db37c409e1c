/*
 * Reads categories, vocabulary and audio from a content database file whose path comes from
 * Util.getDatabasePath. Each query opens the file itself and closes it before returning. Title and
 * pinyin text passes through Util.decryption with the row's own id. The translation column is
 * picked from a language code from UtilLanguage. Each method returns an empty list, or null for
 * audio, when the file is missing or the open or query throws.
 */
package com.jalnotia.englishpronunciation.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;

public class LearnEnglishDB {

    /**
     * Resolved once in the constructor. If it is null, getWritableDatabase returns null and every
     * query returns its empty result.
     */
    protected String filePath;
    protected Context context = null;
    protected SQLiteDatabase sqlLiteDB = null;

    public LearnEnglishDB(Context context) {
        super();
        filePath = Util.getDatabasePath(context);
        this.context = context;
    }

    /**
     * <b>function:</b>     getWritableDatabase
     *
     * @return instance of SQLiteDatabase class, or null if the database file is missing
     */
    private SQLiteDatabase getWritableDatabase() {

        if (filePath == null)
            return null;
        File file = new File(filePath);
        boolean hasFileDB = false;
        try {
            hasFileDB = file.exists();
        } catch (Exception e) {
            hasFileDB = false;
        }
        // Returns null when the file is missing. OPEN_READWRITE is passed without a create flag,
        // so openDatabase is not meant to create the file.
        if (!hasFileDB)
            return null;

        SQLiteDatabase database = null;

        synchronized (Util.getDatabaseName()) {
            try {
                // NO_LOCALIZED_COLLATORS skips Android's locale-specific collator setup. An open
                // failure is swallowed and leaves the result null.
                database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
            }
        }

        return database;
    }

    public ArrayList<CategoryEntry> getListCategory(String pCat) {
        ArrayList<CategoryEntry> listData = new ArrayList<CategoryEntry>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        // The language code is used directly as a column name. When no such column exists, reading
        // it throws, and the catch below falls back to the "en" column.
        String lang = UtilLanguage.getLanguageCode(context);

        if (db == null)
            return listData;

        // pCat is passed as a bound argument rather than spliced into the SQL text.
        String sql = "SELECT * FROM category WHERE pcat = ? order by IC asc";

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, new String[]{pCat});
            } catch (Exception e) {
            }
            if (cursor != null) {
                CategoryEntry category = null;
                while (cursor.moveToNext()) {
                    category = new CategoryEntry();

                    category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Starts with the English title and replaces it with title_vi when the device
                    // language is Vietnamese.
                    category.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("title_english")), category.getId()));
                    if (UtilLanguage.isVietnamese(context))
                        category.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("title_vi")), category.getId()));
                    try {
                        String subString = cursor.getString(cursor.getColumnIndex("vi_t"));
                        // For Vietnamese, a non-empty vi_t goes on its own line above the
                        // translation; for example, vi_t "abc" gives "abc\n" followed by the
                        // translation.
                        if (UtilLanguage.isVietnamese(context) && subString != null && !subString.equals(""))
                            category.setTranslate(subString + "\n" + Util.decryption(cursor.getString(cursor.getColumnIndex(lang)), category.getId()));
                        else
                            category.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(lang)), category.getId()));
                    } catch (Exception e) {
                        category.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), category.getId()));
                    }
                    // The description always comes from the English column, whatever the device
                    // language.
                    category.setDescription(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), category.getId()));
                    category.setThumbnai(cursor.getString(cursor
                            .getColumnIndex("thumbnail")));
                    category.setVideoId(cursor.getString(cursor
                            .getColumnIndex("video")));
                    listData.add(category);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                // Closed on every call, so no connection outlives the method. The next query opens
                // the file again.
                db.close();
            } catch (Exception e) {

            }
        }
        return listData;
    }
    /**
     * get list Vocabulary of a category
     *
     * @param categoryId
     * @return ArrayList<VocabularyEntry>
     */
    public ArrayList<VocabularyEntry> getListVocabulary(int categoryId) {
        ArrayList<VocabularyEntry> listData = new ArrayList<VocabularyEntry>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        // Uses getLangCodeForDb, unlike getListCategory, which uses getLanguageCode.
        String lang = UtilLanguage.getLangCodeForDb(context);

        if (db == null)
            return listData;

        // Locale.ENGLISH keeps %d in ASCII digits, so the id always forms valid SQL whatever the
        // device locale.
        String sql = String.format(java.util.Locale.ENGLISH, "SELECT * FROM vocabulary WHERE category_id = %d order by _id asc", categoryId);
        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {

            }
            if (cursor != null) {
                VocabularyEntry vocabulary = null;
                while (cursor.moveToNext()) {
                    vocabulary = new VocabularyEntry();
                    vocabulary.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    vocabulary.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")), vocabulary.getId()));
                    vocabulary.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin")), vocabulary.getId()));
                    // The audio blob is loaded for every row, so the returned list holds the whole
                    // category's audio in memory.
                    vocabulary.setMp3(cursor.getBlob(cursor.getColumnIndex("mp3")));
                    try {
                        // Stored as read, with no decryption, unlike title and pinyin. A missing
                        // language column gives an empty translation.
                        vocabulary.setTranslate(cursor.getString(cursor.getColumnIndex(lang)));
                    } catch (Exception e) {
                        vocabulary.setTranslate("");
                    }
                    listData.add(vocabulary);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {

            }
        }
        return listData;
    }

    /**
     * get MP3 Vocabulary from the vocabulary table
     *
     * @return byte[]
     */
    public byte[] getMp3Vocabulary(int vocabularyID) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        byte[] mp3 = null;

        if (db == null)
            return mp3;

        String sql = String.format(java.util.Locale.ENGLISH, "SELECT mp3 FROM vocabulary WHERE _id = %d", vocabularyID);

        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
            }
            // The getCount check makes sure moveToFirst has a row before the blob is read. With no
            // matching id, mp3 stays null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mp3 = cursor.getBlob(cursor.getColumnIndex("mp3"));
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {

            }
        }
        return mp3;
    }

    /**
     * get All Vocabularies on vocabulary
     *
     * @return ArrayList<VocabularyEntry>
     */
    public ArrayList<VocabularyEntry> getAllVocabulary() {
        ArrayList<VocabularyEntry> listData = new ArrayList<VocabularyEntry>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        String lang = UtilLanguage.getLangCodeForDb(context);

        if (db == null)
            return listData;

        String sql = String.format(java.util.Locale.ENGLISH, "SELECT * FROM vocabulary order by _id asc");
        synchronized (Util.getDatabaseName()) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {

            }
            if (cursor != null) {
                VocabularyEntry vocabulary = null;
                while (cursor.moveToNext()) {
                    vocabulary = new VocabularyEntry();
                    vocabulary.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    vocabulary.setTitle(Util.decryption(cursor.getString(cursor.getColumnIndex("english")), vocabulary.getId()));
                    vocabulary.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin")), vocabulary.getId()));
                    vocabulary.setMp3(cursor.getBlob(cursor.getColumnIndex("mp3")));
                    try {
                        vocabulary.setTranslate(cursor.getString(cursor.getColumnIndex(lang)));
                    } catch (Exception e) {
                        vocabulary.setTranslate("");
                    }
                    listData.add(vocabulary);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {

            }
        }
        return listData;
    }

}
