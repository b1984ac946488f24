/*
 * Drives Home's settings popup and profile button under Robolectric and checks what each choice
 * leaves behind: database rows, shared-preference values and the next activity started. Tests seed
 * rows with bookmark, note and word, which write straight into the app's SQLite tables through
 * DBHandler. They then open Home with home(), pick a popup item by id, and walk the dialogs that
 * follow with tap, openNote, click and answer. Each of those helpers ends by idling the main
 * looper, so queued UI work has run before any assertion. Every table check goes through rows,
 * which flattens a query into one bracketed, space-separated string.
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
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.DBHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home's settings menu and profile button (jobs 16-22). The static helpers serve SyncTest and BookListsTest too. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends AppTestBase {

    @Test
    public void syncSendsThePendingBookmarkAndNoteAndMarksThemSynced() throws Exception {
        String user = signIn("ram@x.com", "secret1").getString("user_id");
        bookmark(user, "2", "40.0", "0");
        note(user, "3", "remember", "0");
        // Item 4 of the settings popup starts the sync, and a progress dialog must appear while it
        // runs.
        menu(home(), 4);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // Both rows were saved with issync "0". After the sync each flag must read 1, so the union
        // gives exactly "[1 1]": the bookmark's flag, then the note's.
        assertTrue(idleUntil(() -> rows("select bookmarkissync from bookmarkDetail union all"
                + " select noteissync from tablenotemaster").equals("[1 1]")));
        // The server side must hold the same bookmark chapter and note text that were stored
        // locally.
        JSONObject stored = server.syncedRows("ram@x.com");
        assertEquals("2", stored.getJSONArray("bookmarks").getJSONObject(0).getString("bookmarkvartapos"));
        assertEquals("remember", stored.getJSONArray("notes").getJSONObject(0).getString("notecontent"));
    }

    @Test
    public void bookmarkListOpensReaderAtBookmarkAndLongPressDeletesBySyncRule() throws Exception {
        installBook("101");
        bookmark("0", "1", "0.0", "0");
        bookmark("0", "2", "5.0", "1");
        bookmark("0", "3", "412.8", "0");
        bookmark("7", "4", "0.0", "1");                             // another user's, not listed
        MainActivity home = home();
        menu(home, 2);
        Dialog books = ShadowDialog.getLatestDialog();
        // User 0 has three bookmarks in book 101, so the book row shows "(3)". User 7's bookmark
        // is not counted.
        assertEquals("The Lantern Keeper(3)", rowText(books, 0));
        tap(books, 0, false);
        Dialog marks = ShadowDialog.getLatestDialog();

        // Two long presses on the top row delete chapter 1 and then chapter 2. Chapter 1 was never
        // synced, so its row must vanish entirely. Chapter 2 was synced, so it must stay with
        // bookmarkisdeleted 1 and issync 0, which the assertion reads as "[2 1 0]".
        tap(marks, 0, true);
        answer("Do you want to Delete?");
        tap(marks, 0, true);
        answer("Do you want to Delete?");
        assertEquals(1, list(marks).getAdapter().getItemCount());
        assertEquals("[2 1 0]", rows("select vartapos, bookmarkisdeleted, bookmarkissync from bookmarkDetail"
                + " where vartapos in ('1','2')"));

        // Only chapter 3 is left. Tapping it opens the reader: vartapos "3" is stored as position
        // 2, and scroll "412.8" is stored as the int 412.
        tap(marks, 0, false);
        assertEquals(BookViewActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        assertEquals("101", store().getString("book_id", ""));
        assertEquals(412, store().getInt("bookmarkscrollposition", -1));
    }

    @Test
    public void noteListEditsGoesToAndDeletesANote() throws Exception {
        installBook("101");
        note("0", "2", "hello", "1");
        note("0", "3", "old", "1");
        MainActivity home = home();
        menu(home, 3);
        Dialog books = ShadowDialog.getLatestDialog();
        // The book row counts both of user 0's notes in book 101.
        assertEquals("The Lantern Keeper(2)", rowText(books, 0));
        tap(books, 0, false);
        // The chapter list holds chapters 2 and 3 in that order, so tapping row 0 opens the
        // Chapter 2 note page.
        Dialog chapters = ShadowDialog.getLatestDialog();
        tap(chapters, 0, false);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("Chapter 2", ((TextView) page.findViewById(R.id.txtvartaname)).getText().toString());

        // Saving an edited note must also reset noteissync to 0, so that the changed text is sent
        // on the next sync.
        Dialog note = openNote(page, 0);
        ((EditText) note.findViewById(R.id.edtNote)).setText("bye");
        click(note, R.id.btnnoteupdate);
        assertEquals("[bye 0]", rows("select notecontent, noteissync from tablenotemaster where index_value_note='2'"));

        // Going to the chapter from note index "2" stores reader position 1 together with the book
        // id.
        click(openNote(page, 0), R.id.btnnotegotochapter);
        assertEquals(BookViewActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals(1, store().getInt("insidevarta_pos", -1));
        assertEquals("101", store().getString("book_id", ""));

        // The Chapter 2 page is dismissed first, so that getLatestDialog next returns the Chapter
        // 3 page.
        page.dismiss();
        // Two noted words on chapter 3, one for user 0 and one for user 7, show that only the
        // signed-in user's annotation is touched.
        word("0", "3", "1", "1");
        word("7", "3", "1", "1");
        tap(chapters, 1, false);
        page = ShadowDialog.getLatestDialog();
        // The chapter note was synced, so deleting it only marks it deleted and clears its sync
        // flag.
        click(openNote(page, 0), R.id.btnnotedelete);
        assertEquals("[1 0]", rows("select noteisdeleted, noteissync from tablenotemaster where index_value_note='3'"));
        click(openNote(page, 0), R.id.btnnotedelete);
        // User 0's word goes to deleted 1 and sync 0, while user 7's keeps 0 and 1.
        assertEquals("[0 1 0 7 0 1]", rows("select UseridAnnotationmaster, annotationisdeleted, annotationissync from Annotationmaster"));
    }

    @Test
    public void noteListLongPressOnAChapterDeletesItsNotesBySyncRuleAndTheOthersStillOpen() throws Exception {
        installBook("101");
        note("0", "1", "kept", "0");
        note("0", "2", "sent", "1");
        note("0", "3", "unsent", "0");
        // Chapter 3 gets three words: a synced highlight with no note, a synced note and an
        // unsynced note.
        word("0", "3", "0", "1");                                   // a highlight, no note
        word("0", "3", "1", "1");
        word("0", "3", "1", "0");
        menu(home(), 3);
        tap(ShadowDialog.getLatestDialog(), 0, false);
        Dialog chapters = ShadowDialog.getLatestDialog();
        // Row 1 is chapter 2. After it is removed, row 1 becomes chapter 3, so the same position
        // is pressed twice.
        tap(chapters, 1, true);
        answer("Do you want to Delete?");
        tap(chapters, 1, true);
        answer("Do you want to Delete?");
        // Chapter 1 is untouched. Chapter 2's synced note stays as deleted 1, sync 0, and chapter
        // 3's unsynced note is removed outright.
        assertEquals("[1 0 0 2 1 0]", rows("select index_value_note, noteisdeleted, noteissync from tablenotemaster"));
        // In Annotationmaster the highlight (Hasnote 0) is untouched, the synced note is
        // soft-deleted to deleted 1 and sync 0, and the unsynced note row disappears.
        assertEquals("[0 0 1 1 1 0]", rows("select Hasnote, annotationisdeleted, annotationissync from Annotationmaster"));
        // Chapter 1 is the only entry left in the chapter list, and it must still open its own
        // page.
        assertEquals(1, list(chapters).getAdapter().getItemCount());

        tap(chapters, 0, false);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("Chapter 1", ((TextView) page.findViewById(R.id.txtvartaname)).getText().toString());
    }

    @Test
    public void searchInAllOpensTheAllBooksSearchWithoutHistory() {
        MainActivity home = home();
        menu(home, 5);
        assertEquals(SearchInAllBookactivity11.class.getName(), next(home).getComponent().getClassName());
        // Search opened from the menu must store toggleHistroycheck as false; the default of true
        // in the read exposes a missing write.
        assertFalse(store().getBoolean("toggleHistroycheck", true));
    }

    @Test
    public void shareOffersTheAppLinkOnlyOnline() {
        MainActivity home = home();
        menu(home, 6);
        Intent chooser = next(home);
        // The share sheet wraps an ACTION_SEND intent, which is read back from EXTRA_INTENT to
        // check the shared text.
        assertEquals("Share Using...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sacred Reader - download Android Application via  http://reader.example/app",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Offline, the same item only shows a toast and starts no activity, so next(home) is null.
        online(false);
        menu(home, 6);
        assertEquals("We can't work without Internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }

    @Test
    public void infoOpensTheInfoScreen() {
        MainActivity home = home();
        menu(home, 7);
        assertEquals(InfoActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void profileButtonOpensTheProfileAndAsksHomeToRefetchOnReturn() {
        MainActivity home = home();
        home.findViewById(R.id.imgLogin).performClick();
        assertEquals(UserProfileActivity.class.getName(), next(home).getComponent().getClassName());
        // Opening the profile sets maintologincheck, which tells Home to fetch again when the user
        // comes back.
        assertTrue(store().getBoolean("maintologincheck", false));
    }

    // ------------------------------------------------------------------------------------------------

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SQLiteDatabase database() {
        // Each call opens a new writable handle through DBHandler. The seeding helpers and rows
        // each take their own.
        return new DBHandler(app()).getWritableDatabase();
    }

    /** Home as Splash leaves it after the one-time API-30 clean-up, with a cached (empty) book list. */
    static MainActivity home() {
        // All three permissions are granted up front, so start-up makes no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.POST_NOTIFICATIONS);
        // isClearBookMarkDetailTable set to true keeps start-up from wiping the tables the test
        // has just seeded.
        app().getSharedPreferences("prefforstore", 0).edit().putBoolean("isClearBookMarkDetailTable", true)
                .putString("jsonPref", "{\"jsonPref\":[]}").commit();
        MainActivity home = start(MainActivity.class);
        idle();
        return home;
    }

    static void menu(MainActivity home, int item) {
        // Item ids are the settings popup's menu ids, for example 4 for sync and 6 for share.
        pick(home, R.id.imgbtnsetting, item);
    }

    /** Clicks the screen's menu button and picks the item of the popup menu it shows. */
    static void pick(Activity screen, int button, int item) {
        screen.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The chosen item goes straight to the popup's registered click listener, the same call a
        // user's selection triggers.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** A bookmark of book 101 as the reader saves it (issync as given, not deleted). */
    static void bookmark(String user, String vartapos, String scroll, String synced) {
        ContentValues v = new ContentValues();
        // The file name and chapter title are built from vartapos, so "2" gives "2.html" and
        // "Chapter 2".
        v.put("fileName", vartapos + ".html");
        v.put("Varta", "Chapter " + vartapos);
        v.put("ScrollPosition", scroll);
        v.put("vartapos", vartapos);
        v.put("Useridbookmark", user);
        v.put("bookmarkissync", synced);
        v.put("bookmarkisdeleted", "0");
        v.put("book_id", "101");
        database().insert("bookmarkDetail", null, v);
    }

    /** A chapter note of book 101 as the reader saves it. */
    static void note(String user, String index, String text, String synced) {
        ContentValues v = new ContentValues();
        v.put("user_id_note", user);
        v.put("varta_name_note", "Chapter " + index);
        v.put("index_value_note", index);
        v.put("notecontent", text);
        v.put("notefilepath", index + ".html");
        v.put("noteissync", synced);
        v.put("noteisdeleted", "0");
        v.put("book_id", "101");
        database().insert("tablenotemaster", null, v);
    }

    /** A word of book 101's chapter marked by the reader: a note ("1") or a bare highlight ("0"). */
    static void word(String user, String index, String hasNote, String synced) {
        // Only the chapter, note flag, user and sync flag vary. The span, word, offset and book
        // 101 are fixed, and every word starts undeleted.
        database().execSQL("INSERT INTO Annotationmaster (Indexvalue, Startpos, Endpos, Hashighlight, Hasnote, Notedesc,"
                + " Wordname, Wordoffset, UseridAnnotationmaster, annotationissync, annotationisdeleted, book_id)"
                + " VALUES (?, '10', '15', '1', ?, 'dark', 'lamp', '88.5', ?, ?, '0', '101')",
                new Object[]{index, hasNote, user, synced});
    }

    /** The query's values, row after row, as "[a b c]". */
    static String rows(String query) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = database().rawQuery(query, null)) {
            while (c.moveToNext()) {
                // Columns and rows are joined by the same single space, with no row boundary. Two
                // rows (1,0) and (2,1) give "[1 0 2 1]", and an empty result gives "[]".
                for (int i = 0; i < c.getColumnCount(); i++) out.append(out.length() == 0 ? "" : " ").append(c.getString(i));
            }
        }
        return "[" + out + "]";
    }

    static RecyclerView list(Dialog d) {
        // The bookmark, note-book and chapter dialogs all hold their list under this same
        // RecyclerView id.
        return d.findViewById(R.id.lvBookList);
    }

    static String rowText(Dialog d, int pos) {
        // Idling first lets the RecyclerView lay out. findViewByPosition returns null for a row
        // that is not laid out, which would throw here.
        idle();
        View row = list(d).getLayoutManager().findViewByPosition(pos);
        return ((TextView) row.findViewById(R.id.list_item_string)).getText().toString();
    }

    /**
     * Touches a row of the dialog's list as a finger would: a tap, or a press held past the long-press time. A second
     * apart, so that two taps never make a double tap.
     */
    static void tap(Dialog d, int pos, boolean hold) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = list(d);
        View row = rv.getLayoutManager().findViewByPosition(pos);
        // The row's left and top are relative to the RecyclerView, so this gives the row's centre
        // in the list's own coordinates, which is what dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share the same down time, so they form one gesture. The up event's time is
        // read after any hold, so it is later.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // While held, the looper's clock moves on a second with the finger still down, which lets
        // the long-press callback fire before ACTION_UP.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a note of a chapter's note page and returns the note dialog it opens. */
    static Dialog openNote(Dialog page, int pos) {
        idle();
        // getChildAt indexes only the children on screen, so pos must be a visible note.
        ListView notes = page.findViewById(R.id.lvnotes);
        notes.performItemClick(notes.getChildAt(pos), pos, notes.getItemIdAtPosition(pos));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int button) {
        d.findViewById(button).performClick();
        idle();
    }

    /** Checks the latest framework alert's question and answers Yes. */
    static void answer(String question) {
        // This reads the latest framework AlertDialog, the kind the delete confirmations in these
        // tests use.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
