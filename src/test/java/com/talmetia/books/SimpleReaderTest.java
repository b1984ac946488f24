/*
 * Tests BookSimpleViewActivity, which shows a chapter as plain text in a ScrollView. The tests
 * cover paging, tap toggling of its bars, font and night settings, bookmarks and notes with their
 * sync rules, audio download, the rating prompt, screenshots and what it saves on leaving. open()
 * seeds the preferences a chapter list leaves and builds the screen. loaded() waits until the page
 * SeekBar has its listener, which the tests treat as the end of the screen's delayed load. Many
 * actions restart the screen by starting a new instance and finishing the old one; restarted()
 * follows that Intent. pick() returns an item's title before choosing it, which shows the menu's
 * current state.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetia.books.notification_demo.SongService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** BookSimpleViewActivity, the plain-text reader (jobs 32-42). */
@RunWith(RobolectricTestRunner.class)
public class SimpleReaderTest extends AppTestBase {

    /** The prefs a chapter list leaves when a chapter is tapped in simple mode (Splash's staticvalue too). */
    private ActivityController<BookSimpleViewActivity> open(String book, String title) {
        // firsttimepref false makes the screen choose the chapter by chapterTitle. hasAudio is "1"
        // only for book 102, the only book here that has tracks.
        store().edit().putString("book_id", book).putString("chapterTitle", title).putString("appmode", "simple")
                .putBoolean("firsttimepref", false).putString("hasAudio", book.equals("102") ? "1" : "0")
                .putInt("staticvalue", 10).commit();
        // Sets user_id only when none is stored, so a signIn earlier in the same test keeps its
        // account.
        if (!loginPref().contains("user_id")) loginPref().edit().putString("user_id", "0").commit();
        return loaded(Robolectric.buildActivity(BookSimpleViewActivity.class));
    }

    /** Sets the screen up and waits for the one-second load that shows the bars and installs the menus. */
    private static ActivityController<BookSimpleViewActivity> loaded(ActivityController<BookSimpleViewActivity> c) {
        c.setup();
        SeekBar pages = c.get().findViewById(R.id.backlightcontrol);
        try {
            // idleUntil can throw the checked InterruptedException. Wrapping it in AssertionError
            // lets this helper be used without a throws clause and still fail the test.
            assertTrue(idleUntil(() -> shadowOf(pages).getOnSeekBarChangeListener() != null));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return c;
    }

    /** The reader the screen restarts itself into. */
    private static BookSimpleViewActivity restarted(BookSimpleViewActivity a) {
        // Checks that the screen started a new instance of itself and finished the old one before
        // loading the new one.
        Intent again = next(a);
        assertEquals(BookSimpleViewActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return loaded(Robolectric.buildActivity(BookSimpleViewActivity.class, again)).get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the popup menu behind a button, picks item id and returns the item's title. */
    private static String pick(BookSimpleViewActivity a, int button, int id) {
        a.findViewById(button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The title is read before the click, so it is the label the user saw, such as "Add
        // Bookmark" before a bookmark exists.
        String title = menu.getMenu().findItem(id).getTitle().toString();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
        return title;
    }

    private static String customToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private Cursor rows(String sql) {
        // Moves the cursor to the first row for the caller, who must close it. On an empty result
        // getString would fail, so callers check getCount where none may come back.
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void opensTheChapterItWasGivenByTitle() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        // The Storm is the second of four chapters: the page bar runs from 0 to 3 and sits at 1,
        // the stored position. The audio bar stays hidden because hasAudio is "0".
        assertEquals("The Storm", text(a, R.id.textViewheadercount));
        assertTrue(text(a, R.id.webViewbhagone_detail).contains("In the night a storm came in from the sea."));
        assertEquals(1, store().getInt("insidevarta_pos", -1));
        SeekBar pages = a.findViewById(R.id.backlightcontrol);
        assertEquals(3, pages.getMax());
        assertEquals(1, pages.getProgress());
        assertEquals(View.GONE, a.findViewById(R.id.ll_seekBarMediaPlayer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llheader).getVisibility());
    }

    @Test
    public void nextAndPreviousMoveOneChapterAndStopAtTheEnds() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Fishing Boats").get();
        a.findViewById(R.id.btnnext).performClick();
        // From The Fishing Boats at 2, next stores 3 and restarts the screen on Epilogue.
        assertEquals(3, store().getInt("insidevarta_pos", -1));
        assertEquals(1, store().getInt("rateapp_pref", -1));
        BookSimpleViewActivity b = restarted(a);
        assertEquals("Epilogue", text(b, R.id.textViewheadercount));
        assertTrue(text(b, R.id.webViewbhagone_detail).contains("Years later the village"));

        // At the last chapter next keeps position 3, but the screen still restarts, again on
        // Epilogue.
        b.findViewById(R.id.btnnext).performClick();
        assertEquals(3, store().getInt("insidevarta_pos", -1));
        BookSimpleViewActivity c = restarted(b);
        assertEquals("Epilogue", text(c, R.id.textViewheadercount));

        c.findViewById(R.id.btnpre).performClick();
        assertEquals("The Fishing Boats", text(restarted(c), R.id.textViewheadercount));
        assertEquals(2, store().getInt("insidevarta_pos", -1));
    }

    @Test
    public void pageSeekBarJumpsToTheChapterDraggedTo() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Lighthouse").get();
        SeekBar pages = a.findViewById(R.id.backlightcontrol);
        // setProgress calls the listener at once: the label shows chapter 2 and the position is
        // stored. The restart happens only when tracking stops, which also sets firsttimepref
        // true, so the new instance opens by position rather than title.
        pages.setProgress(2);
        assertEquals("The Fishing Boats", text(a, R.id.tvseektext));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvseektext).getVisibility());
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        shadowOf(pages).getOnSeekBarChangeListener().onStopTrackingTouch(pages);
        assertTrue(store().getBoolean("firsttimepref", false));
        assertEquals("The Fishing Boats", text(restarted(a), R.id.textViewheadercount));
    }

    @Test
    public void aTapTogglesTheBarsButAScrollDoesNot() throws Exception {
        installBook("102");
        BookSimpleViewActivity a = open("102", "સવાર").get();
        ScrollView page = a.findViewById(R.id.scrollView1);
        View header = a.findViewById(R.id.llheader), audio = a.findViewById(R.id.ll_seekBarMediaPlayer);
        assertEquals(View.VISIBLE, audio.getVisibility());
        // A 3 px move counts as a tap and hides all the bars. A 20 px move counts as a scroll and
        // changes nothing. A 4 px move back is again a tap and shows them.
        touch(page, 100, 103);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llfooter).getVisibility());
        assertEquals(View.GONE, audio.getVisibility());
        touch(page, 100, 120);
        assertEquals(View.GONE, header.getVisibility());
        touch(page, 100, 96);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, audio.getVisibility());
    }

    private static void touch(View v, float fromY, float toY) {
        // The up event comes 50 ms after the down, at a new y, so the distance between the two y
        // values decides between tap and scroll.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void fontSizeDialogStoresAndAppliesTheSize() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        TextView page = a.findViewById(R.id.webViewbhagone_detail);
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        // The default text size is 20 sp, which is 20 times scaledDensity in pixels.
        assertEquals(20 * sp, page.getTextSize(), 0.01);
        assertEquals("Font Size", pick(a, R.id.imgBtn_font, 2));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Fontsize : 0", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
        ((SeekBar) d.findViewById(R.id.backlightcontrol)).setProgress(35);
        assertEquals(24, store().getInt("font_size", 0));
        assertEquals(35, store().getInt("pref_progress", 0));
        assertEquals("Fontsize : 35", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
        d.findViewById(R.id.buttonOk).performClick();
        assertTrue(store().getBoolean("firsttimepref", false));
        assertEquals(24 * sp, page.getTextSize(), 0.01);
        assertFalse(d.isShowing());
    }

    @Test
    public void nightModeTurnsTheTextWhiteAndTheMenuOffersDay() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        // The item's title flips with the mode: it reads "Night Mode On" while off and "Night Mode
        // Off" while on.
        assertEquals("Night Mode On", pick(a, R.id.imgBtn_font, 4));
        assertEquals("true", store().getString("nightmode", ""));
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.webViewbhagone_detail)).getCurrentTextColor());
        assertEquals(Color.parseColor("#1A1A1A"), ((ColorDrawable) a.findViewById(R.id.llswipe).getBackground()).getColor());
        assertEquals("Night Mode Off", pick(a, R.id.imgBtn_font, 4));
        assertEquals("false", store().getString("nightmode", ""));
    }

    @Test
    public void richViewSwitchOpensTheRichReaderAtTheSameChapter() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        assertEquals("Rich View", pick(a, R.id.imgBtn_font, 3));
        assertEquals("rich", store().getString("appmode", ""));
        assertTrue(store().getBoolean("firsttimepref", false));
        assertEquals(1, store().getInt("rateapp_pref", -1));
        assertEquals(BookViewActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The rich reader is built with no Intent extras, so the chapter can only reach it through
        // the stored preferences.
        BookViewActivity rich = Robolectric.buildActivity(BookViewActivity.class).setup().get();
        assertEquals("The Storm", text(rich, R.id.textViewheadercount));
    }

    /** Sync rule, logged out: a bookmark never synced is deleted outright. */
    @Test
    public void bookmarkAddedThenRemovedWhileLoggedOut() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        assertEquals("Add Bookmark", pick(a, R.id.imgbtnsettingss, 1));
        assertEquals("Bookmark added successfully.", customToast());
        try (Cursor c = rows("select fileName, Varta, vartapos, Useridbookmark, bookmarkissync, bookmarkisdeleted, book_id"
                + " from bookmarkDetail")) {
            assertEquals(1, c.getCount());
            // The file 2.html and vartapos 2 count The Storm from 1, while insidevarta_pos counts
            // it from 0. Signed out, the user is 0, and both the sync and delete flags are 0.
            assertEquals("2.html|The Storm|2|0|0|0|101", String.join("|", c.getString(0), c.getString(1),
                    c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
        }
        // Removing a bookmark that was never synced deletes the row, and the title flips back to
        // "Add Bookmark".
        assertEquals("Remove Bookmark", pick(a, R.id.imgbtnsettingss, 1));
        assertEquals("Bookmark delete successfully.", customToast());
        try (Cursor c = rows("select * from bookmarkDetail")) {
            assertEquals(0, c.getCount());
        }
        assertEquals("Add Bookmark", pick(a, R.id.imgbtnsettingss, 1));
    }

    /** Sync rule, signed in: the new bookmark is sent and marked synced; removing it leaves a tombstone that is sent and settled. */
    @Test
    public void bookmarkIsSyncedAndItsRemovalReachesTheService() throws Exception {
        signIn("sita@example.com", "secret12");
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        pick(a, R.id.imgbtnsettingss, 1);
        // Once signed in, adding a bookmark sends it to the service. The local row's sync flag
        // then turns to "1"; both happen asynchronously, hence the waits.
        assertTrue(idleUntil(() -> server.syncedRows("sita@example.com").optJSONArray("bookmarks").length() == 1));
        assertTrue(idleUntil(() -> {
            try (Cursor c = rows("select bookmarkissync from bookmarkDetail")) {
                return c.getCount() == 1 && c.getString(0).equals("1");
            }
        }));
        JSONObject sent = server.syncedRows("sita@example.com").getJSONArray("bookmarks").getJSONObject(0);
        assertEquals("2", sent.getString("bookmarkvartapos"));

        pick(a, R.id.imgbtnsettingss, 1);
        // After removal, the service's list must be empty and the local row gone. Both happen
        // asynchronously.
        assertTrue(idleUntil(() -> server.syncedRows("sita@example.com").optJSONArray("bookmarks").length() == 0));
        assertTrue(idleUntil(() -> {
            try (Cursor c = rows("select * from bookmarkDetail")) {
                return c.getCount() == 0;
            }
        }));
    }

    @Test
    public void chapterNoteIsAddedViewedEditedAndDeleted() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        assertEquals("Add Note", pick(a, R.id.imgbtnsettingss, 2));
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty note is refused with a toast, and the dialog stays open for text.
        add.findViewById(R.id.buttonOkNote).performClick();
        assertEquals("Enter note", customToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.edtNote)).setText("Keep the lamp lit");
        add.findViewById(R.id.buttonOkNote).performClick();
        assertFalse(add.isShowing());
        try (Cursor c = rows("select varta_name_note, index_value_note, notecontent, noteissync, book_id from tablenotemaster")) {
            assertEquals("The Storm|2|Keep the lamp lit|0|101", String.join("|", c.getString(0), c.getString(1),
                    c.getString(2), c.getString(3), c.getString(4)));
        }

        // Once a note exists, the same item views it. Its edit button opens the note dialog with
        // the text already filled in.
        assertEquals("View Note", pick(a, R.id.imgbtnsettingss, 2));
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("Keep the lamp lit", ((TextView) view.findViewById(R.id.txtfornotdisplay)).getText().toString());
        view.findViewById(R.id.viewEditNote).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText box = edit.findViewById(R.id.edtNote);
        assertEquals("Keep the lamp lit", box.getText().toString());
        box.setText("Keep the lamp burning");
        edit.findViewById(R.id.buttonOkNote).performClick();
        try (Cursor c = rows("select notecontent from tablenotemaster")) {
            assertEquals("Keep the lamp burning", c.getString(0));
        }

        pick(a, R.id.imgbtnsettingss, 2);
        // Deleting from the view dialog removes the row, so the item offers "Add Note" again.
        ShadowDialog.getLatestDialog().findViewById(R.id.BtnViewDeleteNote).performClick();
        try (Cursor c = rows("select * from tablenotemaster")) {
            assertEquals(0, c.getCount());
        }
        assertEquals("Add Note", pick(a, R.id.imgbtnsettingss, 2));
    }

    @Test
    public void syncMenuSyncsWhenSignedInAndOtherwiseSaysWhy() throws Exception {
        installBook("101");
        BookSimpleViewActivity a = open("101", "The Storm").get();
        // Signed out (user_id "0"), item 5 asks for a login. Its positive button opens
        // LoginActivity and leaves user_id at "0".
        pick(a, R.id.imgbtnsettingss, 5);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login again!!", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("0", loginPref().getString("user_id", ""));

        signIn("gita@example.com", "secret12");
        BookSimpleViewActivity b = open("101", "The Storm").get();
        // Offline, the sync item only toasts. Back online, it posts sync_data and sets
        // firsttimepref.
        online(false);
        pick(b, R.id.imgbtnsettingss, 5);
        assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
        online(true);
        pick(b, R.id.imgbtnsettingss, 5);
        assertTrue(idleUntil(() -> server.messages().contains("sync_data")));
        assertTrue(store().getBoolean("firsttimepref", false));
    }

    @Test
    public void audioBarDownloadsTheChaptersTrackFromTheServiceAddress() throws Exception {
        installBook("102");
        ShadowDownloadManager.reset();
        BookSimpleViewActivity a = open("102", "સવાર").get();
        // Opening a chapter of the audio book asks the service for its track with get_audio.
        assertTrue(server.messages().contains("get_audio"));
        a.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
        assertEquals("સવાર Audio Track Downloading...", customToast());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(idleUntil(() -> shadowOf(dm).getRequestCount() == 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("સવાર", request.getTitle().toString());
        // The download address is the service's base URL plus the track's path. The file is saved
        // under the book's audio folder as 1.mp3.
        assertEquals(server.baseUrl() + "/files/audio/102/1.mp3", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/102/audio/1.mp3"));

        a.findViewById(R.id.imgBtn_MediaPlayer).performClick();
        assertEquals("Audio not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioDownloadWithoutATrackOrOfflineOnlyToasts() throws Exception {
        installBook("102");
        ShadowDownloadManager.reset();
        // This chapter has no track, so download only toasts. Offline, it toasts the connection
        // message instead, and no download request is queued either time.
        BookSimpleViewActivity a = open("102", "સાંજ").get();
        a.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
        assertEquals("Audio not available", ShadowToast.getTextOfLatestToast());
        online(false);
        a.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
        assertEquals("You don't have Internet Connection.", ShadowToast.getTextOfLatestToast());
        idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void rateDialogComesOnTheTenthCountAndNeverStopsIt() throws Exception {
        installBook("101");
        // A count of 10 makes the dialog appear on opening and resets the count to 1. The neutral
        // button stores 3 in rateapp_prefcheck.
        store().edit().putInt("rateapp_pref", 10).commit();
        open("101", "The Storm");
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        assertEquals(1, store().getInt("rateapp_pref", -1));
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(3, store().getInt("rateapp_prefcheck", -1));
    }

    /** Screenshots already taken in this second and the next few: the new one gets its own file, and the bars come back. */
    @Test
    public void screenshotIsSavedBesideOnesOfTheSameSecondAndTheBarsComeBack() throws Exception {
        installBook("102");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shots = new File(Environment.getExternalStorageDirectory(), "ScreenShots");
        shots.mkdirs();
        // Creates files named for the current second and the nine after it, so the screenshot
        // taken within that span meets a file of its own second. Eleven files afterwards show it
        // was still saved under a new name.
        for (int s = 0; s < 10; s++) {
            new File(shots, "ssdmbook " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime() + s * 1000)
                    + ".jpg").createNewFile();
        }
        BookSimpleViewActivity a = open("102", "સવાર").get();
        pick(a, R.id.imgbtnsettingss, 6);
        assertEquals(11, shots.list().length);
        // Every bar that the screenshot hides is shown again after the picture is taken.
        for (int bar : new int[]{R.id.llheader, R.id.llfooter, R.id.btnnext, R.id.btnpre, R.id.ll_seekBarMediaPlayer}) {
            assertEquals(View.VISIBLE, a.findViewById(bar).getVisibility());
        }
    }

    @Test
    public void leavingSavesTheReadingStateAndBackReturnsToTheChapterList() throws Exception {
        installBook("101");
        ActivityController<BookSimpleViewActivity> c = open("101", "The Storm");
        ScrollView page = c.get().findViewById(R.id.scrollView1);
        page.scrollTo(0, 20);
        // Stop saves the 20 px offset to prefforscroll, clears firsttimepref, sets onstoppref and
        // leaves rateapp_pref at 1.
        c.pause().stop();
        assertEquals(20, app.getSharedPreferences("prefforscroll", 0).getInt("bhagonescroll", -1));
        assertFalse(store().getBoolean("firsttimepref", true));
        assertTrue(store().getBoolean("onstoppref", false));
        assertEquals(1, store().getInt("rateapp_pref", -1));
        // Destroy sets firsttimepref again and stops SongService.
        c.destroy();
        assertTrue(store().getBoolean("firsttimepref", false));
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        BookSimpleViewActivity b = open("101", "The Storm").get();
        // The home button opens the chapter list and sets backpresspre.
        b.findViewById(R.id.imagbtnhome).performClick();
        assertEquals(ChapterListviewActivity.class.getName(), next(b).getComponent().getClassName());
        assertTrue(store().getBoolean("backpresspre", false));
    }
}
