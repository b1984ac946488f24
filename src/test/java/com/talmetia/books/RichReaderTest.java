package com.talmetia.books;

import static com.talmetia.books.SearchTest.rows;
import static com.talmetia.books.SearchTest.touchRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/** The rich reader (BookViewActivity) as its starters open it, with the place it keeps (issue 5, job 66). */
@RunWith(RobolectricTestRunner.class)
public class RichReaderTest extends AppTestBase {

    @Before
    public void book() throws Exception {
        installBook("101");
        store().edit().putString("book_id", "101").putString("bookname", "The Lantern Keeper")
                .putString("appmode", "rich").putString("hasAudio", "0").putBoolean("backpresspre", true).commit();
    }

    /** Starts the reader the starter asked for and lets its page finish loading. */
    private ActivityController<BookViewActivity> open(Intent started) {
        assertEquals(BookViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BookViewActivity> reader = Robolectric.buildActivity(BookViewActivity.class, started).setup();
        ShadowWebView web = shadowOf(reader.get().webView_detail);
        web.getWebViewClient().onPageFinished(reader.get().webView_detail, web.getLastLoadDataWithBaseURL().baseUrl);
        idle();
        return reader;
    }

    /** Opens a chapter of book 101 as the chapter lists leave the preferences. */
    private ActivityController<BookViewActivity> openChapter(String title) {
        store().edit().putBoolean("firsttimepref", false).putString("chapterTitle", title).putInt("insidevarta_pos", 9).commit();
        return open(new Intent(app, BookViewActivity.class));
    }

    private static String shown(BookViewActivity reader) {
        return reader.tvheader.getText() + "|" + shadowOf(reader.webView_detail).getLastLoadDataWithBaseURL().data;
    }

    /** Picks an item of the reader's font menu (imgBtn_font) or settings menu (imgbtnsettingss). */
    private static void menu(BookViewActivity reader, boolean font, int item) {
        (font ? reader.imgBtn_font : reader.imgbtnsettingss).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Reads at 300 px down in "The Storm", then leaves the reader. */
    private void readTheStormAt300() {
        ActivityController<BookViewActivity> reader = openChapter("The Storm");
        reader.get().webView_detail.scrollTo(0, 300);
        reader.pause().stop().destroy();
    }

    @Test
    public void subChapterFromTheChapterListShowsItsTextAndTitle() {
        ChapterListviewActivity list = start(ChapterListviewActivity.class);
        touchRow(list.lvChapterList, 1, false);
        SubChapterListviewActivity parts = Robolectric.buildActivity(SubChapterListviewActivity.class, next(list)).setup().get();
        touchRow(parts.lvSubChapterList, 0, false);
        BookViewActivity reader = open(next(parts)).get();
        assertTrue(shown(reader), shown(reader).startsWith("The Fishing Boats|"));
        assertTrue(shown(reader).contains("At dawn the fishing boats came home one by one."));
        assertTrue(shadowOf(reader.webView_detail).getLastLoadDataWithBaseURL().baseUrl.endsWith("/101/"));
    }

    @Test
    public void nextAndPrevChangeTheChapterWithinTheBook() {
        BookViewActivity reader = openChapter("The Storm").get();
        reader.btnnext.performClick();
        assertTrue(shown(reader).startsWith("The Fishing Boats|<html>"));
        assertEquals(2, store().getInt("insidevarta_pos", -1));
        reader.btnnext.performClick();
        reader.btnnext.performClick();
        assertTrue(shown(reader).contains("Tomas's lighthouse"));
        for (int i = 0; i < 4; i++) reader.btnpre.performClick();
        assertTrue(shown(reader).startsWith("The Lighthouse|"));
        assertTrue(shown(reader).contains("ninety steps"));
    }

    @Test
    public void searchResultOpensWithTheTextHighlightedOnce() throws Exception {
        Searchactivity search = Robolectric.buildActivity(Searchactivity.class,
                new Intent(app, Searchactivity.class).putExtra("searchtext", "storm")).setup().get();
        assertTrue(idleUntil(() -> search.lv.getAdapter() != null));
        assertEquals(List.of("The Storm"), rows(search.lv, R.id.text));
        touchRow(search.lv, 0, false);
        BookViewActivity reader = open(next(search)).get();
        assertTrue(shown(reader).startsWith("The Storm|"));
        String script = shadowOf(reader.webView_detail).getLastEvaluatedJavascript();
        assertTrue(script, script.endsWith("(\"storm\");"));
        assertFalse(store().getBoolean("searchtexthighlightflag", true));
    }

    @Test
    public void leavingSavesThePlaceAndReopeningTheBookOffersIt() throws Exception {
        readTheStormAt300();
        JSONObject place = new JSONObject(store().getString("101", ""));
        assertEquals("2", place.getString("chapter_index"));
        assertEquals("300", place.getString("scroll_percentage"));

        store().edit().putBoolean("backpresspre", false).commit();
        ChapterListviewActivity list = start(ChapterListviewActivity.class);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("You were on The Storm last time, do you want to move there?",
                ((TextView) prompt.findViewById(R.id.txtTitle)).getText().toString());
        prompt.findViewById(R.id.btnMove).performClick();
        BookViewActivity reader = open(next(list)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(reader).startsWith("The Storm|"));
        assertEquals(300, reader.webView_detail.getScrollY());
    }

    @Test
    public void modeDialogSimpleButtonOpensTheSimpleReaderOnTheSameChapter() {
        BookViewActivity reader = openChapter("The Storm").get();
        menu(reader, true, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(BookSimpleViewActivity.class.getName(), next(reader).getComponent().getClassName());
        assertTrue(reader.isFinishing());
        assertEquals("simple", store().getString("appmode", ""));
        assertEquals(1, store().getInt("insidevarta_pos", -1));
    }

    @Test
    public void historyListsTheChaptersReadWhileOnAndReopensOne() {
        BookViewActivity reader = openChapter("The Lighthouse").get();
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
        BookViewActivity.getLastposition();
        Thread.sleep(300);
        assertFalse(server.messages().contains("set_last_position"));

        signIn("ram@example.com", "secret1");
        Robolectric.buildActivity(ChapterListviewActivity.class).setup().pause().stop();
        assertTrue(idleUntil(() -> server.positions("ram@example.com").length() == 1));
        JSONObject sent = server.positions("ram@example.com").getJSONObject(0);
        assertEquals("101/2/300/The Storm", sent.getString("book_id") + "/" + sent.getString("chapter_index") + "/"
                + sent.getString("scroll_percentage") + "/" + sent.getString("varta_name"));

        store().edit().clear().commit();
        start(SplashScreenActivity.class);
        assertTrue(idleUntil(() -> store().contains("101")));
        JSONObject back = new JSONObject(store().getString("101", ""));
        assertEquals("2/300/The Storm/0", back.getString("chapter_index") + "/" + back.getString("scroll_percentage")
                + "/" + back.getString("vartaname") + "/" + back.getString("isAffectedChapter"));
    }
}
