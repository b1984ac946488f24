/*
 * Drives BookViewActivity under Robolectric the way its starters open it: the chapter list, the
 * sub-chapter list, search results, history, bookmarks and the saved place. Each test checks what
 * the reader shows and what it stores. book() installs book 101 and seeds the preferences the
 * reader reads when it is created. open() builds the reader from the starter's Intent and calls
 * its WebViewClient's onPageFinished itself, so code that waits for the page load runs. Helpers
 * read the header plus loaded HTML, pick popup-menu items, make the page report a laid-out height
 * and read single database rows. Later tests send the saved place to the test server and fetch it
 * back after a fresh install.
 */
package com.talmetia.books;

import static com.talmetia.books.SearchTest.rows;
import static com.talmetia.books.SearchTest.touchRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talmetia.books.notification_demo.PlayerConstants;
import com.talmetia.books.notification_demo.SongService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/** The rich reader (BookViewActivity) as its starters open it, with the place it keeps (issue 5, job 66). */
@RunWith(RobolectricTestRunner.class)
public class RichReaderTest extends AppTestBase {

    @Before
    public void book() throws Exception {
        // Runs before every test, so each one starts with book 101 installed and open in rich
        // mode.
        installBook("101");
        // backpresspre true keeps the chapter list from offering the last place; the saved-place
        // test sets it to false before it expects that prompt.
        store().edit().putString("book_id", "101").putString("bookname", "The Lantern Keeper")
                .putString("appmode", "rich").putString("hasAudio", "0").putBoolean("backpresspre", true).commit();
        // A user_id of "0" is the signed-out state; with it sendLastPositions posts nothing, as
        // the place-sync test checks.
        loginPref().edit().putString("user_id", "0").commit();
        // PLAY_PAUSE_HANDLER is static, so a handler left by an earlier test's reader would
        // otherwise carry over into this one.
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
    }

    /** Starts the reader the starter asked for and lets its page finish loading. */
    private ActivityController<BookViewActivity> open(Intent started) {
        // Fails early if the starter targeted another screen, instead of failing later on a
        // missing view.
        assertEquals(BookViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BookViewActivity> reader = Robolectric.buildActivity(BookViewActivity.class, started).setup();
        ShadowWebView web = shadowOf(reader.get().webView_detail);
        // Passing back the base URL the reader last loaded lets its own client run its after-load
        // steps, such as restoring a scroll offset, as a finished load would.
        web.getWebViewClient().onPageFinished(reader.get().webView_detail, web.getLastLoadDataWithBaseURL().baseUrl);
        idle();
        return reader;
    }

    /** Opens a chapter of book 101 as the chapter lists leave the preferences. */
    private ActivityController<BookViewActivity> openChapter(String title) {
        // Position 9 is past the last chapter on purpose. With firsttimepref false the chapter
        // shown must come from chapterTitle, so seeing the right chapter proves the title was
        // used.
        store().edit().putBoolean("firsttimepref", false).putString("chapterTitle", title).putInt("insidevarta_pos", 9).commit();
        return open(new Intent(app, BookViewActivity.class));
    }

    private static String shown(BookViewActivity reader) {
        // Joins the header with "|" before the HTML, so tests check the title with startsWith and
        // the body with contains.
        return reader.tvheader.getText() + "|" + shadowOf(reader.webView_detail).getLastLoadDataWithBaseURL().data;
    }

    /** Picks an item of the reader's font menu (imgBtn_font) or settings menu (imgbtnsettingss). */
    private static void menu(BookViewActivity reader, boolean font, int item) {
        (font ? reader.imgBtn_font : reader.imgbtnsettingss).performClick();
        // The latest popup is the one the click just opened. Its listener is called directly with
        // the chosen item, since the test does not tap the menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Lets the page report a rendered height of 1000 px at scale 1, as a real WebView does once laid out. */
    private static WebView rendered(BookViewActivity reader) throws Exception {
        WebView page = reader.webView_detail;
        // Swaps the WebView's private provider for a proxy that answers getContentHeight with 1000
        // and getScale with 1. Every other call goes to the original provider, so scrolling still
        // works. The page bottom is then 1000 minus the view's measured height.
        Object real = ReflectionHelpers.getField(page, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("getContentHeight") ? (Object) 1000
                        : m.getName().equals("getScale") ? (Object) 1f : m.invoke(real, a)));
        return page;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper clock, running every delayed post that falls due within that
        // many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** One row of a query as "a|b|c", or "" when there is none. */
    private String row(String sql) {
        // The loop reads columns only while moveToFirst succeeds. An empty result stops it at once
        // and returns "". The cursor is closed by try-with-resources.
        try (Cursor c = db().rawQuery(sql, null)) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            return row.toString();
        }
    }

    /** Reads at 300 px down in "The Storm", then leaves the reader. */
    private void readTheStormAt300() {
        ActivityController<BookViewActivity> reader = openChapter("The Storm");
        reader.get().webView_detail.scrollTo(0, 300);
        // The full pause, stop and destroy sequence runs, so every save the reader does on leaving
        // has happened before the test reads the store.
        reader.pause().stop().destroy();
    }

    @Test
    public void subChapterFromTheChapterListShowsItsTextAndTitle() {
        ChapterListviewActivity list = start(ChapterListviewActivity.class);
        // Taps row 1 of the chapter list and then row 0 of its parts. Each next() returns the
        // Intent the previous screen started.
        touchRow(list.lvChapterList, 1, false);
        SubChapterListviewActivity parts = Robolectric.buildActivity(SubChapterListviewActivity.class, next(list)).setup().get();
        touchRow(parts.lvSubChapterList, 0, false);
        BookViewActivity reader = open(next(parts)).get();
        assertTrue(shown(reader), shown(reader).startsWith("The Fishing Boats|"));
        assertTrue(shown(reader).contains("At dawn the fishing boats came home one by one."));
        // A base URL ending in the book's folder makes relative links in the chapter HTML resolve
        // inside book 101.
        assertTrue(shadowOf(reader.webView_detail).getLastLoadDataWithBaseURL().baseUrl.endsWith("/101/"));
    }

    @Test
    public void nextAndPrevChangeTheChapterWithinTheBook() {
        // The Storm is the chapter at position 1 of 0 to 3: The Lighthouse, The Storm, The Fishing
        // Boats, Epilogue.
        BookViewActivity reader = openChapter("The Storm").get();
        reader.btnnext.performClick();
        assertTrue(shown(reader).startsWith("The Fishing Boats|<html>"));
        // One next from The Storm stores position 2, The Fishing Boats.
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        reader.btnnext.performClick();
        // Two more presses go from The Fishing Boats to Epilogue and then stay there, so next
        // stops at the last chapter.
        reader.btnnext.performClick();
        assertTrue(shown(reader).contains("Tomas's lighthouse"));
        // From Epilogue three presses reach The Lighthouse and the fourth leaves it there, so prev
        // stops at the first chapter.
        for (int i = 0; i < 4; i++) reader.btnpre.performClick();
        assertTrue(shown(reader).startsWith("The Lighthouse|"));
        assertTrue(shown(reader).contains("ninety steps"));
    }

    @Test
    public void searchResultOpensWithTheTextHighlightedOnce() throws Exception {
        Searchactivity search = Robolectric.buildActivity(Searchactivity.class,
                new Intent(app, Searchactivity.class).putExtra("searchtext", "storm")).setup().get();
        // The search runs asynchronously, and the adapter is set only when results arrive.
        assertTrue(idleUntil(() -> search.lv.getAdapter() != null));
        assertEquals(List.of("The Storm"), rows(search.lv, R.id.text));
        touchRow(search.lv, 0, false);
        BookViewActivity reader = open(next(search)).get();
        assertTrue(shown(reader).startsWith("The Storm|"));
        // The highlight call gets the search word as its last argument. The flag below is cleared
        // so the highlight is applied only on this opening.
        String script = shadowOf(reader.webView_detail).getLastEvaluatedJavascript();
        assertTrue(script, script.endsWith("(\"storm\");"));
        assertFalse(store().getBoolean("searchtexthighlightflag", true));
    }

    @Test
    public void leavingSavesThePlaceAndReopeningTheBookOffersIt() throws Exception {
        readTheStormAt300();
        // The place is kept as JSON under the book id. chapter_index "2" is The Storm counted from
        // 1, while insidevarta_pos counts from 0. scroll_percentage holds the 300 pixel offset.
        JSONObject place = new JSONObject(store().getString("101", ""));
        assertEquals("2", place.getString("chapter_index"));
        assertEquals("300", place.getString("scroll_percentage"));

        // With backpresspre false the chapter list offers the saved place when it opens.
        store().edit().putBoolean("backpresspre", false).commit();
        ChapterListviewActivity list = start(ChapterListviewActivity.class);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("You were on The Storm last time, do you want to move there?",
                ((TextView) prompt.findViewById(R.id.txtTitle)).getText().toString());
        prompt.findViewById(R.id.btnMove).performClick();
        BookViewActivity reader = open(next(list)).get();
        // Three seconds lets the reader's delayed scroll restore run before the offset is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(reader).startsWith("The Storm|"));
        assertEquals(300, reader.webView_detail.getScrollY());
    }

    @Test
    public void modeDialogSimpleButtonOpensTheSimpleReaderOnTheSameChapter() {
        BookViewActivity reader = openChapter("The Storm").get();
        // Item 3 of the font menu asks which mode to use, and the negative button chooses the
        // simple reader.
        menu(reader, true, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(BookSimpleViewActivity.class.getName(), next(reader).getComponent().getClassName());
        assertTrue(reader.isFinishing());
        assertEquals("simple", store().getString("appmode", ""));
        // Position 1 is The Storm counted from 0, carried over so the simple reader opens the same
        // chapter.
        assertEquals(1, store().getInt("insidevarta_pos", -1));
    }

    @Test
    public void historyListsTheChaptersReadWhileOnAndReopensOne() {
        BookViewActivity reader = openChapter("The Lighthouse").get();
        // Item 7 turns history on. The Lighthouse was opened before that, so only the two chapters
        // reached by next are listed. Item 6 opens the history screen. The list order is not fixed
        // by this test, hence containsAll and indexOf.
        menu(reader, false, 7);
        reader.btnnext.performClick();
        reader.btnnext.performClick();
        menu(reader, false, 6);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next(reader)).setup().get();
        List<String> read = rows(history.lvChapter, R.id.txtTitle);
        assertEquals(2, read.size());
        assertTrue(read.containsAll(List.of("The Storm", "The Fishing Boats")));
        touchRow(history.lvChapter, read.indexOf("The Storm"), false);
        assertTrue(shown(open(next(history)).get()).startsWith("The Storm|"));
    }

    @Test
    public void placeGoesToTheServiceAndComesBackOnAFreshInstall() throws Exception {
        readTheStormAt300();
        // With user_id still "0" nothing may be posted. The sleep gives any background send time
        // to show up before the check.
        BookViewActivity.sendLastPositions();
        Thread.sleep(300);
        assertFalse(server.messages().contains("set_last_position"));

        signIn("ram@example.com", "secret1");
        // Once signed in, pausing and stopping the chapter list is enough to send the stored place
        // to the service.
        Robolectric.buildActivity(ChapterListviewActivity.class).setup().pause().stop();
        assertTrue(idleUntil(() -> server.positions("ram@example.com").length() == 1));
        JSONObject sent = server.positions("ram@example.com").getJSONObject(0);
        assertEquals("101/2/300/The Storm", sent.getString("book_id") + "/" + sent.getString("chapter_index") + "/"
                + sent.getString("scroll_percentage") + "/" + sent.getString("varta_name"));

        // Clearing the store acts as a fresh install. The splash screen must then fetch the place
        // back and store it under "101" with isAffectedChapter "0".
        store().edit().clear().commit();
        start(SplashScreenActivity.class);
        assertTrue(idleUntil(() -> store().contains("101")));
        JSONObject back = new JSONObject(store().getString("101", ""));
        assertEquals("2/300/The Storm/0", back.getString("chapter_index") + "/" + back.getString("scroll_percentage")
                + "/" + back.getString("vartaname") + "/" + back.getString("isAffectedChapter"));

        // A newer place, the app left from inside the reader (only its onStop runs), is offered on the next launch.
        store().edit().putString("book_id", "101").putString("appmode", "rich").commit();
        ActivityController<BookViewActivity> reader = openChapter("The Fishing Boats");
        reader.get().webView_detail.scrollTo(0, 80);
        reader.pause().stop();
        assertTrue(idleUntil(() -> server.positions("ram@example.com").toString().contains("The Fishing Boats")));
        // Counts the fetches made so far, so the wait below needs a new get_last_position rather
        // than an earlier one.
        int fetches = Collections.frequency(server.messages(), "get_last_position");
        start(SplashScreenActivity.class);
        assertTrue(idleUntil(() -> Collections.frequency(server.messages(), "get_last_position") > fetches
                && store().getString("101", "").contains("\"isAffectedChapter\":\"0\"")));
        start(ChapterListviewActivity.class);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("You were on The Fishing Boats last time, do you want to move there?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void scrollingSavesThePlaceAndAutoScrollRunsToTheBottomUnlessStopped() throws Exception {
        BookViewActivity reader = openChapter("The Storm").get();
        WebView page = rendered(reader);
        page.scrollTo(0, 300);
        // One scroll writes the offset to both the main store and prefforscroll.
        assertEquals(300, store().getInt("bhagonescroll", -1));
        assertEquals(300, app.getSharedPreferences("prefforscroll", 0).getInt("bhagonescroll", -1));

        // The menu item pressed again while auto-scroll runs stops it where it is.
        reader.imgbtnsettingss.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The direct run starts auto-scroll. The posted copy runs during idleFor and presses the
        // item again, stopping it before the page moves, so the offset stays at 300 and the
        // animator is cleared.
        Runnable autoScroll = () -> shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(5));
        new Handler(Looper.getMainLooper()).post(autoScroll);
        autoScroll.run();
        idleFor(5);
        assertEquals(300, page.getScrollY());
        assertNull(reader.autoScrollAnimator);

        // Otherwise it runs to the bottom of the page, where the scroll callback stops it.
        menu(reader, false, 5);
        // With the proxy's height of 1000, auto-scroll ends at 1000 minus the visible height. That
        // offset is also what the scroll callback saves.
        assertEquals(1000 - page.getMeasuredHeight(), page.getScrollY());
        assertNull(reader.autoScrollAnimator);
        assertEquals(page.getScrollY(), store().getInt("bhagonescroll", -1));
    }

    @Test
    public void playStartsTheServiceForThisReaderWhosePauseShowsPlayAgain() throws Exception {
        installBook("102");
        store().edit().putString("book_id", "102").putString("hasAudio", "1").putBoolean("firsttimepref", true)
                .putInt("insidevarta_pos", 0).commit();
        BookViewActivity reader = open(new Intent(app, BookViewActivity.class)).get();
        // Waits until the reader has resolved its track for book 102 to the file 1.mp3.
        assertTrue(idleUntil(() -> reader.audioPath.endsWith("/102/1.mp3")));
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK level 25 only for this click. The finally block restores the real value even
        // if the click throws, so later tests see the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            BookViewActivity.imgBtn_MediaPlayer_play.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent started = shadowOf(reader).getNextStartedService();
        assertEquals("isVachnamrut", started.getStringExtra("vachnamrut_class"));
        // Registers a 60000 ms track for that path, so the shadow player can prepare it when the
        // service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reader.audioPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Starts the service with the exact Intent the reader sent, flags 0 and start id 1.
        SongService service = Robolectric.buildService(SongService.class, started).create().startCommand(0, 1).get();
        // The finally block cancels SongService's static timer, so its task does not keep running
        // into later tests.
        try {
            assertTrue(idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null));
            assertEquals(View.GONE, BookViewActivity.imgBtn_MediaPlayer_play.getVisibility());
            BookViewActivity.imgBtn_MediaPlayer_pause.performClick();
            idle();
            assertEquals(View.VISIBLE, BookViewActivity.imgBtn_MediaPlayer_play.getVisibility());
        } finally {
            ((Timer) ReflectionHelpers.getStaticField(SongService.class, "timer")).cancel();
        }
    }

    @Test
    public void bookmarkEntryScrollsThereOnceAndAnOutOfRangeChapterShowsTheLast() {
        // The bookmark flags ask the reader to jump to 412 px once. With firsttimepref true the
        // stored position 1 picks the chapter, The Storm, instead of a title.
        store().edit().putInt("insidevarta_pos", 1).putInt("bookmarkscrollposition", 412)
                .putBoolean("bookmarkscrollpositionflag", true).putBoolean("maipagescrollpositionflag", true)
                .putBoolean("firsttimepref", true).commit();
        BookViewActivity reader = open(new Intent(app, BookViewActivity.class)).get();
        // The jump is delayed, so three seconds pass before the offset is checked.
        idleFor(3);
        assertTrue(shown(reader).startsWith("The Storm|"));
        assertEquals(412, reader.webView_detail.getScrollY());
        // The flag is cleared, so reopening the chapter does not jump to the bookmark again.
        assertFalse(store().getBoolean("bookmarkscrollpositionflag", true));

        // With the position taken from the store, 9 is out of range and the reader falls back to
        // the last chapter, Epilogue.
        store().edit().putInt("insidevarta_pos", 9).commit();
        assertTrue(shown(open(new Intent(app, BookViewActivity.class)).get()).startsWith("Epilogue|"));
    }

    @Test
    public void settingsMenuBookmarksTheChapterAddsItsNoteAndDeletesTheUnsyncedBookmark() {
        BookViewActivity reader = openChapter("The Storm").get();
        reader.webView_detail.scrollTo(0, 120);
        menu(reader, false, 1);
        assertEquals("Bookmark added successfully.", ShadowToast.getTextOfLatestToast());
        String bookmarks = "select Varta,vartapos,book_id,Useridbookmark,bookmarkissync,ScrollPosition from bookmarkDetail";
        // vartapos 2 is The Storm counted from 1. The 120 px scroll is stored as 120.0, with user
        // 0 and the sync flag 0.
        assertEquals("The Storm|2|101|0|0|120.0", row(bookmarks));

        menu(reader, false, 2);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edtNote)).setText("Keep the lamp lit");
        note.findViewById(R.id.buttonOkNote).performClick();
        assertEquals("Keep the lamp lit|2|101|0|0",
                row("select notecontent,index_value_note,book_id,user_id_note,noteissync from tablenotemaster"));

        // The same item again removes the bookmark. Because it was never synced, the row is
        // deleted outright rather than kept.
        menu(reader, false, 1);
        assertEquals("", row(bookmarks));
    }
}
