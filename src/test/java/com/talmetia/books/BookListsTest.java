/*
 * Seeds one bookmark and one note for book 101 through HomeMenuTest's helpers, opens the chapter
 * list in simple mode, and follows each list from the settings menu into the simple reader. The
 * checks are on the rows shown and on the preferences a tap leaves for the reader.
 */
package com.talmetia.books;

import static com.talmetia.books.HomeMenuTest.bookmark;
import static com.talmetia.books.HomeMenuTest.click;
import static com.talmetia.books.HomeMenuTest.note;
import static com.talmetia.books.HomeMenuTest.openNote;
import static com.talmetia.books.HomeMenuTest.pick;
import static com.talmetia.books.HomeMenuTest.rowText;
import static com.talmetia.books.HomeMenuTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chapter list's in-book bookmark and note lists (job 29). */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest extends AppTestBase {

    @Test
    public void bookmarkAndNoteListsOfTheBookOpenTheReaderOfTheModeAtTheirChapter() throws Exception {
        installBook("101");
        // Chapter "3" at scroll "120.5"; the tap below stores chapter 3 as position 2 and the
        // scroll truncated to 120.
        bookmark("0", "3", "120.5", "0");
        note("0", "4", "the end", "0");
        loginPref().edit().putString("user_id", "0").commit();     // as Home leaves it for a logged-out reader
        store().edit().putString("book_id", "101").putString("bookname", "The Lantern Keeper")
                .putString("appmode", "simple").putBoolean("backpresspre", true).commit();
        ChapterListviewActivity chapters = start(ChapterListviewActivity.class);

        // Menu item 1 is the bookmark list and item 2 the note list.
        pick(chapters, R.id.imgBtnSetting, 1);
        Dialog marks = ShadowDialog.getLatestDialog();
        assertEquals("Chapter 3", rowText(marks, 0));
        tap(marks, 0, false);
        assertEquals(BookSimpleViewActivity.class.getName(), next(chapters).getComponent().getClassName());
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        assertEquals(120, store().getInt("bookmarkscrollposition", -1));

        pick(chapters, R.id.imgBtnSetting, 2);
        Dialog notes = ShadowDialog.getLatestDialog();
        // The single note of chapter 4 shows as "Chapter 4(1)".
        assertEquals("Chapter 4(1)", rowText(notes, 0));
        tap(notes, 0, false);
        // Tapping the row opens that chapter's notes; opening note 0 and pressing its
        // go-to-chapter button starts the reader at chapter 4, stored as position 3.
        click(openNote(ShadowDialog.getLatestDialog(), 0), R.id.btnnotegotochapter);
        assertEquals(BookSimpleViewActivity.class.getName(), next(chapters).getComponent().getClassName());
        assertEquals(3, store().getInt("insidevarta_pos", -1));
        assertEquals("101", store().getString("book_id", ""));
    }
}
