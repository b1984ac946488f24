/*
 * Shows a splash screen, optionally refreshes saved reading positions from the server, and after a
 * short timer opens MainActivity. onCreate loads the launch counter and starts getBrochureList.
 * That task writes default settings, and when the device is online and the "ssdmbookapploginpref"
 * flag is set it stores each book's last position in "prefforstore" under its book_id. Its
 * onPostExecute posts a runnable that fires three times, one second apart, and the last run
 * updates flags, may start SyncData1 and navigates. onPause finishes the screen, and onDestroy
 * removes the pending runnable. The static sessionDepth counter is read and bumped by other
 * screens.
 */
package com.talmetia.books;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.push_notification_service.WakeLocker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    Activity activity;

    /**
     * Set in getBrochureList.onPostExecute; onDestroy removes it from handler so a destroyed
     * splash schedules nothing more.
     */
    Runnable r;

    ImageView imageViewsplash;
    SharedPreferences seekpref;

    SQLiteDatabase db;
    DBHandler dbHandler;

    SharedPreferences apploginpref;

    Resources res;
    /**
     * Built when the activity is constructed on the main thread, so every posted run of r executes
     * on the UI thread and may start activities.
     */
    final Handler handler = new Handler();

    ContextThemeWrapper themedContext;
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Shared by other screens: each bumps it in onStart and compares it with its own snapshot in
     * onStop to tell whether another screen started after it.
     */
    public static int sessionDepth = 0;
    public static String regId = "";
    /**
     * While a broadcast is handled, a wake lock is held only around showing the "message" extra as
     * a long toast, then released.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message"); //Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext()); //Showing received message
            Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();

            WakeLocker.release();
        }
    };
    SharedPreferences myBookpref;
    /**
     * Cached launch count from the "length" key of "mypreflauncher"; 0 until setpreference first
     * writes it.
     */
    int lengths = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        activity = this;
        res = getResources();

        imageViewsplash = (ImageView) findViewById(R.id.imageViewsplash);

        seekpref = activity.getSharedPreferences("prefforstore", MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", MODE_PRIVATE);
        // Opens the same "prefforstore" file as seekpref, so writes through either reference are
        // seen by the other.
        myBookpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        // Loads the stored count early; setpreference reloads it anyway before incrementing.
        getLen();
        // The task's completion, not onCreate, drives navigation: onPostExecute schedules the
        // timer that opens MainActivity.
        new getBrochureList().execute();
    }

    /**
     * Sends pending bookmark, note and annotation changes to the server.
     */

    private void SyncData1(final Activity activity, final SharedPreferences apploginpref,
                           final SharedPreferences seekpref, boolean flag) {

        final ArrayList bookmarkdeletesynclist;

        final ArrayList bookmarkinsertsynclist;

        final ArrayList notedeletesynclist;

        final ArrayList noteinsertsynclist;

        final ArrayList annotationdeletesynclist;

        final ArrayList annotationinsertsynclist;

        bookmarkdeletesynclist = new ArrayList<>();

        bookmarkinsertsynclist = new ArrayList<>();

        notedeletesynclist = new ArrayList<>();

        noteinsertsynclist = new ArrayList<>();

        annotationdeletesynclist = new ArrayList<>();

        annotationinsertsynclist = new ArrayList<>();

        // All six lists are filled on the background thread before SendDataToServer runs, so the
        // upload sees every collected change. Any exception is printed and dropped. The caller
        // finishes the splash right after starting this task, so nothing waits for or reports the
        // result.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    Common.getbookmarkinsertsyncdata(activity, apploginpref,
                            bookmarkinsertsynclist);
                    Common.getbookmarkdeletesyncdata(activity, apploginpref,
                            bookmarkdeletesynclist);
                    Common.getchapternoteinsertsyncdata(activity, apploginpref,
                            noteinsertsynclist);
                    Common.gechapternotedeletesyncdata(activity, apploginpref,
                            notedeletesynclist);
                    Common.getannotationinsertsyncdata(activity, apploginpref,
                            annotationinsertsynclist);
                    Common.getannotationdeletesyncdata(activity, apploginpref,
                            annotationdeletesynclist);

                    // The lists go in delete-then-insert order (annotation, bookmark, note), which
                    // is not the order they were collected in; keep the argument order matched to
                    // the callee.
                    Common.SendDataToServer(activity, apploginpref, seekpref,
                            annotationdeletesynclist, bookmarkdeletesynclist,
                            notedeletesynclist, annotationinsertsynclist,
                            bookmarkinsertsynclist, noteinsertsynclist);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }

        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The splash finishes on any pause, so returning to the app never shows it again;
        // onPostExecute checks isFinishing for this case.
        finish();
    }

    private void getLen() {
        try {
            SharedPreferences settings = getSharedPreferences("mypreflauncher",
                    MODE_PRIVATE);
            // First launch has no key, so the default 0 is used. On an exception the previous
            // value of lengths is kept.
            lengths = settings.getInt("length", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the stored count, adds one and commits synchronously; for example a stored 4
     * becomes 5. It runs once per navigation to MainActivity.
     */
    private void setpreference() {

        SharedPreferences.Editor mEdit1 = getSharedPreferences("mypreflauncher",
                MODE_PRIVATE).edit();
        getLen();
        lengths = lengths + 1;
        mEdit1.putInt("length", lengths);
        mEdit1.commit();
    }

    @Override
    protected void onDestroy() {
        // Cancel AsyncTask
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // A splash left before its timer ends must not open Home later.
        handler.removeCallbacks(r);
        // Failures here are only logged, so super.onDestroy() still runs. The receiver is never
        // registered on this screen, so the GCM cleanup goes first.
        try {
            //Clear internal resources.
            GCMRegistrar.onDestroy(this);

            // Unregister Broadcast Receiver
            unregisterReceiver(mHandleMessageReceiver);

        } catch (Exception e) {
            Log.e("UnRegister Rece Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Runs one network read at launch; its Integer result is always null and only serves to
     * trigger onPostExecute on the UI thread.
     */
    private class getBrochureList extends AsyncTask<String, Void, Integer> {

        String response;

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the network work, every launch. "appmode" is forced to
            // "rich", which SubChapterListviewActivity reads to pick BookViewActivity.
            // "maintologincheck" is rewritten with its own value, so a missing key becomes an
            // explicit true.
            SharedPreferences.Editor editor1 = seekpref.edit();
            editor1.putInt("staticvalue", 10);
            editor1.putString("appmode", "rich");
            editor1.putBoolean(
                    "maintologincheck",
                    seekpref.getBoolean("maintologincheck",
                            true));
            editor1.commit();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Without network the task does nothing, yet onPostExecute still runs and the timer
            // still opens MainActivity.
            if (Common.isNetworkAvailable(activity)) {

                if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("onstoppref", false);
                    editor.commit();

                    // The request body carries "msg", "user_id" and "accesstoken"; missing login
                    // values are sent as empty strings.
                    JSONObject bookLastPosition = new JSONObject();
                    Common.jsonPut(bookLastPosition, "msg", "get_last_position");
                    Common.jsonPut(bookLastPosition, "user_id",
                            apploginpref.getString("user_id", ""));
                    Common.jsonPut(bookLastPosition, "accesstoken",
                            apploginpref.getString("accesstoken", ""));

                    String bookLastPositionResponse = Common
                            .excutePost(bookLastPosition.toString());

                    // A null reply skips parsing, and existing stored positions are left
                    // untouched.
                    if (bookLastPositionResponse != null) {
                        try {
                            JSONObject bookLastPositionJsonObject = new JSONObject(
                                    bookLastPositionResponse);

                            // getString and getJSONArray throw JSONException on a missing key. The
                            // catch then stops the loop, and entries already committed stay saved.
                            response = bookLastPositionJsonObject
                                    .getString("msg");
                            JSONArray bookLastPositionJSONArray = bookLastPositionJsonObject
                                    .getJSONArray("book_last_read_details");

                            // Each entry is normalised and saved as JSON text under its own
                            // book_id key. getString turns numbers into strings, so book_id 5 is
                            // stored under key "5" with "book_id":"5". "varta_name" is copied to
                            // "vartaname" and "isAffectedChapter" is set to "0". A later entry
                            // with the same book_id overwrites an earlier one. Each entry is
                            // committed on its own.
                            for (int i = 0; i < bookLastPositionJSONArray.length(); i++) {
                                JSONObject temp = bookLastPositionJSONArray
                                        .getJSONObject(i);

                                temp.put("book_id", temp.getString("book_id"));
                                temp.put("chapter_index",
                                        temp.getString("chapter_index"));
                                temp.put("isAffectedChapter", "0");
                                temp.put("scroll_percentage",
                                        temp.getString("scroll_percentage"));
                                temp.put("vartaname", temp.getString("varta_name"));

                                SharedPreferences.Editor editor2 = seekpref.edit();
                                editor2.putString(
                                        temp.getString("book_id"), temp.toString());

                                editor2.commit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A splash already left (onPause finishes it) starts no timer.
            if (isFinishing()) {
                return;
            }

            // Starting with x at 1 and a first delay of 1000 ms, the runs go: about 1 s, x becomes
            // 2 and reposts; about 2 s, x becomes 3 and reposts; about 3 s, it navigates.
            r = new Runnable() {

                int x = 1;

                @Override
                public void run() {

                    if (x == 3) {

                        setpreference();
                        // SubChapterListviewActivity resets this flag to false whenever it opens a
                        // reader, so it may flip on every launch.
                        if (!seekpref.getBoolean("firsttimepref", false)) {

                            SharedPreferences.Editor editor1 = seekpref.edit();
                            editor1.putBoolean("firsttimepref", true);
                            editor1.commit();

                        }

                        // Sync starts only when logged in and the active network is both available
                        // and connected; otherwise local changes wait for a later launch.
                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                            // check net is ok
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (cm.getActiveNetworkInfo() != null
                                    && cm.getActiveNetworkInfo().isAvailable()
                                    && cm.getActiveNetworkInfo().isConnected()) {

                                SyncData1(activity, apploginpref, seekpref, true);
                            }
                        }

                        if (!seekpref.getBoolean("historypref", false)) {
                            SharedPreferences.Editor edit = seekpref.edit();
                            edit.putBoolean("historypref", true);
                            edit.apply();
                        }

                        final Intent intent = new Intent(activity, MainActivity.class);
                        // "preBookType" is set to "allBooks" before MainActivity starts, so that
                        // screen opens on that value.
                        SharedPreferences.Editor editor = myBookpref.edit();
                        editor.putString("preBookType", "allBooks");
                        editor.apply();

                        startActivity(intent);
                        // Finishing keeps the splash off the back stack; the override changes the
                        // transition animation of this switch.
                        finish();
                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);

                    } else {
                        x++;
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(r, 1000);

        }
    }

}
