/*
 * Prepares each Robolectric test before any screen starts. A fresh LibraryServer's URL and a new
 * temporary book folder are written into Common's static fields, which the app code reads
 * directly, and a connected Wi-Fi network is set. Subclasses then use the helpers to open
 * activities, run the main looper, read the login and store preferences and the database, and seed
 * an account or a book. Because those fields are static, a test that changes one, such as the
 * service URL, is reset by the next setUp.
 */
package com.talmetia.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.XmlPullParserHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import webservice.LibraryServer;

/** What every test starts from: the web-service stand-in on loopback, an empty book folder, a connected network. */
public abstract class AppTestBase {

    protected LibraryServer server;
    protected File books;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        server = LibraryServer.start(0);
        Common.strServiceUrl = server.url();
        books = Files.createTempDirectory("books").toFile();
        Common.strFilePathWithoutSlash = books.getPath();
        // installBook unpacks into this slash form plus the book id.
        Common.strFilePathWithSlash = books.getPath() + "/";
        app = RuntimeEnvironment.getApplication();
        // Picasso takes its context from this provider, so it must be registered before screens
        // that load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talmetia.books.com.squareup.picasso");
        // Zeroed so every test starts from the same session depth.
        SplashScreenActivity.sessionDepth = 0;
        online(true);
    }

    @After
    public void tearDownApp() {
        server.stop();
    }

    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi entry counts as online; a null active network is how offline reaches
        // the app.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected SharedPreferences store() {
        return app.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
    }

    protected SharedPreferences loginPref() {
        return app.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
    }

    protected SQLiteDatabase db() {
        // Each call builds a new DBHandler over the app's database.
        return new DBHandler(app).getWritableDatabase();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background work post back, until the condition holds (at most 10 s). */
    protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of idle plus a 50 ms sleep make the limit. It returns false instead of
        // failing, so callers must assert on the result when it matters.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup() drives the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static Intent next(Activity from) {
        // Each call consumes one started intent and returns null once none are left.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Downloads a book of the stand-in's library and unpacks and parses it with the app's own code. */
    protected void installBook(String id) throws Exception {
        File zip = new File(books, id + ".zip");
        try (InputStream in = new URL(server.baseUrl() + "/files/books/" + id + ".zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(books, id).mkdirs();
        // For example, id 102 is fetched as 102.zip, unpacked into 102/, and then parsed from
        // 102/102.xml once the zip is deleted.
        Common.mUnpackZipFile(zip.getPath(), Common.strFilePathWithSlash + id + "/");
        zip.delete();
        try (InputStream xml = new FileInputStream(new File(books, id + "/" + id + ".xml"))) {
            new XmlPullParserHandler().parse(xml, app);
        }
    }

    /** Registers and verifies an account on the stand-in, logs it in there and stores the login as LoginActivity does. */
    protected JSONObject signIn(String user, String password) throws Exception {
        server.call("{\"msg\":\"register\",\"firstname\":\"Ram\",\"lastname\":\"Shah\",\"username\":\"" + user
                + "\",\"email\":\"" + user + "\",\"password\":\"" + password + "\"}");
        server.verify(user);
        JSONObject reply = new JSONObject(server.call("{\"msg\":\"login\",\"username\":\"" + user
                + "\",\"password\":\"" + password + "\",\"device_name\":\"android\"}"));
        // The reply's user_id and accesstoken are stored, so later requests from screens carry a
        // session the server knows; no first or last name is stored.
        loginPref().edit().putBoolean("ssdmbookapploginpref", true).putBoolean("loginsuccess", true)
                .putString("user_id", reply.getString("user_id")).putString("username", user)
                .putString("useremail", user).putString("accesstoken", reply.getString("accesstoken")).commit();
        return reply;
    }
}
