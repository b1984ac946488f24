/*
 * Exercises Home's book grid under Robolectric: start-up clean-up and permission requests,
 * fetching and caching the book list, each row's download and audio state, downloading, deleting,
 * the tabs, search and language filters, opening details, and the in-app update. The private home
 * helper caches chosen books from the server's own get_books answer in "jsonPref" and then starts
 * the activity. grid, count and row read the GridView, and row forces a 1080×1920 layout so its
 * children exist. Tests that change Build.VERSION.SDK_INT by reflection restore it in finally, so
 * later tests see the real level.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.talmetia.books.ModelClass.GridItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Home (MainActivity): the All Books / My Books grid, its menu, its row icons and popups. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /** Caches these books of the stand-in's list in jsonPref as an earlier get_books left it, then starts Home. */
    private MainActivity home(String... ids) throws Exception {
        // The full list comes from the server itself, so the cached entries match what a real
        // fetch would have stored.
        JSONArray all = new JSONObject(server.call("{\"request\":\"get_books\"}")).getJSONArray("books");
        JSONArray cached = new JSONArray();
        // Matches are kept in the server's order, not the order of ids. An id listed twice would
        // be cached twice.
        for (int i = 0; i < all.length(); i++) {
            for (String id : ids) {
                if (id.equals(all.getJSONObject(i).getString("BookId"))) cached.put(all.getJSONObject(i));
            }
        }
        // With no ids, jsonPref is stored as an empty string rather than an empty list. The
        // offline no-cache test relies on this to reach the internet alert.
        store().edit().putBoolean("isClearBookMarkDetailTable", true)
                .putString("jsonPref", ids.length == 0 ? "" : new JSONObject().put("jsonPref", cached).toString()).commit();
        MainActivity home = start(MainActivity.class);
        idle();
        return home;
    }

    private static GridView grid(MainActivity home) {
        return home.findViewById(R.id.gridView);
    }

    private static int count(MainActivity home) {
        // Before any list has loaded the grid has no adapter, which counts as zero books.
        return grid(home).getAdapter() == null ? 0 : grid(home).getAdapter().getCount();
    }

    /** The grid's row at a position, laid out as the screen shows it. */
    private static View row(MainActivity home, int position) {
        GridView g = grid(home);
        // The grid is measured and laid out by hand so that it creates its child rows. getChildAt
        // then indexes those on-screen rows, so position must fit within one screen.
        g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 1080, 1920);
        return g.getChildAt(position);
    }

    /** Clicks the popup item with this title (grid popups) or id (settings menu) in the menu last shown. */
    private static void pick(Object titleOrId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // A String argument matches a title. An Integer argument matches the item id, since
            // its equals against the title string is always false.
            if (titleOrId.equals(item.getTitle().toString()) || titleOrId.equals(item.getItemId())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + titleOrId);
    }

    private int rows(String table, String bookId) {
        // The table name is concatenated into the SQL, while the book id is bound as a parameter.
        try (Cursor c = db().rawQuery("SELECT * FROM " + table + " WHERE book_id=?", new String[]{bookId})) {
            return c.getCount();
        }
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startUpClearsOldDataOnceOnAndroid11AndLogsOutTheUserId() throws Exception {
        // Offline, no fetch can refill jsonPref after the clean-up clears it.
        online(false);
        // This file sits in an Android/data/com.talmetia.books folder inside the app's external
        // files dir, and the clean-up must remove that whole folder.
        File old = new File(app.getExternalFilesDir(null), "Android/data/com.talmetia.books/old.txt");
        old.getParentFile().mkdirs();
        old.createNewFile();
        db().execSQL("INSERT INTO bookdetail (book_id, book_name) VALUES ('101','The Lantern Keeper')");
        db().execSQL("INSERT INTO bookmarkDetail (Varta, book_id, Useridbookmark) VALUES ('The Storm','101','7')");
        store().edit().putString("jsonPref", "{\"jsonPref\":[]}").putBoolean("maintologincheck", true).commit();
        loginPref().edit().putString("user_id", "7").commit();

        start(MainActivity.class);

        assertFalse(old.getParentFile().exists());
        assertTrue(store().getBoolean("flagAlreadyDelete", false));
        assertEquals(0, rows("bookdetail", "101"));
        assertEquals(0, rows("bookmarkDetail", "101"));
        assertTrue(store().getBoolean("isClearBookMarkDetailTable", false));
        // The clean-up leaves an empty jsonPref and versionNumber "0", which makes the next online
        // start fetch the list again.
        assertEquals("", store().getString("jsonPref", null));
        assertEquals("0", store().getString("versionNumber", null));
        // Start-up also clears maintologincheck and resets the stored user id to "0", which signs
        // the user out.
        assertFalse(store().getBoolean("maintologincheck", true));
        assertEquals("0", loginPref().getString("user_id", null));
    }

    @Test
    public void startUpAsksForMissingPermissionsAndAnEmptyAnswerOffersToClose() throws Exception {
        MainActivity home = home("101");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The first permission asked for under request code 1 is external storage write.
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Empty arrays mimic a request the user dismissed. The dialog's negative button must then
        // close Home.
        home.onRequestPermissionsResult(MainActivity.MULTIPLE_PERMISSIONS, new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartFetchesTheBookListAndCachesIt() throws Exception {
        // The version is read before Home starts, so the test knows which value Home must cache.
        String version = new JSONObject(server.call("{\"request\":\"get_list_version\"}")).getString("list_version");

        MainActivity home = start(MainActivity.class);

        // The fetch is asynchronous, so the test waits until all three books from get_books are in
        // the grid.
        assertTrue(idleUntil(() -> count(home) == 3));
        assertEquals(version, store().getString("versionNumber", ""));
        assertEquals(3, new JSONObject(store().getString("jsonPref", "")).getJSONArray("jsonPref").length());
        assertTrue(server.messages().contains("get_books"));
    }

    @Test
    public void cachedListShowsOfflineOnTheSavedTab() throws Exception {
        online(false);
        MainActivity home = home("101", "102", "103");
        assertEquals(3, count(home));
        assertTrue(((RadioButton) home.findViewById(R.id.btnAllBooks)).isChecked());

        // With book 103 installed and "myBooks" saved as the tab, a new Home must open on My Books
        // and list only that downloaded book.
        installBook("103");
        store().edit().putString("preBookType", "myBooks").commit();
        MainActivity again = start(MainActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.btnMyBooks)).isChecked());
        assertEquals(1, count(again));
    }

    @Test
    public void reloadRefetchesTheList() throws Exception {
        MainActivity home = home("101");
        assertEquals(1, count(home));

        // Reload ignores the one-book cache and replaces it with the full list of three.
        home.findViewById(R.id.btnReload).performClick();

        assertTrue(idleUntil(() -> count(home) == 3));
        assertEquals(3, new JSONObject(store().getString("jsonPref", "")).getJSONArray("jsonPref").length());
    }

    @Test
    public void rowsShowAudioAndDownloadStateAndRefreshTheBookFolder() throws Exception {
        installBook("101");
        MainActivity home = home("101", "102");

        View downloaded = row(home, 0), notYet = row(home, 1);
        // Book 101 is installed, so its row hides the audio icon and shows the downloaded mark.
        assertEquals(View.GONE, downloaded.findViewById(R.id.imgAudio).getVisibility());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.imagedownloaded).getVisibility());
        // Laying out the downloaded row must leave a style.css in the book's folder.
        assertTrue(new File(books, "101/style.css").exists());
        assertEquals(View.VISIBLE, notYet.findViewById(R.id.imgAudio).getVisibility());
        // Book 102 is not on the device, so its row shows both the audio icon and the download
        // icon.
        assertEquals(View.VISIBLE, notYet.findViewById(R.id.imagedownload).getVisibility());
    }

    @Test
    public void downloadIconFetchesUnpacksAndParsesTheBookIntoMyBooks() throws Exception {
        // The first session after install, whose start-up clears the book tables once.
        MainActivity home = start(MainActivity.class);
        assertTrue(idleUntil(() -> count(home) == 3));

        // Row 0 is book 101, the first of the three fetched books.
        row(home, 0).findViewById(R.id.imagedownload).performClick();

        assertTrue(idleUntil(() -> rows("bookdetail", "101") == 1));
        // After parsing, the chapter file exists, the downloaded zip is gone and masterTable holds
        // six rows for the book.
        assertTrue(new File(books, "101/1.html").exists());
        assertFalse(new File(books, "101.zip").exists());
        assertEquals(6, rows("masterTable", "101"));
        home.findViewById(R.id.btnMyBooks).performClick();
        assertEquals(1, count(home));
        assertEquals("The Lantern Keeper", ((TextView) row(home, 0).findViewById(R.id.txtBookName)).getText().toString());
    }

    @Test
    public void aFailedDownloadTurnsTheRowBackToDownloadAndSaysSo() throws Exception {
        MainActivity home = home("101");
        // With the server stopped the download must fail. The row must go back to its download
        // icon and no file may be left in the books folder.
        server.stop();

        row(home, 0).findViewById(R.id.imagedownload).performClick();

        assertTrue(idleUntil(() -> "Book download failed. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.imagedownload).getVisibility());
        assertEquals(0, books.list().length);
    }

    @Test
    public void deleteFromTheRowPopupRemovesFolderAndRowsAfterConfirming() throws Exception {
        installBook("101");
        MainActivity home = home("101");

        row(home, 0).findViewById(R.id.imgBtn_bookopt).performClick();
        pick("Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All data of book 'The Lantern Keeper' is deleted from your device, Are you sure to delete ?",
                alertMessage());
        // Confirming deletes the folder and the book's rows. The row stays in All Books and shows
        // the download icon again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(books, "101").exists());
        assertEquals(0, rows("bookdetail", "101"));
        assertEquals(0, rows("masterTable", "101"));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.imagedownload).getVisibility());
    }

    @Test
    public void myBooksTabListsTheDownloadedBooksAndADeletedOneStaysOutOfSearches() throws Exception {
        installBook("101");
        installBook("103");
        MainActivity home = home("101", "102", "103");

        home.findViewById(R.id.btnMyBooks).performClick();

        assertEquals(2, count(home));
        // Switching tabs saves "myBooks", which the next start uses to open on the same tab.
        assertEquals("myBooks", store().getString("preBookType", ""));
        // The downloaded books are listed in server order, so book 103 is the second row.
        assertEquals("Nadi Kinare", ((TextView) row(home, 1).findViewById(R.id.txtBookName)).getText().toString());

        row(home, 0).findViewById(R.id.imgBtn_bookopt).performClick();
        pick("Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TextView) home.findViewById(R.id.search)).setText("a");
        assertEquals(1, count(home));
        assertEquals("Nadi Kinare", ((TextView) row(home, 0).findViewById(R.id.txtBookName)).getText().toString());
    }

    @Test
    public void typingInTheSearchBoxFiltersByNameIgnoringCase() throws Exception {
        MainActivity home = home("101", "102", "103");

        ((TextView) home.findViewById(R.id.search)).setText("AR");

        // The names are "The Lantern Keeper", "Savar ni Vaat" and "Nadi Kinare". "AR" matches the
        // last two, through "var" and "Kinare", but not "Lantern".
        assertEquals(2, count(home));
    }

    @Test
    public void languageFilterDialogKeepsTheChosenLanguageAndAllRestores() throws Exception {
        MainActivity home = home("101", "102", "103");

        home.findViewById(R.id.imgbtnsetting).performClick();
        // Item id 1 of the settings popup opens the language dialog.
        pick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.listView1);
        // Picking list position 4 keeps only the Hindi book and closes the dialog. Position 0 then
        // brings back all three.
        languages.performItemClick(null, 4, 4);
        assertEquals(1, count(home));
        assertEquals("Hindi", ((GridItem) grid(home).getAdapter().getItem(0)).getLanguage());
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.imgbtnsetting).performClick();
        pick(1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals(3, count(home));
    }

    @Test
    public void tappingABookOpensItsDetailsWithItsValuesStored() throws Exception {
        MainActivity home = home("101", "102");

        // Tapping grid position 1 opens book 102's details and finishes Home, after storing its
        // id, name, language and grid position 1.
        grid(home).performItemClick(row(home, 1), 1, 1);

        assertEquals(BookDetailView.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("102", store().getString("book_id", ""));
        assertEquals("Savar ni Vaat", store().getString("bookname", ""));
        assertEquals("Gujarati", store().getString("book_language", ""));
        assertEquals(1, store().getInt("bookpos", -1));
    }

    @Test
    public void anAvailableUpdateStartsTheImmediateUpdateFlow() throws Exception {
        // The update flag is cleared in finally, so later tests start Home with no update on
        // offer.
        AppUpdateManagerFactory.setUpdateAvailable(true);
        try {
            MainActivity home = home("101");
            assertEquals(MainActivity.REQUEST_CODE_IMMEDIATE_UPDATE, home.mAppUpdateManager.getUpdateFlowRequestCode());
            assertEquals(AppUpdateType.IMMEDIATE, home.mAppUpdateManager.getUpdateFlowType());
        } finally {
            AppUpdateManagerFactory.setUpdateAvailable(false);
        }
    }

    // ---------------------------------------------------------------- error paths and branches

    @Test
    public void offlineWithNoCachedListShowsTheInternetAlertAndReloadFetchesOnceOnline() throws Exception {
        online(false);
        MainActivity home = home();

        // Offline with no cached list, Home shows an alert titled with the app name and the
        // internet message. Reload fetches once the connection is back.
        assertEquals(home.getString(R.string.app_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(home.getString(R.string.validation_internet), alertMessage());
        online(true);
        home.findViewById(R.id.btnReload).performClick();
        assertTrue(idleUntil(() -> count(home) == 3));
    }

    @Test
    public void offlineDownloadToastsAndOfflineReloadAlerts() throws Exception {
        MainActivity home = home("101");
        online(false);

        // Offline, a download only shows a toast and writes no book folder, and Reload shows the
        // internet alert instead of fetching.
        row(home, 0).findViewById(R.id.imagedownload).performClick();
        assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(books, "101").exists());

        home.findViewById(R.id.btnReload).performClick();
        assertEquals(home.getString(R.string.validation_internet), alertMessage());
    }

    @Test
    public void belowAndroid13DownloadNeedsTheStoragePermission() throws Exception {
        MainActivity home = home("101");
        int sdk = Build.VERSION.SDK_INT;
        // At API 32 the download needs write permission. The first tap shows the permission alert,
        // and once the permission is granted the same tap completes the download.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            row(home, 0).findViewById(R.id.imagedownload).performClick();
            assertEquals("permission request!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertFalse(new File(books, "101").exists());

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            row(home, 0).findViewById(R.id.imagedownload).performClick();
            assertTrue(idleUntil(() -> rows("bookdetail", "101") == 1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void beforeAndroid6NothingIsAskedAndBeforeAndroid11NothingIsCleared() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // At API 22 start-up asks for no permissions. isClearBookMarkDetailTable is not preset
        // here, yet the installed book survives and the flag stays unset, which shows the clean-up
        // did not run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            installBook("101");
            store().edit().putString("jsonPref", "{\"jsonPref\":[]}").commit();
            MainActivity home = start(MainActivity.class);
            assertNull(shadowOf(home).getLastRequestedPermission());
            assertEquals(1, rows("bookdetail", "101"));
            assertFalse(store().getBoolean("isClearBookMarkDetailTable", false));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
