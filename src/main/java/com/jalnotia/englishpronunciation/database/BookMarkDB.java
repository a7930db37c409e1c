/*
 * Stores the user's per-word remind flag and star, and per-category progress (star, percent,
 * correct count), in a local SQLite file. It also copies that saved state into entry lists loaded
 * elsewhere. The constructor opens one writable handle kept in db and reruns the create statements
 * so both tables exist. Every other method returns an empty or default value while db is null.
 * Each write deletes any row with the same word or category id before inserting. All database
 * access runs inside blocks synchronized on the static TAG object. getAllRemindEntry can also use
 * LearnEnglishDB to attach audio bytes.
 */
package com.jalnotia.englishpronunciation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables and so
     * discards every saved bookmark and all category progress.
     */
    public static final  int    DATABASE_VERSION    = 3;
    public static final  String DATABASE_NAME       = "bookmark.db";
    public static final  String TAG                 = BookMarkDB.class.getName();

    /**
     * Single writable handle opened in the constructor. It stays null if opening threw, and is
     * reset to null by closeDatabase; the methods below then return their empty or default
     * results.
     */
    SQLiteDatabase db = null;

    /**
     * Kept so that getAllRemindEntry can build a LearnEnglishDB when audio is requested.
     */
    Context context = null;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The constructor also calls onCreate directly, passing db, which is null when
        // getWritableDatabase threw, so null is ignored here.
        if (db == null) {
            return;
        }

        synchronized (TAG) {
            db.execSQL(STR_CREATE_REMIND_TABLE);
            db.execSQL(STR_CREATE_CATEGORY_TABLE);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        synchronized (TAG) {
            // Tables are dropped, not migrated, and onCreate then recreates them empty, so the
            // drop must come first.
            db.execSQL(STR_DROP_REMIND_TABLE);
            db.execSQL(STR_DROP_CATEGORY_TABLE);
        }

        onCreate(db);
    }

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        synchronized (TAG) {
            try {
                // Opening eagerly lets SQLiteOpenHelper run onCreate or onUpgrade now. Any failure
                // is swallowed and leaves db null.
                db = getWritableDatabase();
            } catch (Exception ex) {

            }
            // The create statements use IF NOT EXISTS, so running them again on an existing file
            // leaves the data alone and ensures both tables exist.
            onCreate(db);
        }
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {

        }
        // Cleared after closing so later calls take their db == null early return instead of using
        // a closed handle.
        db = null;
    }

    /**
     * Returns 0 for a null entry, -1 when no database is open, and otherwise the result of insert.
     */
    public long addBookmarkEntry(VocabularyEntry vocabulary) {
        if (vocabulary == null)
            return 0;
        if (db == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("word_id", vocabulary.getId());
        values.put("name", vocabulary.getTitle());
        values.put("trans", vocabulary.getTranslate());
        values.put("pinyin", vocabulary.getPinyin());
        values.put("star", vocabulary.getStar());
        values.put("is_remind", vocabulary.isRemind());

        synchronized (TAG) {
            // Deleting first turns the insert into a replace keyed on word_id. For example, saving
            // word 42 twice leaves one row holding the newer values, under a new autoincrement id.
            db.delete(REMIND_TABLE, "word_id = " + vocabulary.getId(), null);
            return db.insert(REMIND_TABLE, null, values);
        }
    }

    /**
     * Same delete-then-insert replace as addBookmarkEntry, keyed on category_id; returns -1 when
     * no database is open.
     */
    public long addCategoryBookmark(CategoryEntry entry) {
        if (db == null)
            return -1;

        ContentValues values = new ContentValues();
        values.put("category_id", entry.getId());
        values.put("star", entry.getStar());
        values.put("percent", entry.getPercent());
        values.put("correct_number", entry.getCorrectNumber());

        synchronized (TAG) {
            db.delete(CATEGORY_TABLE, "category_id = " + entry.getId(), null);
            long id = db.insert(CATEGORY_TABLE, null, values);
            Log.d("QUI", String.valueOf(id));
            return id;
        }
    }

    /**
     * Updates the given entries in place. Every entry first gets remind set to false, so only
     * words with a stored row end up flagged. Matching entries then take the stored remind flag
     * and star; star is left unchanged for unmatched words. The nested loops compare every stored
     * row with every entry.
     */
    public void setBookmark(ArrayList<VocabularyEntry> vocabularyList) {
        if (vocabularyList == null)
            return;
        if (vocabularyList.size() == 0)
            return;

        ArrayList<VocabularyEntry> bookmarkList = getAllBookMarkEntry();

        for (VocabularyEntry item : vocabularyList)
            item.setRemind(false);

        for (VocabularyEntry bookItem : bookmarkList) {
            for (VocabularyEntry vocItem : vocabularyList)
                if (vocItem.getId() == bookItem.getId()) {
                    vocItem.setRemind(bookItem.isRemind());
                    vocItem.setStar(bookItem.getStar());
                }
        }
    }

    /**
     * Copies stored star, percent and correct count onto matching categories in place. Categories
     * with no stored row keep their current values; unlike setBookmark, nothing is reset first.
     */
    public void setCategoryBookMark(ArrayList<CategoryEntry> categoryList) {
        if (categoryList == null)
            return;
        if (categoryList.size() == 0)
            return;

        ArrayList<CategoryEntry> bookmarkList = getAllCategoryBookMark();

        for (CategoryEntry bookItem : bookmarkList) {
            for (CategoryEntry category : categoryList) {
                // type 2 entries keep their own values
                if (category.getType() == 2)
                    continue;
                if (category.getId() == bookItem.getId()) {
                    category.setStar(bookItem.getStar());
                    category.setPercent(bookItem.getPercent());
                    category.setCorrectNumber(bookItem.getCorrectNumber());
                }
            }
        }
    }

    /**
     * Single-category form: looks up the row for the entry's id and, if one exists, copies its
     * three progress fields onto the entry. When no row matches or the query throws, the entry is
     * left unchanged.
     */
    public void setCategoryBookMark(CategoryEntry category) {
        if (db == null)
            return;

        Cursor cursor = null;
        synchronized (TAG) {
            try {
                String strSQL = "";
                strSQL += "select * from " + DefDataName.CATEGORY_TABLE;
                strSQL += " where category_id=%s";

                strSQL = String.format(strSQL, category.getId());
                cursor = db.rawQuery(strSQL, null);

                if (cursor == null)
                    return;
                if (cursor.moveToFirst()) {
                    category.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    category.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
                    category.setCorrectNumber(cursor.getInt(cursor.getColumnIndex("correct_number")));
                }
                cursor.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a new entry for every remind row in id order, marking remind only when is_remind
     * equals 1. The mp3 and type columns are not read. Returns an empty list when no database is
     * open.
     */
    public ArrayList<VocabularyEntry> getAllBookMarkEntry() {
        ArrayList<VocabularyEntry> listData = new ArrayList<VocabularyEntry>();
        if (db == null)
            return listData;

        Cursor cursor = null;

        synchronized (TAG) {
            String strSQL = "";

            /*
                CREATE TABLE remind_tbl_v5(
                    id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT,
                    word_id INTEGER,
                    is_remind INTEGER,
                    name TEXT,
                    trans TEXT,
                    pinyin TEXT,
                    mp3 TEXT,
                    star INTEGER,
                    type INTEGER
                );
            */
            strSQL += "select * from " + DefDataName.REMIND_TABLE;
            strSQL += " order by id ASC";

            cursor = db.rawQuery(strSQL, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    VocabularyEntry vocabulary = null;
                    do {
                        vocabulary = new VocabularyEntry();

                        vocabulary.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                        vocabulary.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        vocabulary.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                        vocabulary.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
                        vocabulary.setStar(cursor.getInt(cursor.getColumnIndex("star")));

                        int isRemind = cursor.getInt(cursor.getColumnIndex("is_remind"));
                        if (isRemind == 1)
                            vocabulary.setRemind(true);
                        else
                            vocabulary.setRemind(false);
                        listData.add(vocabulary);
                    } while (cursor.moveToNext());
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return listData;
    }

    /**
     * Category counterpart of getAllBookMarkEntry; only the id and the three progress fields are
     * filled in.
     */
    public ArrayList<CategoryEntry> getAllCategoryBookMark() {
        ArrayList<CategoryEntry> listData = new ArrayList<>();
        if (db == null)
            return listData;

        Cursor cursor = null;

        synchronized (TAG) {
            String strSQL = "";

            strSQL += "select * from " + DefDataName.CATEGORY_TABLE;
            strSQL += " order by id ASC";

            cursor = db.rawQuery(strSQL, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    CategoryEntry category;
                    do {
                        category = new CategoryEntry();

                        category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                        category.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                        category.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
                        category.setCorrectNumber(cursor.getInt(cursor.getColumnIndex("correct_number")));

                        listData.add(category);
                    } while (cursor.moveToNext());
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return listData;
    }

    /**
     * Returns only rows with is_remind = 1, lowest star first, each marked remind. When
     * isGetOnlyContent is false, each entry also gets its audio bytes from the content database,
     * one lookup per row.
     */
    public ArrayList<VocabularyEntry> getAllRemindEntry(boolean isGetOnlyContent) {
        ArrayList<VocabularyEntry> listData = new ArrayList<VocabularyEntry>();
        if (db == null)
            return listData;

        Cursor cursor = null;

        synchronized (TAG) {
            String strSQL = "";

            strSQL += "select * from " + DefDataName.REMIND_TABLE;
            strSQL += " where is_remind=1";
            strSQL += " order by star ASC";

            cursor = db.rawQuery(strSQL, null);

            LearnEnglishDB eLDB = null;
            if (!isGetOnlyContent) {
                // Created once per call and reused for every row. Each getMp3Vocabulary call still
                // opens and closes the content file.
                eLDB = new LearnEnglishDB(context);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    VocabularyEntry vocabulary = null;
                    do {
                        vocabulary = new VocabularyEntry();

                        vocabulary.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                        vocabulary.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        vocabulary.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
                        vocabulary.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                        vocabulary.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                        if (!isGetOnlyContent)
                            vocabulary.setMp3(eLDB.getMp3Vocabulary(vocabulary.getId()));
                        vocabulary.setRemind(true);
                        listData.add(vocabulary);
                    } while (cursor.moveToNext());
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return listData;
    }


    /**
     * Deletes every row for the word id whatever its is_remind value and returns the number of
     * rows removed. Returns 0 for a null entry or when no database is open.
     */
    public long removeRemindEntry(VocabularyEntry vocabulary) {

        if (db == null)
            return 0;

        if (vocabulary == null)
            return 0;

        synchronized (TAG) {
            return db.delete(DefDataName.REMIND_TABLE, String.format("word_id=%s", vocabulary.getId()), null);
        }

    }

    /**
     * True when any row exists for the id, including one stored with is_remind 0. It therefore
     * reports that a saved row exists, not the flag's value. Exceptions leave the result false.
     */
    public boolean isRemind(int wordID) {
        if (db == null)
            return false;

        boolean isRemind = false;

        Cursor cursor = null;
        synchronized (TAG) {
            try {
                String strSQL = "";

                strSQL += "select 1 from " + DefDataName.REMIND_TABLE;
                strSQL += " where word_id=%s";

                strSQL = String.format(strSQL, wordID);

                cursor = db.rawQuery(strSQL, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        isRemind = true;
                    else
                        isRemind = false;
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }

        return isRemind;
    }

    /**
     * Reports the schema constant, not a version read from the opened file.
     */
    public int getCurrentVertion() {
        return DATABASE_VERSION;
    }
}
