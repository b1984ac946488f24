/*
 * Drives the chapter list and sub-chapter list with Robolectric: taps and long presses on their
 * RecyclerViews, the cover and resume prompt, the search dialog and back navigation. Each test
 * installs book 101 through open(), sets appmode and backpresspre, then reads the intents the
 * screens start and the preferences they write. The screens read appmode when a row is tapped, so
 * a test may switch modes between taps. The last test follows insidevarta_pos from the list's
 * 1-based chapter number to the reader's 0-based index.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** ChapterListviewActivity (jobs 26-28, 30) and SubChapterListviewActivity (job 31), and the chapter-number rule. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest extends AppTestBase {

    /** Book 101 installed and chosen as Home leaves it; backpresspre true skips the cover and prompt. */
    private ChapterListviewActivity open(String appmode, boolean backpress) throws Exception {
        // installBook may run again on a book already present; BookZipTest shows a re-parse keeps
        // one bookdetail row.
        installBook("101");
        store().edit().putString("book_id", "101").putString("bookname", "The Lantern Keeper")
                .putString("appmode", appmode).putBoolean("backpresspre", backpress).commit();
        return start(ChapterListviewActivity.class);
    }

    /** Taps (or, when long, holds) the row at pos of a list, as a finger would. */
    private static void touchRow(RecyclerView list, int pos, boolean longPress) {
        // idle() lets the RecyclerView lay out first, since findViewHolderForAdapterPosition has
        // no holder for a row that is not yet bound.
        idle();
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // The row's position inside the list plus half its size gives the centre, in the list's
        // own coordinates, which dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Holding DOWN for the long-press timeout plus 100 ms of main-looper time lets the
            // long-press callback run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // A long press ends with CANCEL rather than UP, so no click follows it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(),
                longPress ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String rowText(RecyclerView list, int pos) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.list_item_chapter))
                .getText().toString();
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void listsLevelOneChaptersAndOpensSimpleRichOrSubChapterList() throws Exception {
        ChapterListviewActivity a = open("simple", true);
        RecyclerView list = a.findViewById(R.id.lvChapterList);
        assertEquals("The Lantern Keeper", ((TextView) a.findViewById(R.id.txtbookName)).getText().toString());
        // Three level-1 rows: Part One, Part Two and Epilogue, in that order.
        assertEquals(3, list.getAdapter().getItemCount());
        idle();
        assertEquals("Epilogue", rowText(list, 2));

        // Epilogue is a leaf chapter, so in simple mode it opens the simple reader with chapterid
        // 1005 and clears firsttimepref.
        touchRow(list, 2, false);
        assertEquals(BookSimpleViewActivity.class.getName(), screen(next(a)));
        assertEquals("Epilogue", store().getString("chapterTitle", ""));
        assertEquals("1005", store().getString("chapterid", ""));
        assertFalse(store().getBoolean("firsttimepref", true));

        // appmode is read at tap time, so rich mode now opens the rich reader, and the list stays
        // open behind a leaf chapter.
        store().edit().putString("appmode", "rich").commit();
        touchRow(list, 2, false);
        assertEquals(BookViewActivity.class.getName(), screen(next(a)));
        assertFalse(a.isFinishing());

        // Row 0 is Part One, which has no file of its own, so it opens the sub-chapter list and
        // this time the chapter list finishes.
        touchRow(list, 0, false);
        assertEquals(SubChapterListviewActivity.class.getName(), screen(next(a)));
        assertEquals("1000", store().getString("chapterid", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesHomeFromMyBooksElseToTheBookDetails() throws Exception {
        // preBookType decides where back goes: "myBooks" goes Home, "allBooks" goes back to the
        // book details.
        store().edit().putString("preBookType", "myBooks").commit();
        ChapterListviewActivity a = open("rich", true);
        a.findViewById(R.id.toolbartxtleft).performClick();
        assertEquals(MainActivity.class.getName(), screen(next(a)));

        store().edit().putString("preBookType", "allBooks").putBoolean("backpresspre", true).commit();
        // A fresh activity is started so it reads the new preBookType; here the system back press
        // is used instead of the toolbar.
        ChapterListviewActivity b = start(ChapterListviewActivity.class);
        b.onBackPressed();
        assertEquals(BookDetailView.class.getName(), screen(next(b)));
        assertTrue(b.isFinishing());
    }

    /** Waits out the 2 s cover and returns the resume dialog, or null when none came. */
    private static Dialog resumeDialog(ChapterListviewActivity a) throws Exception {
        // The cover bitmap is 240 pixels wide; the test then polls until the cover is hidden after
        // its 2 s.
        ImageView cover = a.findViewById(R.id.imgdisplay);
        assertEquals(240, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertTrue(idleUntil(() -> cover.getVisibility() == View.GONE));
        // Null when this test showed no dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void coverThenResumePromptMovesToTheRichReaderAtTheStoredChapter() throws Exception {
        // The stored position is JSON under the book id. chapter_index 3 becomes insidevarta_pos 2
        // and scroll_percentage 40 becomes bhagonescroll 40.
        store().edit().putString("101", "{\"book_id\":\"101\",\"chapter_index\":\"3\",\"scroll_percentage\":\"40\","
                + "\"vartaname\":\"The Fishing Boats\",\"isAffectedChapter\":\"0\"}").commit();
        ChapterListviewActivity a = open("simple", false);
        // Opening with backpresspre false shows the cover and prompt, and the flag stays false.
        assertFalse(store().getBoolean("backpresspre", true));
        Dialog d = resumeDialog(a);
        assertEquals("You were on The Fishing Boats last time, do you want to move there?",
                ((TextView) d.findViewById(R.id.txtTitle)).getText().toString());

        d.findViewById(R.id.btnMove).performClick();
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        assertEquals(40, store().getInt("bhagonescroll", -1));
        assertEquals("The Fishing Boats", store().getString("chapterTitle", ""));
        // The rich reader opens even though appmode is simple.
        assertEquals(BookViewActivity.class.getName(), screen(next(a)));
        assertFalse(d.isShowing());
    }

    @Test
    public void withoutAStoredPositionTheCoverGoesAndNoPromptComes() throws Exception {
        assertNull(resumeDialog(open("rich", false)));
    }

    @Test
    public void resumePromptOffersThePositionSplashRestoredFromTheService() throws Exception {
        // The signed-in user's position is stored on the test server, so only the splash screen's
        // restore can put it on the device.
        JSONObject login = signIn("ram@example.com", "secret12");
        server.call(new JSONObject().put("msg", "set_last_position").put("user_id", login.getString("user_id"))
                .put("accesstoken", login.getString("accesstoken")).put("book_last_read_details", new org.json.JSONArray()
                        .put(new JSONObject().put("book_id", "101").put("chapter_index", "3")
                                .put("scroll_percentage", "40").put("varta_name", "The Fishing Boats"))).toString());
        installBook("101");
        Activity splash = start(SplashScreenActivity.class);
        // The restore finishes after start() returns, so the loop waits up to 100 rounds of 50 ms
        // sleep plus 500 ms of looper time for the splash to start its next screen.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(MainActivity.class.getName(), screen(next(splash)));
        assertTrue(store().getBoolean("firsttimepref", false));

        ChapterListviewActivity a = open("rich", false);
        Dialog d = resumeDialog(a);
        assertEquals("You were on The Fishing Boats last time, do you want to move there?",
                ((TextView) d.findViewById(R.id.txtTitle)).getText().toString());
        d.findViewById(R.id.btnMove).performClick();
        // The reader is built from the started intent to show that it opens on the restored
        // chapter.
        BookViewActivity reader = Robolectric.buildActivity(BookViewActivity.class, next(a)).setup().get();
        assertEquals("The Fishing Boats", ((TextView) reader.findViewById(R.id.textViewheadercount)).getText().toString());
    }

    @Test
    public void searchDialogKeepsHistoryAndStartsTheSearch() throws Exception {
        // Opening the search dialog clears toggleHistroycheck.
        store().edit().putBoolean("historypref", true).putBoolean("toggleHistroycheck", true).commit();
        ChapterListviewActivity a = open("rich", true);
        Dialog d = searchDialog(a);
        assertFalse(store().getBoolean("toggleHistroycheck", true));
        EditText text = d.findViewById(R.id.edtsearchtext);
        // Text of only spaces is refused with a toast and starts no search.
        text.setText("   ");
        d.findViewById(R.id.btnSearchText).performClick();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        // The word is trimmed before it is passed on and saved.
        text.setText(" lantern ");
        d.findViewById(R.id.btnSearchText).performClick();
        Intent search = next(a);
        assertEquals(SearchInAllBookactivity.class.getName(), screen(search));
        assertEquals("lantern", search.getStringExtra("searchtext"));
        // The saved word carries the book it was searched in.
        try (Cursor c = db().rawQuery("select searchword, book_id from searchhistorymaster", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("lantern", c.getString(0));
            assertEquals("101", c.getString(1));
        }

        // Reopening the dialog lists the saved word; a tap repeats the search and a long press
        // asks to delete it.
        RecyclerView history = searchDialog(a).findViewById(R.id.lvSearch);
        assertEquals(1, history.getAdapter().getItemCount());
        touchRow(history, 0, false);
        assertEquals("lantern", next(a).getStringExtra("searchtext"));
        touchRow(history, 0, true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete?", shadowOf(ask).getMessage().toString());
        // Here BUTTON_NEGATIVE is the button that deletes, removing the row from the list and from
        // the table.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, history.getAdapter().getItemCount());
        try (Cursor c = db().rawQuery("select * from searchhistorymaster", null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * The popup is never drawn, so the test calls its listener through the shadow with menu item
     * 3, the search entry.
     */
    private static Dialog searchDialog(ChapterListviewActivity a) {
        a.findViewById(R.id.imgBtnSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void subChapterListOpensAChapterAndBackReturnsToTheChapterList() throws Exception {
        ChapterListviewActivity a = open("simple", true);
        touchRow(a.findViewById(R.id.lvChapterList), 0, false);
        // The sub-chapter list is built from the started intent and titled with Part One's name.
        SubChapterListviewActivity sub = Robolectric.buildActivity(SubChapterListviewActivity.class, next(a)).setup().get();
        assertEquals("Part One: The Coast", ((TextView) sub.findViewById(R.id.txtsubChapterName)).getText().toString());
        RecyclerView list = sub.findViewById(R.id.lvSubChapterList);
        assertEquals(2, list.getAdapter().getItemCount());
        idle();
        assertEquals("The Storm", rowText(list, 1));

        // The Storm has chapterid 1002 and chap_html_no 2; opening it finishes the sub-chapter
        // list.
        touchRow(list, 1, false);
        assertEquals(BookSimpleViewActivity.class.getName(), screen(next(sub)));
        assertEquals("1002", store().getString("chapterid", ""));
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        assertTrue(sub.isFinishing());

        // A fresh sub-chapter list's toolbar back returns to the chapter list with backpresspre
        // true, so that list skips its cover and prompt.
        SubChapterListviewActivity again = start(SubChapterListviewActivity.class);
        again.findViewById(R.id.toolbartxtleft).performClick();
        assertEquals(ChapterListviewActivity.class.getName(), screen(next(again)));
        assertTrue(store().getBoolean("backpresspre", false));
    }

    /**
     * Rule: the lists store the 1-based chap_html_no in insidevarta_pos; the simple reader turns it into its
     * 0-based index by the chapter title, so both the last chapter and a sub-chapter open where they should.
     */
    @Test
    public void readerTurnsTheListsOneBasedChapterNumberIntoItsIndex() throws Exception {
        ChapterListviewActivity a = open("simple", true);
        touchRow(a.findViewById(R.id.lvChapterList), 2, false);
        // Epilogue's chap_html_no is 4; the reader turns it into index 3, one less, by finding the
        // title "Epilogue".
        assertEquals(4, store().getInt("insidevarta_pos", -1));
        BookSimpleViewActivity reader = Robolectric.buildActivity(BookSimpleViewActivity.class, next(a)).setup().get();
        assertEquals("Epilogue", ((TextView) reader.findViewById(R.id.textViewheadercount)).getText().toString());
        assertEquals(3, store().getInt("insidevarta_pos", -1));

        touchRow(a.findViewById(R.id.lvChapterList), 0, false);
        SubChapterListviewActivity sub = Robolectric.buildActivity(SubChapterListviewActivity.class, next(a)).setup().get();
        touchRow(sub.findViewById(R.id.lvSubChapterList), 0, false);
        // The Lighthouse stores 1, which the reader turns into 0.
        assertEquals(1, store().getInt("insidevarta_pos", -1));
        reader = Robolectric.buildActivity(BookSimpleViewActivity.class, next(sub)).setup().get();
        assertEquals("The Lighthouse", ((TextView) reader.findViewById(R.id.textViewheadercount)).getText().toString());
        assertEquals(0, store().getInt("insidevarta_pos", -1));
    }
}
