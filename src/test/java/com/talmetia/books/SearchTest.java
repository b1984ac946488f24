/*
 * Tests the three search screens through button clicks and finger touches on RecyclerView rows.
 * Each test checks the words kept in searchhistorymaster, the rows the user sees and the Intent
 * each screen starts next. touchRow and rows are package-visible statics that RichReaderTest
 * imports too, so a change to them affects both files. addSearchHistory writes history rows
 * straight into the database, so a test can set the timestamps that decide the list order.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The search screens: search history page (job 49), books containing a text (50), chapters of one book (51). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /** Taps (or long-presses) a row of a list with a finger: down, then up. */
    static void touchRow(RecyclerView list, int position, boolean longPress) {
        // Idling first lets the list lay out, so findViewByPosition can return the row. The
        // position must be on screen, since an unattached position gives null and the next line
        // then fails.
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches 5 px in from the row's left edge, at its vertical middle. These are list
        // coordinates, because getX and getY are relative to the parent list.
        float x = row.getX() + 5, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock one second between down and up holds the finger longer than the
        // platform long-press timeout, so the row's long-press handling runs.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reusing the down time makes the up event part of the same gesture, so the list sees a
        // tap or a long press rather than two touches.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The texts the user sees in the list's rows, top to bottom. */
    static List<String> rows(RecyclerView list, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are missed. The order is
        // child order, which is top to bottom in a vertical list.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void addSearchHistory(String word, long time) {
        // The time and word are bound as parameters. The chapter fields and book 101 are fixed,
        // because these tests only read the word and its order.
        new DBHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO searchhistorymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword,book_id)"
                        + " VALUES ('vartaname','1','','0.0',?,?,'101')", new Object[]{time, word});
    }

    private String customToast() {
        // The toast has a custom view, so its text is read from that view's R.id.text rather than
        // from the plain toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private List<String> words() {
        List<String> words = new ArrayList<>();
        // Ordered by word, so the result does not depend on insert order or timestamps.
        try (Cursor c = db().rawQuery("select searchword from searchhistorymaster order by searchword", null)) {
            while (c.moveToNext()) words.add(c.getString(0));
        }
        return words;
    }

    private <T extends Activity> T searchFor(Class<T> screen, String text) {
        // setup() runs the screen through create, start and resume with the text already in the
        // searchtext extra.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("searchtext", text)).setup().get();
    }

    @Test
    public void historyPageRecordsTheWordAndSearchesAllBooks() {
        store().edit().putString("book_id", "101").commit();
        SearchInAllBookactivity11 page = start(SearchInAllBookactivity11.class);
        // The surrounding spaces are trimmed, so "lantern" is both stored and passed on.
        page.editSearch.setText(" lantern ");
        page.btnSearchText.performClick();
        assertEquals(List.of("lantern"), words());
        Intent search = next(page);
        assertEquals(SearchInAllBookactivity.class.getName(), search.getComponent().getClassName());
        assertEquals("lantern", search.getStringExtra("searchtext"));
    }

    @Test
    public void historyPageListsNewestFirstRepeatsAndDeletesAWord() {
        // Timestamps 100 and 200 make "lantern" the newer word, so it lists first and "storm" is
        // row 1.
        addSearchHistory("storm", 100);
        addSearchHistory("lantern", 200);
        SearchInAllBookactivity11 page = start(SearchInAllBookactivity11.class);
        assertEquals(List.of("lantern", "storm"), rows(page.lvAppStatsCategory, R.id.txtTitle));
        touchRow(page.lvAppStatsCategory, 1, false);
        assertEquals("storm", next(page).getStringExtra("searchtext"));

        // A long press on row 0 asks before deleting "lantern", and the negative button confirms
        // the delete here.
        touchRow(page.lvAppStatsCategory, 0, true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("storm"), words());
        assertEquals(List.of("storm"), rows(page.lvAppStatsCategory, R.id.txtTitle));
    }

    @Test
    public void historyPageRefusesEmptyText() {
        SearchInAllBookactivity11 page = start(SearchInAllBookactivity11.class);
        page.btnSearchText.performClick();
        assertEquals("Please enter text!", customToast());
        // next() returning null shows that no screen was started.
        assertNull(next(page));
        assertTrue(words().isEmpty());
    }

    @Test
    public void booksContainingTheTextOpenThatBooksChapterSearch() throws Exception {
        installBook("101");
        installBook("103");
        // The current book and position are set first, so the test can see that backing out of the
        // search restores them.
        store().edit().putString("book_id", "103").putInt("insidevarta_pos", 1).commit();
        SearchInAllBookactivity books = searchFor(SearchInAllBookactivity.class, "lantern ");
        // The trailing space is trimmed. Book 103 does not list, and the count of 3 matches the
        // three chapters of book 101 that the chapter search finds for the same word.
        assertEquals(List.of("The Lantern Keeper(3)"), rows(books.lvAppStatsCategory, R.id.list_item_string));
        touchRow(books.lvAppStatsCategory, 0, false);
        Intent chapters = next(books);
        assertEquals(Searchactivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("lantern", chapters.getStringExtra("searchtext"));
        // Tapping a book makes it current, so the chapter search that follows runs on book 101.
        assertEquals("101", store().getString("book_id", ""));

        books.onBackPressed();
        assertEquals("103", store().getString("book_id", ""));
        assertEquals(1, store().getInt("insidevarta_pos", 0));
    }

    @Test
    public void booksSearchButtonResearchesAndRefusesEmptyText() throws Exception {
        installBook("101");
        installBook("103");
        SearchInAllBookactivity books = searchFor(SearchInAllBookactivity.class, "lantern");
        books.editSearch.setText("Tomas");
        books.btnSearchText.performClick();
        assertEquals(List.of("The Lantern Keeper(2)"), rows(books.lvAppStatsCategory, R.id.list_item_string));
        // A word in another script finds only book 103, and tapping it makes 103 the current book.
        books.editSearch.setText("नदी");
        books.btnSearchText.performClick();
        assertEquals(List.of("Nadi Kinare(1)"), rows(books.lvAppStatsCategory, R.id.list_item_string));
        touchRow(books.lvAppStatsCategory, 0, false);
        assertEquals("103", store().getString("book_id", ""));
        books.editSearch.setText("");
        books.btnSearchText.performClick();
        assertEquals("Please enter text!", customToast());
    }

    @Test
    public void chaptersOfOneBookContainingTheText() throws Exception {
        installBook("101");
        store().edit().putString("book_id", "101").commit();
        Searchactivity chapters = searchFor(Searchactivity.class, "lantern");
        // The chapter search completes asynchronously. The progress dialog must be gone once the
        // adapter is set.
        assertTrue(idleUntil(() -> chapters.lv.getAdapter() != null));
        assertFalse(chapters.pd.isShowing());
        assertEquals(List.of("The Lighthouse", "The Storm", "The Fishing Boats"), rows(chapters.lv, R.id.text));
        assertEquals(View.INVISIBLE, chapters.toggleHistory.getVisibility());

        chapters.editSearch.setText("storm");
        chapters.btnSearchText.performClick();
        assertEquals(List.of("The Storm"), rows(chapters.lv, R.id.text));
        // Searching again and tapping starts the reader once. next() then returns null, so only
        // one screen was started, and the search word is kept for highlighting.
        chapters.btnSearchText.performClick();
        touchRow(chapters.lv, 0, false);
        assertEquals(BookViewActivity.class.getName(), next(chapters).getComponent().getClassName());
        assertNull(next(chapters));
        assertEquals("storm", store().getString("searchtexthighlight", ""));
        assertTrue(chapters.isFinishing());
        chapters.editSearch.setText("");
        chapters.btnSearchText.performClick();
        assertEquals("Please enter text!", customToast());
    }
}
