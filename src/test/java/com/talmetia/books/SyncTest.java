/*
 * End-to-end tests of the sync item at index 4 of Home's menu. The HomeMenuTest helpers seed
 * bookmarks and notes, answer dialogs and dump rows, and AppTestBase supplies the server and the
 * online switch. ALL flattens both tables into one string, so a whole local state is compared in a
 * single assertion. Each test syncs, changes local or server state, syncs again, and then checks
 * both the local flags and what the server stored.
 */
package com.talmetia.books;

import static com.talmetia.books.HomeMenuTest.answer;
import static com.talmetia.books.HomeMenuTest.bookmark;
import static com.talmetia.books.HomeMenuTest.home;
import static com.talmetia.books.HomeMenuTest.menu;
import static com.talmetia.books.HomeMenuTest.note;
import static com.talmetia.books.HomeMenuTest.pick;
import static com.talmetia.books.HomeMenuTest.rows;
import static com.talmetia.books.HomeMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sync rule end to end, a second device's restore, and the sync menu's refusals. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {

    /** Every bookmark and chapter note as: kind, chapter, isdeleted, issync. */
    private static final String ALL = "select 'b', vartapos, bookmarkisdeleted, bookmarkissync from bookmarkDetail"
            + " union all select 'n', index_value_note, noteisdeleted, noteissync from tablenotemaster";

    @Test
    public void unsentDeletesGoAtOnceSentOnesWaitAsTombstonesAndTheNextSyncSettlesBoth() throws Exception {
        String user = signIn("ram@x.com", "secret1").getString("user_id");
        // Book 101 is installed so the chapter list has a book to open.
        installBook("101");
        bookmark(user, "1", "0.0", "0");
        bookmark(user, "2", "0.0", "0");
        note(user, "1", "first", "0");
        note(user, "2", "second", "0");
        MainActivity home = home();
        menu(home, 4);
        // The first sync sends every row, so each one reads isdeleted 0, issync 1. Bookmarks come
        // before notes because of the union's order.
        assertTrue(idleUntil(() -> rows(ALL).equals("[b 1 0 1 b 2 0 1 n 1 0 1 n 2 0 1]")));

        // Offline from here, so the two new bookmarks and the three deletes stay local until the
        // next sync.
        online(false);
        bookmark(user, "3", "0.0", "0");
        bookmark(user, "4", "0.0", "0");
        // These values are set before the start because the chapter list is opened directly, not
        // from Home.
        store().edit().putString("book_id", "101").putBoolean("backpresspre", true).commit();
        ChapterListviewActivity chapters = start(ChapterListviewActivity.class);
        // Settings option 1 opens the bookmark list and option 2 the note list. The taps go by
        // list position, and position 2 of 1, 2, 3, 4 is bookmark 3.
        pick(chapters, R.id.imgBtnSetting, 1);
        Dialog marks = ShadowDialog.getLatestDialog();
        tap(marks, 2, true);                                        // bookmark 3, never sent
        answer("Do you want to Delete?");
        // Bookmark 3's row is already gone, so the list is 1, 2, 4 and position 1 is bookmark 2.
        tap(marks, 1, true);                                        // bookmark 2, synced
        answer("Do you want to Delete?");
        pick(chapters, R.id.imgBtnSetting, 2);
        tap(ShadowDialog.getLatestDialog(), 1, true);               // chapter 2's note, synced
        answer("Do you want to Delete?");
        // Bookmark 3 was never sent and so has no row left. Bookmark 2 and note 2, already on the
        // server, remain as tombstones with isdeleted 1 and issync 0. Bookmark 4 waits as 0 0.
        assertEquals("[b 1 0 1 b 2 1 0 b 4 0 0 n 1 0 1 n 2 1 0]", rows(ALL));

        online(true);
        menu(home, 4);
        // The next sync settles both cases: the tombstones disappear locally and bookmark 4 turns
        // synced, leaving three rows.
        assertTrue(idleUntil(() -> rows(ALL).equals("[b 1 0 1 b 4 0 1 n 1 0 1]")));
        JSONObject stored = server.syncedRows("ram@x.com");
        // The server keeps bookmarks 1 and 4 in that order, and only the first note.
        assertEquals(2, stored.getJSONArray("bookmarks").length());
        assertEquals("4", stored.getJSONArray("bookmarks").getJSONObject(1).getString("bookmarkvartapos"));
        assertEquals(1, stored.getJSONArray("notes").length());
        assertEquals("first", stored.getJSONArray("notes").getJSONObject(0).getString("notecontent"));
    }

    @Test
    public void aSecondDeviceGetsTheAccountsRowsBackOnItsFirstSync() throws Exception {
        String user = signIn("sita@x.com", "secret1").getString("user_id");
        bookmark(user, "2", "40.0", "0");
        note(user, "3", "remember", "0");
        menu(home(), 4);
        assertTrue(idleUntil(() -> rows(ALL).equals("[b 2 0 1 n 3 0 1]")));

        // Emptying the three tables and both preference stores gives a fresh local state, while
        // the server still holds the account's rows.
        for (String table : new String[]{"bookmarkDetail", "tablenotemaster", "Annotationmaster"}) {
            db().delete(table, null, null);
        }
        store().edit().clear().commit();
        loginPref().edit().clear().commit();
        signIn("sita@x.com", "secret1");
        loginPref().edit().putString("new_user_check", "1").commit();   // LoginActivity: no synced rows here
        menu(home(), 4);
        assertTrue(idleUntil(() -> rows(ALL).equals("[b 2 0 1 n 3 0 1]")));
        // Chapter name, scroll position, user id and book id are all filled from the server's
        // copy.
        assertEquals("[Chapter 2 40.0 " + user + " 101]",
                rows("select Varta, ScrollPosition, Useridbookmark, book_id from bookmarkDetail"));
        assertEquals("[remember Chapter 3 101]", rows("select notecontent, varta_name_note, book_id from tablenotemaster"));
        // The sync has reset new_user_check to "0" once the restore is done.
        assertEquals("0", loginPref().getString("new_user_check", ""));
    }

    @Test
    public void syncAsksALoggedOutUserToLogInAgainAndToastsWhenOffline() throws Exception {
        // No signIn has happened yet, so the first sync finds no logged-in user.
        MainActivity home = home();
        menu(home, 4);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Please login again!!", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("0", loginPref().getString("user_id", ""));

        String user = signIn("ram@x.com", "secret1").getString("user_id");
        bookmark(user, "2", "40.0", "0");
        // With a signed-in user but no connection, sync only shows a toast, and the bookmark stays
        // unsent as b 2 0 0.
        online(false);
        menu(home(), 4);
        assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("[b 2 0 0]", rows(ALL));
    }
}
