/*
 * Robolectric tests that start SplashScreenActivity through the AppTestBase helpers and step the
 * main looper until the splash opens its next screen. They then check the shared preferences, the
 * local database and the rows the server has recorded. Every test but the early-leave one goes
 * through launch. The early-leave test builds its own controller so it can tear the splash down
 * before it moves on. Tests that need an account call signIn first, so the server already holds
 * that account's data when the splash starts.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch screen: its defaults, the reading positions it restores and the changes it pushes. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

    /** Launches the splash and lets its clock run until it opens the next screen. */
    private Intent launch() throws InterruptedException {
        // The loop alternates a real 50 ms sleep, which gives work off the main thread time to
        // finish, with 100 ms of virtual looper time, which moves the splash's scheduled work
        // forward.
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        Intent next = null;
        // The loop is capped at 200 rounds, about 20 s of virtual time and 10 s of wall time, so a
        // splash that never moves on ends the loop with next still null.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = next(splash);
        }
        // The splash must finish itself after starting the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void launchStoresDefaultsAndOpensHomeOnAllBooks() throws Exception {
        // Offline, so only the splash's local defaults are in play.
        online(false);
        // The counter starts at 4, so the later assertion of 5 shows that one launch adds exactly
        // one.
        app.getSharedPreferences("mypreflauncher", Context.MODE_PRIVATE).edit().putInt("length", 4).commit();
        // Non-default values are written first, so the assertions prove the splash overwrites them
        // with rich and allBooks.
        store().edit().putString("appmode", "simple").putString("preBookType", "myBooks").commit();

        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rich", store().getString("appmode", ""));
        assertEquals("allBooks", store().getString("preBookType", ""));
        assertEquals(10, store().getInt("staticvalue", 0));
        assertTrue(store().getBoolean("historypref", false));
        assertTrue(store().getBoolean("firsttimepref", false));
        assertTrue(store().getBoolean("maintologincheck", false));
        assertEquals(5, app.getSharedPreferences("mypreflauncher", Context.MODE_PRIVATE).getInt("length", 0));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() throws Exception {
        online(false);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The test waits until the field r is set, so the teardown below happens after the splash
        // has started its work.
        assertTrue(idleUntil(() -> splash.get().r != null));        // the timer runs
        splash.pause().stop().destroy();
        // Any pending callback gets five seconds of looper time in which it would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(splash.get()));
        // The counter is still 0, so leaving early also skips the step that raises the launch
        // count.
        assertEquals(0, app.getSharedPreferences("mypreflauncher", Context.MODE_PRIVATE).getInt("length", 0));
    }

    @Test
    public void launchRestoresTheServersLastReadingPositions() throws Exception {
        JSONObject login = signIn("ram@example.in", "secret1");
        // The login's user_id and accesstoken authenticate this call, which puts one position for
        // book 101 on the server before the splash runs.
        server.call("{\"msg\":\"set_last_position\",\"user_id\":\"" + login.getString("user_id") + "\",\"accesstoken\":\""
                + login.getString("accesstoken") + "\",\"book_last_read_details\":[{\"book_id\":\"101\","
                + "\"chapter_index\":\"3\",\"scroll_percentage\":\"40\",\"varta_name\":\"The Storm\"}]}");

        launch();

        // The position is stored as a JSON string keyed by the book id. The default "{}" makes a
        // missing key fail at getString rather than at parsing.
        JSONObject position = new JSONObject(store().getString("101", "{}"));
        assertEquals("3", position.getString("chapter_index"));
        assertEquals("40", position.getString("scroll_percentage"));
        // The stored shape differs from the request: varta_name comes back as vartaname, and
        // isAffectedChapter is added as "0".
        assertEquals("The Storm", position.getString("vartaname"));
        assertEquals("0", position.getString("isAffectedChapter"));
    }

    @Test
    public void launchPushesAnUnsyncedBookmarkAndMarksItSynced() throws Exception {
        JSONObject login = signIn("ram@example.in", "secret1");
        // A bookmark row with bookmarkissync '0' for the signed-in user is the unsynced row the
        // splash should send.
        db().execSQL("INSERT INTO bookmarkDetail (fileName, Varta, ScrollPosition, vartapos, Useridbookmark,"
                + " bookmarkissync, bookmarkisdeleted, book_id) VALUES ('2.html','The Storm','12.0','2',?,'0','0','101')",
                new Object[]{login.getString("user_id")});

        launch();

        // The upload finishes after the splash has moved on, so the server's rows are polled until
        // exactly one bookmark arrives.
        assertTrue(idleUntil(() -> server.syncedRows("ram@example.in").optJSONArray("bookmarks").length() == 1));
        assertTrue(server.syncedRows("ram@example.in").getJSONArray("bookmarks").get(0).toString().contains("The Storm"));
        // The local row turns to '1' only after the upload. moveToFirst returns false on an empty
        // table, which keeps the wait going.
        assertTrue(idleUntil(() -> {
            try (Cursor c = db().rawQuery("SELECT bookmarkissync FROM bookmarkDetail", null)) {
                return c.moveToFirst() && "1".equals(c.getString(0));
            }
        }));
    }
}
