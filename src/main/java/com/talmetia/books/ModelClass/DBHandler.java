/*
 * Defines the schema of the local books database and hands it to SQLiteOpenHelper. The helper runs
 * onCreate the first time the file is opened, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Each create statement says IF NOT EXISTS, so running them again on an existing
 * file adds only the tables that are missing. Uniqueness rules in the schema decide when a new row
 * replaces an older one.
 */
package com.talmetia.books.ModelClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens books.db and creates its seven tables. Callers read rows with "select *" and column
 * indexes, so the column order of each table below is fixed. Flags, user ids and positions are
 * TEXT, because the queries compare them both as '0' and as 0.
 * Every caller makes its own instance and may close the handle it got, so none is shared.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "books.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One row per book. The parser inserts a row each time a Lang tag closes, so a repeated
     * book_id replaces the earlier row instead of listing the book twice.
     */
    private static final String CREATE_BOOKDETAIL = "CREATE TABLE IF NOT EXISTS bookdetail ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, book_name TEXT, book_guj_name TEXT, "
            + "book_thumbpath TEXT, book_mainpath TEXT, has_audio TEXT, book_desc TEXT, Language TEXT, "
            + "UNIQUE (book_id) ON CONFLICT REPLACE)";

    /**
     * Chapters in the order they were inserted; the readers rely on that order.
     */
    private static final String CREATE_MASTERTABLE = "CREATE TABLE IF NOT EXISTS masterTable ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, chapter_id TEXT, file_name TEXT, "
            + "file_disp_name TEXT, level TEXT, master_id TEXT, sort_no TEXT, has_html TEXT, "
            + "chap_html_no TEXT, ChapterText TEXT)";

    /**
     * This table has no uniqueness rule, so every insert adds a new bookmark row; the sync and
     * deleted flags are plain TEXT columns that callers set.
     */
    private static final String CREATE_BOOKMARKDETAIL = "CREATE TABLE IF NOT EXISTS bookmarkDetail ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT, Varta TEXT, ScrollPosition TEXT, "
            + "vartapos TEXT, Useridbookmark TEXT, bookmarkissync TEXT, bookmarkisdeleted TEXT, book_id TEXT)";

    /**
     * Counting id as column 0, book_id is column 8, which is where select * readers find it.
     */
    private static final String CREATE_TABLENOTEMASTER = "CREATE TABLE IF NOT EXISTS tablenotemaster ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, user_id_note TEXT, varta_name_note TEXT, "
            + "index_value_note TEXT, notecontent TEXT, notefilepath TEXT, noteissync TEXT, "
            + "noteisdeleted TEXT, book_id TEXT)";

    /**
     * Counting id as column 0, book_id is column 13; positions and word offsets are stored as TEXT
     * like everything else.
     */
    private static final String CREATE_ANNOTATIONMASTER = "CREATE TABLE IF NOT EXISTS Annotationmaster ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, Indexvalue TEXT, Startpos TEXT, Endpos TEXT, "
            + "Hashighlight TEXT, Hasnote TEXT, Notedesc TEXT, Annvartaname TEXT, Wordname TEXT, "
            + "Wordoffset TEXT, UseridAnnotationmaster TEXT, annotationissync TEXT, "
            + "annotationisdeleted TEXT, book_id TEXT)";

    /**
     * No id column: Varta is column 0. One row per chapter of a book.
     */
    private static final String CREATE_HISTORYMASTER = "CREATE TABLE IF NOT EXISTS historymaster ("
            + "Varta TEXT, vartapos TEXT, fileName TEXT, ScrollPosition TEXT, timestamp INTEGER, "
            + "book_id TEXT, UNIQUE (fileName, book_id))";

    /**
     * No id column: Varta is column 0. The searches are written with INSERT OR REPLACE, so a
     * repeated word replaces its row.
     */
    private static final String CREATE_SEARCHHISTORYMASTER = "CREATE TABLE IF NOT EXISTS searchhistorymaster ("
            + "Varta TEXT, vartapos TEXT, fileName TEXT, ScrollPosition TEXT, timestamp INTEGER, "
            + "searchword TEXT UNIQUE, book_id TEXT)";

    public DBHandler(Context context) {
        // The null factory gives default cursors; books.db is opened on the first
        // getReadableDatabase or getWritableDatabase call, not in this constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another, so the order carries no meaning to SQLite. The helper runs
        // onCreate inside its own transaction, so a failing statement leaves none of the tables
        // created.
        db.execSQL(CREATE_BOOKDETAIL);
        db.execSQL(CREATE_MASTERTABLE);
        db.execSQL(CREATE_BOOKMARKDETAIL);
        db.execSQL(CREATE_TABLENOTEMASTER);
        db.execSQL(CREATE_ANNOTATIONMASTER);
        // The UNIQUE pair on historymaster has no conflict clause, so a plain INSERT of an
        // existing fileName and book_id fails, while INSERT OR REPLACE swaps the row.
        db.execSQL(CREATE_HISTORYMASTER);
        db.execSQL(CREATE_SEARCHHISTORYMASTER);
    }

    /**
     * Only creates tables that are missing; existing rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Columns added to an existing table's create statement are not applied to that table,
        // because IF NOT EXISTS skips it.
        onCreate(db);
    }
}
