/*
 * Tests the history screen's two lists: chapters read in the current book, shown newest first, and
 * past search words. The test fills historymaster and searchhistorymaster directly, then taps and
 * long-presses rows with SearchTest's helpers. A long press starts a selection mode, and its menu
 * is driven through pick(). A tap opens the reader or repeats a search, depending on appmode.
 */
package com.talmetia.books;

import static com.talmetia.books.SearchTest.addSearchHistory;
import static com.talmetia.books.SearchTest.rows;
import static com.talmetia.books.SearchTest.touchRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** HistoryActivity: the chapters read in the current book (job 52) and the past search words (job 53). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    /**
     * Every row gets ScrollPosition '120.5', and its file name is built from pos: pos "2" gives
     * "2.html".
     */
    private void addChapter(String title, String pos, long time, String book) {
        db().execSQL("INSERT INTO historymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,book_id)"
                + " VALUES (?,?,?,'120.5',?,?)", new Object[]{title, pos, pos + ".html", time, book});
    }

    private int count(String table) {
        try (Cursor c = db().rawQuery("select * from " + table, null)) {
            return c.getCount();
        }
    }

    /** Picks an item of the open selection bar and answers "Yes" when it asks. */
    private void pick(HistoryActivity history, int item) {
        // The menu action runs directly on the screen's selection menu; only delete asks for
        // confirmation, which gets Yes followed by idle() so the list refreshes.
        history.context_menu.performIdentifierAction(item, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (item == R.id.action_delete) {
            assertEquals("Do you want to Delete?", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void chapterHistoryOfTheBookReopensAChapterInTheSimpleReader() {
        addChapter("The Storm", "2", 100, "101");
        addChapter("The Fishing Boats", "3", 200, "101");
        addChapter("Other book", "1", 300, "103");
        store().edit().putString("book_id", "101").putString("appmode", "simple").commit();
        HistoryActivity history = start(HistoryActivity.class);
        // Only book 101's rows appear, newest timestamp first, so The Fishing Boats (200) comes
        // before The Storm (100).
        assertEquals(List.of("The Fishing Boats", "The Storm"), rows(history.lvChapter, R.id.txtTitle));

        // The Fishing Boats has pos "3", stored as insidevarta_pos 2, and its 120.5 scroll is
        // stored as 120.
        touchRow(history.lvChapter, 0, false);
        Intent reader = next(history);
        assertEquals(BookSimpleViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        assertEquals(120, store().getInt("bookmarkscrollposition", -1));
        assertTrue(store().getBoolean("bookmarkscrollpositionflag", false));
        assertTrue(store().getBoolean("maipagescrollpositionflag", false));
    }

    @Test
    public void chapterHistorySelectAllAndDelete() {
        addChapter("The Storm", "2", 100, "101");
        addChapter("The Fishing Boats", "3", 200, "101");
        addChapter("Other book", "2", 300, "103");                  // the same file name in another book stays
        store().edit().putString("book_id", "101").commit();
        HistoryActivity history = start(HistoryActivity.class);
        // A long press on row 1 starts the selection with one row; select all raises the title
        // count to 2.
        touchRow(history.lvChapter, 1, true);
        assertEquals("1", history.mActionMode.getTitle().toString());
        pick(history, R.id.action_all);
        assertEquals("2", history.mActionMode.getTitle().toString());
        pick(history, R.id.action_delete);
        // Deleting ends the selection mode and empties the list; only book 103's row is left in
        // the table.
        assertNull(history.mActionMode);
        assertEquals(List.of(), rows(history.lvChapter, R.id.txtTitle));
        assertEquals(1, count("historymaster"));
    }

    @Test
    public void searchHistoryRepeatsASearchInRichModeAndDeletesTheSelection() {
        // Search words have timestamps 100, 200 and 300 and are listed newest first.
        addSearchHistory("storm", 100);
        addSearchHistory("lantern", 200);
        addSearchHistory("boats", 300);
        store().edit().putString("book_id", "101").putString("appmode", "simple").commit();
        HistoryActivity history = start(HistoryActivity.class);
        history.btnSearch.performClick();
        assertEquals(List.of("boats", "lantern", "storm"), rows(history.lvSearch, R.id.txtTitle));
        // In simple mode a tapped search word starts nothing; in rich mode the same tap repeats
        // the search.
        touchRow(history.lvSearch, 1, false);
        assertNull(next(history));

        store().edit().putString("appmode", "rich").commit();
        touchRow(history.lvSearch, 1, false);
        Intent search = next(history);
        assertEquals(SearchInAllBookactivity.class.getName(), search.getComponent().getClassName());
        assertEquals("lantern", search.getStringExtra("searchtext"));

        // After a long press opens the selection, a plain tap adds a row to it instead of
        // searching, so two rows are selected and nothing starts.
        touchRow(history.lvSearch, 0, true);
        touchRow(history.lvSearch, 2, false);
        assertEquals("2", history.mSearchActionMode.getTitle().toString());
        assertNull(next(history));
        pick(history, R.id.action_delete);
        assertEquals(List.of("lantern"), rows(history.lvSearch, R.id.txtTitle));
        assertEquals(1, count("searchhistorymaster"));
    }

    @Test
    public void emptyHistoriesSayNoneFound() {
        store().edit().putString("book_id", "101").commit();
        HistoryActivity history = start(HistoryActivity.class);
        // The empty chapter history shows its toast as soon as the screen starts; the search
        // history's toast comes when its button is pressed.
        assertEquals("No History found.", ShadowToast.getTextOfLatestToast());
        history.btnSearch.performClick();
        assertEquals("No Search History found.", ShadowToast.getTextOfLatestToast());
    }
}
