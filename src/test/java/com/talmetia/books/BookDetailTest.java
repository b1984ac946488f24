/*
 * Drives the book detail screen under Robolectric from the preferences that open() commits, then
 * checks its labels, its single Download/Read button, the files under books and the masterTable
 * rows. A successful download fetches book 101's zip from the test server and unpacks it. The
 * other tests cover a URL that fails, a book already installed, an offline device and the back
 * control. Tests that need the book on disk call installBook before open(), because the button's
 * label is already checked right after start.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** BookDetailView (jobs 25): details, Download, Read, back, and its offline guard. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest extends AppTestBase {

    /** The prefs the All Books tap on Home leaves for book 101, then the screen. */
    private BookDetailView open() {
        // commit() writes synchronously, so every key is in place before start() creates the
        // activity; the thumbnail and zip URLs point at the test server.
        store().edit().putString("book_id", "101").putString("bookname", "The Lantern Keeper")
                .putString("book_language", "English").putString("book_desc", "A lighthouse story")
                .putString("bookPath", server.baseUrl() + "/files/thumbs/101.png")
                .putString("folderDownloadPath", server.baseUrl() + "/files/books/101.zip").commit();
        return start(BookDetailView.class);
    }

    /**
     * The download button is read through the same helper, because only its text and click are
     * needed.
     */
    private static TextView text(BookDetailView a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void showsDetailsDownloadsTheBookThenReadOpensTheChapterList() throws Exception {
        BookDetailView a = open();
        assertEquals("The Lantern Keeper", text(a, R.id.txtBookName).getText().toString());
        assertEquals("Language : English", text(a, R.id.txtLanguage).getText().toString());
        TextView button = text(a, R.id.btnDownload);
        assertEquals("Download", button.getText().toString());

        button.performClick();
        // The download finishes after performClick returns, so the test polls with idleUntil until
        // the label turns to Read, and it fails if that never happens.
        assertTrue(idleUntil(() -> button.getText().toString().equals("Read")));
        // The zip unpacks into books/101 and is removed once unpacked.
        assertTrue(new File(books, "101/101.xml").isFile());
        assertFalse(new File(books, "101.zip").exists());
        try (Cursor c = db().rawQuery("select * from masterTable where book_id='101'", null)) {
            // Six rows, one per entry of 101.xml, as BookZipTest lists them.
            assertEquals(6, c.getCount());
        }

        // The same button now reads Read, so a second click opens the chapter list and closes the
        // detail screen.
        button.performClick();
        assertEquals(ChapterListviewActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSoAndStillOffersDownload() throws Exception {
        BookDetailView a = open();
        // Changed after open(), so this only takes effect if the click reads folderDownloadPath
        // when pressed; the test server gives no book for 999.
        store().edit().putString("folderDownloadPath", server.baseUrl() + "/files/books/999.zip").commit();
        TextView button = text(a, R.id.btnDownload);

        button.performClick();
        // Waits for the progress dialog to close rather than for the label, which stays Download
        // on failure.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Download", button.getText().toString());
        assertEquals("Book download failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // No partial folder or zip is left behind.
        assertEquals(0, books.list().length);
    }

    @Test
    public void anInstalledBookOffersReadAtOnce() throws Exception {
        installBook("101");
        assertEquals("Read", text(open(), R.id.btnDownload).getText().toString());
    }

    @Test
    public void offlineShowsTheStoredDetailsAndDownloadOnlyToasts() throws Exception {
        // The install leaves the book's database rows behind; deleting its folder then leaves the
        // stored details with no book on disk.
        installBook("101");
        deleteTree(new File(books, "101"));
        online(false);
        BookDetailView a = open();
        assertEquals("The Lantern Keeper", text(a, R.id.txtBookName).getText().toString());
        // Offline, the language shows bare, without the "Language : " prefix of the online screen.
        assertEquals("English", text(a, R.id.txtLanguage).getText().toString());

        text(a, R.id.btnDownload).performClick();
        idle();
        assertEquals("You don't have Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", text(a, R.id.btnDownload).getText().toString());
        assertFalse(new File(books, "101").exists());
    }

    @Test
    public void backClearsBackpressFlagAndGoesHome() {
        // Set to true first, so the later read with default true proves the flag was written false
        // and not merely absent.
        store().edit().putBoolean("backpresspre", true).commit();
        BookDetailView a = open();
        a.findViewById(R.id.toolbartxtleft).performClick();
        Intent home = next(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(store().getBoolean("backpresspre", true));
        assertTrue(a.isFinishing());
    }

    /**
     * listFiles gives null for a plain file or a missing path, which ends the recursion; children
     * go before their parent so the parent is empty when deleted.
     */
    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }
}
