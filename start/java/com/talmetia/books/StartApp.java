/*
 * Runs the app once under Robolectric. Common's static service URL and book paths point at a
 * LibraryServer on a free port and a temporary directory. The splash is stepped until it starts
 * its next activity, MainActivity is built from that intent, and the books in its grid are
 * printed. The statics are set before any activity is built, so the whole run uses them.
 */
package com.talmetia.books;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import webservice.LibraryServer;

/**
 * The start: launches the app in its host, Robolectric, against the web-service stand-in on a loopback port,
 * drives it from the splash screen to Home, and prints the screen it ends on and the books it shows.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one that was bound.
        LibraryServer server = LibraryServer.start(0);
        try {
            Common.strServiceUrl = server.url();
            File books = Files.createTempDirectory("books").toFile();
            Common.strFilePathWithoutSlash = books.getPath();
            Common.strFilePathWithSlash = books.getPath() + "/";
            // Picasso's content provider is registered under this authority before any screen
            // starts.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.talmetia.books.com.squareup.picasso");

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next = null;
            // Up to 100 steps of 500 ms of virtual time, about 50 s, wait for the splash to start
            // its next screen.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            GridView grid = home.findViewById(R.id.gridView);
            // The grid fills from work off the main thread. Real sleeps give that work time, and
            // idle delivers its results. The loop stops at the first non-empty adapter or after
            // 100 rounds.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + home.getClass().getSimpleName()
                    + " (" + home.getString(R.string.ssdm_shree_swaminarayan_books) + ")");
            // If the grid never got an adapter, the null check prints no books.
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                GridItem item = (GridItem) grid.getAdapter().getItem(i);
                System.out.println("  Book " + item.getBook_id() + ": " + item.getBookName() + " [" + item.getLanguage() + "]");
            }
        } finally {
            // Stopping the server in finally frees the port even when a step throws.
            server.stop();
        }
    }
}
