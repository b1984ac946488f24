/*
 * Streams a books XML feed with a pull parser, building one AppDetailItem per HeaderLines element
 * and writing flat rows into two SQLite tables as their closing tags arrive. Each field's text is
 * caught at its TEXT event and applied at the matching END_TAG, both to the current item and to
 * one of two ContentValues buffers. A Lang end tag inserts the book buffer into bookdetail and a
 * ChapterText end tag inserts the chapter buffer into masterTable, so those tags must close after
 * the fields they carry. Every insert runs inside one transaction that parse opens and ends.
 */
package com.talmetia.books.ModelClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the books XML and inserts database rows as each record closes. It also returns every
 * HeaderLines record collected, or null when the XML cannot be read to its end; the rows of such a
 * file are then rolled back.
 */
public class XmlPullParserHandler {
    /**
     * This is an instance field, not a local, so a second parse on the same handler returns the
     * earlier records followed by the new ones.
     */
    private ArrayList<AppDetailItem> appDetailList = new ArrayList<>();
    /**
     * The record being filled is replaced at each HeaderLines start tag and added to the list at
     * its end tag.
     */
    private AppDetailItem appDetailItem;


    /**
     * The finally block reads this field and null-checks it, because an exception can arrive
     * before the database is opened.
     */
    SQLiteDatabase db;
    DBHandler dbHandler;

    /**
     * Holds the text of the most recent TEXT event, and whitespace between tags lands here too.
     * Each field therefore relies on its own text coming right before its end tag, and an empty
     * element reuses whatever text came last.
     */
    private String text;

    public XmlPullParserHandler() { }

    public ArrayList<AppDetailItem> parse(final InputStream inputStream, Context context) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so prefixed tags still match the
            // names below.
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            dbHandler = new DBHandler(context);
            // A null encoding leaves the parser to detect it from the stream.
            pullParser.setInput(inputStream, null);
            // Both buffers live for the whole parse and are never cleared, so each insert carries
            // the latest value seen for every key, including keys set by earlier records.
            ContentValues contentValues = new ContentValues();
            ContentValues contentValuestbl = new ContentValues();
            db = dbHandler.getWritableDatabase();
            // One transaction for the whole file, so a parse that fails midway leaves none of its rows.
            db.beginTransaction();
            // parse the document
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // This is null for TEXT and document events; only the tag cases read it, and names
                // are compared case-insensitively.
                String name = pullParser.getName();
                // determine the current event type
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("HeaderLines")) {
                            appDetailItem = new AppDetailItem();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = pullParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("HeaderLines")) {
                            appDetailList.add(appDetailItem);
                        } else if (name.equalsIgnoreCase("BookName")) {
                            appDetailItem.setBookName(text);
                            contentValues.put("book_name", text);
                        } else if (name.equalsIgnoreCase("BookID")) {
                            appDetailItem.setBook_id(text);
                            contentValues.put("book_id", text);
                            // The book id also goes into the chapter buffer, so masterTable rows
                            // carry the id of the book read most recently.
                            contentValuestbl.put("book_id", text);
                        } else if (name.equalsIgnoreCase("BookThumbIcon")) {
                            appDetailItem.setBook_thumbicon(text);
                            contentValues.put("book_thumbpath", text);
                        } else if (name.equalsIgnoreCase("BookMainIcon")) {
                            appDetailItem.setBook_mainicon(text);
                            contentValues.put("book_mainpath", text);
                        } else if (name.equalsIgnoreCase("BookDesc")) {
                            appDetailItem.setBook_desc(text);
                            contentValues.put("book_desc", text);
                        } else if (name.equalsIgnoreCase("IsAudioAvailable")) {
                            appDetailItem.setIsAudioAvailable(text);
                            contentValues.put("has_audio", text);
                        } else if (name.equalsIgnoreCase("BookVersion")) {
                            appDetailItem.setBook_version(text);
                        } else if (name.equalsIgnoreCase("ChapterIndexType")) {
                            appDetailItem.setChapter_index(text);
                        } else if (name.equalsIgnoreCase("Lang")) {
                            appDetailItem.setLanguage(text);
                            contentValues.put("Language", text);
                            // The bookdetail row is written when Lang closes and holds whatever
                            // book fields have closed so far. SQLiteDatabase.insert returns -1
                            // instead of throwing on a failed row, so such a failure does not stop
                            // the parse.
                            db.insert("bookdetail", null, contentValues);
                        } else if (name.equalsIgnoreCase("ChapterTitle")) {
                            appDetailItem.setChapterTitle(text);
                            // Only the book buffer gets this empty value, so it reaches a
                            // bookdetail row only if a ChapterTitle closed before the next Lang.
                            contentValues.put("book_guj_name", "");
                            contentValuestbl.put("file_disp_name", text);
                        } else if (name.equalsIgnoreCase("ChapterId")) {
                            appDetailItem.setChapterId(text);
                            contentValuestbl.put("chapter_id", text);
                        } else if (name.equalsIgnoreCase("Level")) {
                            appDetailItem.setLevel(text);
                            contentValuestbl.put("level", text);
                        } else if (name.equalsIgnoreCase("MasterId")) {
                            appDetailItem.setMasterId(text);
                            contentValuestbl.put("master_id", text);
                        } else if (name.equalsIgnoreCase("SortNo")) {
                            appDetailItem.setSortNo(text);
                            contentValuestbl.put("sort_no", text);
                        } else if (name.equalsIgnoreCase("HasHtml")) {
                            appDetailItem.setHasHtml(text);
                            contentValuestbl.put("has_html", text);
                        } else if (name.equalsIgnoreCase("ChapterHtmlFile")) {
                            appDetailItem.setChapterHtmlFile(text);
                            contentValuestbl.put("file_name", text);
                        } else if (name.equalsIgnoreCase("ChapterHtmlNo")) {
                            appDetailItem.setChapterHtmlNo(text);
                            contentValuestbl.put("chap_html_no", text);
                        } else if (name.equalsIgnoreCase("ChapterText")) {
                            appDetailItem.setChapterText(text);
                            contentValuestbl.put("ChapterText", text);
                            // One masterTable row is written per ChapterText close. For example,
                            // ChapterId, Level and SortNo that closed before it are included,
                            // while chapter fields that close after it wait for the next row.
                            db.insert("masterTable", null, contentValuestbl);
                        }
                        break;
                }
                // next() throws XmlPullParserException on malformed input, which leaves
                // setTransactionSuccessful unreached.
                event = pullParser.next();
            }
            db.setTransactionSuccessful();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Callers must check for null, because the records collected before the error are not
            // returned.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Commits when setTransactionSuccessful ran, else rolls back; then the connection is closed.
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
            if (dbHandler != null) {
                dbHandler.close();
            }
        }
        return appDetailList;
    }
}
