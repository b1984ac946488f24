/*
 * Static helpers that screens call with an Activity and two SharedPreferences: apploginpref
 * supplies user_id, accesstoken and the login flags, and seekpref carries book_id, appmode and the
 * reading position. Local edits to bookmarks, notes and annotations are tracked in SQLite through
 * issync and isdeleted columns, which deleteBySyncRule and the update handlers write. syncIfOnline
 * starts SyncData, which gathers unsynced rows on a worker thread. SendDataToServer posts them
 * through excutePost and settles the flags from the reply. The in-book list dialogs read the same
 * tables, write the chosen position into seekpref, and then call openReader to start the reader
 * that appmode selects.
 */
package com.talmetia.books.ModelClass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.BookSimpleViewActivity;
import com.talmetia.books.BookViewActivity;
import com.talmetia.books.R;
import com.talmetia.books.adapters.MyCustomBookmarkAdapter;
import com.talmetia.books.adapters.MyCustomNoteAdapter;
import com.talmetia.books.adapters.PagenoteLazyAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: the book folder, the web-service call, small dialogs,
 * zip unpacking, the bookmark/note/annotation sync and the in-book bookmark and note lists.
 */
public class Common {

    /**
     * Tag used by every Log call in this class.
     */
    public static final String TAG = "Common";

    /**
     * Folder of the downloaded books, outside the folder MainActivity empties on launch. Tests and
     * start scripts may reassign both (WithSlash is always WithoutSlash + "/").
     */
    public static String strFilePathWithoutSlash = System.getProperty("books.dir",
            "/data/data/com.talmetia.books/files/books");
    /**
     * Computed once, when the class is initialised, from the value strFilePathWithoutSlash has at
     * that moment, so later code must assign both fields together.
     */
    public static String strFilePathWithSlash = strFilePathWithoutSlash + "/";

    /**
     * The single web-service endpoint every request is posted to.
     */
    public static String strServiceUrl = System.getProperty("books.service.url",
            "https://library-service.example/webservice/index.php");

    /*---------------------------------- web service ----------------------------------*/

    /**
     * POSTs the JSON text to strServiceUrl and returns the reply body, or "" on any failure.
     * Called on the UI thread, the request runs on a worker thread that is joined.
     */
    public static String excutePost(final String json) {
        // Only the main looper's thread takes the worker path; any other thread, including the
        // SyncData worker, calls post directly. Moving the network I/O off the main thread avoids
        // Android's NetworkOnMainThreadException, and join still lets this call return the reply
        // synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A one-element array lets the anonymous Runnable hand back its result, because a
            // captured local must be effectively final.
            final String[] result = {""};
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    result[0] = post(json);
                }
            });
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared, so the caller can still see it,
                // and returns the same "" as any other failure.
                Thread.currentThread().interrupt();
                return "";
            }
            return result[0];
        }
        return post(json);
    }

    /**
     * Performs the blocking request. Any failure, whether a non-200 status or an exception while
     * connecting, writing or reading, gives "", so callers can only detect failure when they try
     * to parse the reply.
     */
    private static String post(String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(strServiceUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null json is sent as an empty body. The text is turned into UTF-8 bytes before the
            // length is fixed, so the length counts bytes rather than chars; for example, "é" is
            // one char but two bytes.
            byte[] body = (json == null ? "" : json).getBytes("UTF-8");
            // Fixed-length streaming requires exactly body.length bytes to be written, and the
            // single write below supplies exactly that.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode completes the exchange. Any status other than 200, including other
            // 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "excutePost: HTTP " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            int count;
            // Reads in 8 KB chunks until -1 marks the end of the stream. A read may return fewer
            // bytes than the buffer holds, so only count bytes are copied each time.
            while ((count = in.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            in.close();
            // The body is decoded only after every byte has been collected, so a multi-byte
            // character split across two reads is not broken.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "excutePost failed: " + e);
            return "";
        } finally {
            // connection is null only if building the URL or opening the connection threw. In
            // every other case disconnect runs, on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * obj.put(key, value) without the checked exception. A null value leaves the key out.
     */
    public static void jsonPut(JSONObject obj, String key, String value) {
        try {
            // The key is used exactly as given; nested objects and arrays go through put directly
            // in SendDataToServer.
            obj.put(key, value);
        } catch (JSONException e) {
            // A failed put is only printed; the caller continues with the object missing that key.
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is reported as no network rather than as an error.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network is checked. A network that exists but is not connected counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /*---------------------------------- small dialogs ----------------------------------*/

    /**
     * A message with one OK. status (false for no internet, true for prompts) is not shown.
     */
    public static void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back and outside touches do not close the dialog, so only the OK button dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static boolean isEmptyEditText(EditText editText) {
        // trim makes whitespace-only input count as empty; for example, "   " has length 0 after
        // trimming, so the method returns true.
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Explains why login needs the phone permission, then asks for it. The user taps Login again
     * once it is granted.
     */
    public static void PhonePermission(final Activity activity, Context themedContext) {
        // The dialog is styled through themedContext, but the permission request goes to activity,
        // which receives the result callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle("Permission required");
        builder.setMessage("Phone permission is needed to log in. Please allow it, then tap Login again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Request code 1 identifies this request when the activity's permission result
                // callback runs.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        });
        builder.create().show();
    }

    /*---------------------------------- files and time ----------------------------------*/

    /**
     * Unpacks every entry of zipPath into destDir (created with any parents).
     */
    public static boolean mUnpackZipFile(String zipPath, String destDir) {
        ZipInputStream zis = null;
        try {
            // mkdirs returns false when the folder already exists, so its result is ignored; a
            // folder that cannot be created shows up as an exception on the first write.
            File dest = new File(destDir);
            dest.mkdirs();
            zis = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry's data. The inner read loop
            // therefore reaches -1 at the end of the current entry, not at the end of the whole
            // archive.
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive may list files without their directory entries, so each file
                    // creates its own parent folders first.
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                }
                // closeEntry skips any unread remainder of the entry before the next getNextEntry
                // call.
                zis.closeEntry();
            }
            // true is returned only after every entry has been written. A failure part way through
            // returns false and leaves the earlier files on disk.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "mUnpackZipFile failed: " + e);
            return false;
        } finally {
            // Closing in finally releases the file handle on both paths. A close error is ignored
            // because the result has already been decided.
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Epoch seconds as text to "dd MMM yyyy, hh:mm a"; "" for null or non-numeric input.
     */
    public static String getDateTime(String timestampSeconds) {
        try {
            // A null argument throws on trim and non-numeric text throws in parseLong; both land
            // in the catch and give "".
            long seconds = Long.parseLong(timestampSeconds.trim());
            // Seconds are multiplied by 1000 because Date takes milliseconds. For example, "86400"
            // formats as 02 Jan 1970, 12:00 AM when the default time zone is UTC. Month names
            // follow the default locale.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                    .format(new Date(seconds * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    /*---------------------------------- sync ----------------------------------*/

    /**
     * Sends the pending bookmark, note and annotation changes (the steps of
     * SplashScreenActivity.SyncData1). A progress dialog is shown when the caller set
     * progressdialogflag (the Sync menu items); it is dismissed and the flag reset afterwards.
     */
    public static void SyncData(final Activity activity, final SharedPreferences apploginpref,
                                final SharedPreferences seekpref, boolean flag) {
        ProgressDialog progressDialog = null;
        // No dialog is shown for an activity that is finishing, because adding a window to it can
        // fail.
        if (seekpref.getBoolean("progressdialogflag", false) && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Syncing data, please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Copied into a final local so the worker's Runnable can capture it; it stays null when no
        // dialog was shown.
        final ProgressDialog pd = progressDialog;

        // Both the database reads and the HTTP request run on this new thread, so excutePost calls
        // post directly and never blocks the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Getsetforsyncdata> bookmarkdeletesynclist = new ArrayList<>();
                    ArrayList<Getsetforsyncdata> bookmarkinsertsynclist = new ArrayList<>();
                    ArrayList<Getsetforsyncdata> notedeletesynclist = new ArrayList<>();
                    ArrayList<Getsetforsyncdata> noteinsertsynclist = new ArrayList<>();
                    ArrayList<Getsetforsyncdata> annotationdeletesynclist = new ArrayList<>();
                    ArrayList<Getsetforsyncdata> annotationinsertsynclist = new ArrayList<>();

                    // All six lists are filled from their queries before anything is sent, so the
                    // request carries a snapshot of the pending rows.
                    getbookmarkinsertsyncdata(activity, apploginpref, bookmarkinsertsynclist);
                    getbookmarkdeletesyncdata(activity, apploginpref, bookmarkdeletesynclist);
                    getchapternoteinsertsyncdata(activity, apploginpref, noteinsertsynclist);
                    gechapternotedeletesyncdata(activity, apploginpref, notedeletesynclist);
                    getannotationinsertsyncdata(activity, apploginpref, annotationinsertsynclist);
                    getannotationdeletesyncdata(activity, apploginpref, annotationdeletesynclist);

                    SendDataToServer(activity, apploginpref, seekpref,
                            annotationdeletesynclist, bookmarkdeletesynclist,
                            notedeletesynclist, annotationinsertsynclist,
                            bookmarkinsertsynclist, noteinsertsynclist);
                } catch (Exception e) {
                    // An exception stops the sync early, but the UI step below still runs, so the
                    // dialog and flag are always reset.
                    Log.e(TAG, "SyncData failed", e);
                }
                // Dismissing the dialog and resetting the flag are posted to the UI thread after
                // the worker's work has finished or failed, so the dialog never outlives the sync.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // pd is null when no dialog was shown. isShowing skips a dialog that
                            // is already closed, and errors from a window that is already gone are
                            // ignored.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                        // commit writes synchronously, and the reset happens whether or not a
                        // dialog was shown.
                        seekpref.edit().putBoolean("progressdialogflag", false).commit();
                    }
                });
            }
        }).start();
    }

    public static void getbookmarkinsertsyncdata(Activity activity, SharedPreferences apploginpref,
                                                 ArrayList<Getsetforsyncdata> list) {
        // isdeleted "0" selects live rows that have not been synced yet, which become the insert
        // list.
        getbookmarksyncdata(activity, apploginpref, list, "0");
    }

    public static void getbookmarkdeletesyncdata(Activity activity, SharedPreferences apploginpref,
                                                 ArrayList<Getsetforsyncdata> list) {
        // isdeleted "1" selects tombstones that have not been synced yet, which become the delete
        // list.
        getbookmarksyncdata(activity, apploginpref, list, "1");
    }

    private static void getbookmarksyncdata(Activity activity, SharedPreferences apploginpref,
                                            ArrayList<Getsetforsyncdata> list, String isdeleted) {
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        // select * is read by position, so indexes 0 to 8 must follow the column order id,
        // fileName, Varta, ScrollPosition, vartapos, Useridbookmark, bookmarkissync,
        // bookmarkisdeleted, book_id. If that order changes, fields are silently mislabelled.
        Cursor c = db.rawQuery("select * from bookmarkDetail where Useridbookmark=? and bookmarkissync='0'"
                + " and bookmarkisdeleted=?", new String[]{apploginpref.getString("user_id", ""), isdeleted});
        while (c.moveToNext()) {
            Getsetforsyncdata row = new Getsetforsyncdata();
            row.setBookmarkid(c.getString(0));
            row.setBookmarkfilename(c.getString(1));
            row.setBookmarkvartaname(c.getString(2));
            row.setBookmarkscrollposition(c.getString(3));
            row.setBookmarkvartapos(c.getString(4));
            row.setBookmarkuserid(c.getString(5));
            row.setBookmarkissync(c.getString(6));
            row.setBookmarkisdeleted(c.getString(7));
            row.setBookmarkBoodId(c.getString(8));
            list.add(row);
        }
        c.close();
    }

    public static void getchapternoteinsertsyncdata(Activity activity, SharedPreferences apploginpref,
                                                    ArrayList<Getsetforsyncdata> list) {
        getchapternotesyncdata(activity, apploginpref, list, "0");
    }

    public static void gechapternotedeletesyncdata(Activity activity, SharedPreferences apploginpref,
                                                   ArrayList<Getsetforsyncdata> list) {
        getchapternotesyncdata(activity, apploginpref, list, "1");
    }

    private static void getchapternotesyncdata(Activity activity, SharedPreferences apploginpref,
                                               ArrayList<Getsetforsyncdata> list, String isdeleted) {
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        // Columns are read by position in the order id, user_id_note, varta_name_note,
        // index_value_note, notecontent, notefilepath, noteissync, noteisdeleted, book_id, the
        // same order that restoreRows and loadChapterNotes rely on.
        Cursor c = db.rawQuery("select * from tablenotemaster where user_id_note=? and noteissync='0'"
                + " and noteisdeleted=?", new String[]{apploginpref.getString("user_id", ""), isdeleted});
        while (c.moveToNext()) {
            Getsetforsyncdata row = new Getsetforsyncdata();
            row.setNoteid(c.getString(0));
            row.setNoteuserid(c.getString(1));
            row.setNotevartaname(c.getString(2));
            row.setNoteindexvalue(c.getString(3));
            row.setNotecontent(c.getString(4));
            row.setNotefilepath(c.getString(5));
            row.setNoteissync(c.getString(6));
            row.setNoteisdeleted(c.getString(7));
            row.setChapterNoteBookId(c.getString(8));
            list.add(row);
        }
        c.close();
    }

    public static void getannotationinsertsyncdata(Activity activity, SharedPreferences apploginpref,
                                                   ArrayList<Getsetforsyncdata> list) {
        getannotationsyncdata(activity, apploginpref, list, "0");
    }

    public static void getannotationdeletesyncdata(Activity activity, SharedPreferences apploginpref,
                                                   ArrayList<Getsetforsyncdata> list) {
        getannotationsyncdata(activity, apploginpref, list, "1");
    }

    private static void getannotationsyncdata(Activity activity, SharedPreferences apploginpref,
                                              ArrayList<Getsetforsyncdata> list, String isdeleted) {
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        // Columns are read by position: 0 id, 1 Indexvalue, 2 Startpos, 3 Endpos, 4 to 9 the
        // highlight, note and word fields, 10 user, 11 issync, 12 isdeleted and 13 book_id, the
        // same layout that loadChapterNotes uses.
        Cursor c = db.rawQuery("select * from Annotationmaster where UseridAnnotationmaster=? and annotationissync='0'"
                + " and annotationisdeleted=?", new String[]{apploginpref.getString("user_id", ""), isdeleted});
        while (c.moveToNext()) {
            Getsetforsyncdata row = new Getsetforsyncdata();
            row.setAnnid(c.getString(0));
            row.setAnnindexvalue(c.getString(1));
            row.setAnnstartpos(c.getString(2));
            row.setAnnendpos(c.getString(3));
            row.setAnnhashighlight(c.getString(4));
            row.setAnnhasnote(c.getString(5));
            row.setAnnnotedesc(c.getString(6));
            row.setAnnvartaname(c.getString(7));
            row.setAnnwordname(c.getString(8));
            row.setAnnwordoffset(c.getString(9));
            row.setAnnuserid(c.getString(10));
            row.setAnnissync(c.getString(11));
            row.setAnnisdeleted(c.getString(12));
            row.setNoteBookId(c.getString(13));
            list.add(row);
        }
        c.close();
    }

    /**
     * Posts the six lists as one sync_data request. On a
     * success reply the insert rows the reply names are marked synced and the tombstones it names
     * are removed. For a new device (new_user_check "1") the account's rows this device lacks are
     * added as synced rows. Runs on a worker thread and does not touch the UI.
     */
    public static void SendDataToServer(Activity activity, SharedPreferences apploginpref, SharedPreferences seekpref,
                                        ArrayList<Getsetforsyncdata> annotationdelete,
                                        ArrayList<Getsetforsyncdata> bookmarkdelete,
                                        ArrayList<Getsetforsyncdata> notedelete,
                                        ArrayList<Getsetforsyncdata> annotationinsert,
                                        ArrayList<Getsetforsyncdata> bookmarkinsert,
                                        ArrayList<Getsetforsyncdata> noteinsert) {
        String userId = apploginpref.getString("user_id", "");
        // A missing value defaults to "0", a normal sync. Only "1" makes the reply's full account
        // data be merged in below.
        String newUserCheck = apploginpref.getString("new_user_check", "0");

        JSONObject request = new JSONObject();
        jsonPut(request, "msg", "sync_data");
        jsonPut(request, "user_id", userId);
        jsonPut(request, "accesstoken", apploginpref.getString("accesstoken", ""));
        jsonPut(request, "new_user_check", newUserCheck);
        // A failure here returns before anything is sent, so every row keeps issync '0' and goes
        // out with the next sync.
        try {
            request.put("bookmark_insert", bookmarkRecords(bookmarkinsert));
            request.put("bookmark_delete", bookmarkRecords(bookmarkdelete));
            request.put("note_insert", noteRecords(noteinsert));
            request.put("note_delete", noteRecords(notedelete));
            request.put("annotation_insert", annotationRecords(annotationinsert));
            request.put("annotation_delete", annotationRecords(annotationdelete));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String reply = excutePost(request.toString());
        JSONObject response;
        try {
            // A network failure gives "", which makes the JSONObject constructor throw, so an
            // offline run ends here without changing any local row.
            response = new JSONObject(reply);
        } catch (JSONException e) {
            Log.e(TAG, "SendDataToServer: no usable reply");
            return;
        }
        // Both the key and the success value come from string resources. A reply without the key
        // gives "" from optString and fails the check.
        if (!activity.getString(R.string.service_response_success).equals(
                response.optString(activity.getString(R.string.service_response_msg)))) {
            Log.e(TAG, "SendDataToServer: " + reply);
            return;
        }

        // Local flags change only after a success reply, so a failed request leaves every row
        // pending and resends it on a later sync.
        SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();

        // The isdeleted '0' guard means that if a bookmark is deleted while the request is in
        // flight, it is not marked synced; its tombstone still goes out next time.
        settle(db, response, "bookmark_insert_ids", bookmarkinsert,
                "UPDATE bookmarkDetail set bookmarkissync='1' where id=? and bookmarkisdeleted='0'");
        // The isdeleted '1' guard removes only rows that are still tombstones, so a live row with
        // the same id is never deleted.
        settle(db, response, "bookmark_delete_ids", bookmarkdelete,
                "DELETE FROM bookmarkDetail where id=? and bookmarkisdeleted='1'");
        settle(db, response, "note_insert_ids", noteinsert,
                "UPDATE tablenotemaster set noteissync='1' where id=? and noteisdeleted='0'");
        settle(db, response, "note_delete_ids", notedelete,
                "DELETE FROM tablenotemaster where id=? and noteisdeleted='1'");
        settle(db, response, "annotation_insert_ids", annotationinsert,
                "UPDATE Annotationmaster set annotationissync='1' where id=? and annotationisdeleted='0'");
        settle(db, response, "annotation_delete_ids", annotationdelete,
                "DELETE FROM Annotationmaster where id=? and annotationisdeleted='1'");

        // The restore runs after the settle steps. new_user_check is cleared only on this success
        // path, so a failed first sync tries the restore again next time.
        if (newUserCheck.equals("1")) {
            restoreRows(db, response, userId);
            apploginpref.edit().putString("new_user_check", "0").commit();
        }
    }

    private static JSONArray bookmarkRecords(ArrayList<Getsetforsyncdata> rows) {
        JSONArray array = new JSONArray();
        // Each row becomes one object. The keys match the ones restoreRows reads back, such as
        // bookmarkBoodId and bookmarkvartapos, so one spelling serves both directions.
        for (Getsetforsyncdata row : rows) {
            JSONObject o = new JSONObject();
            jsonPut(o, "bookmarkid", row.getBookmarkid());
            jsonPut(o, "bookmarkfilename", row.getBookmarkfilename());
            jsonPut(o, "bookmarkvartaname", row.getBookmarkvartaname());
            jsonPut(o, "bookmarkscrollposition", row.getBookmarkscrollposition());
            jsonPut(o, "bookmarkvartapos", row.getBookmarkvartapos());
            jsonPut(o, "bookmarkuserid", row.getBookmarkuserid());
            jsonPut(o, "bookmarkissync", row.getBookmarkissync());
            jsonPut(o, "bookmarkisdeleted", row.getBookmarkisdeleted());
            jsonPut(o, "bookmarkBoodId", row.getBookmarkBoodId());
            array.put(o);
        }
        return array;
    }

    private static JSONArray noteRecords(ArrayList<Getsetforsyncdata> rows) {
        JSONArray array = new JSONArray();
        for (Getsetforsyncdata row : rows) {
            JSONObject o = new JSONObject();
            jsonPut(o, "noteid", row.getNoteid());
            jsonPut(o, "noteuserid", row.getNoteuserid());
            jsonPut(o, "notevartaname", row.getNotevartaname());
            jsonPut(o, "noteindexvalue", row.getNoteindexvalue());
            jsonPut(o, "notecontent", row.getNotecontent());
            jsonPut(o, "notefilepath", row.getNotefilepath());
            jsonPut(o, "noteissync", row.getNoteissync());
            jsonPut(o, "noteisdeleted", row.getNoteisdeleted());
            jsonPut(o, "chapterNoteBookId", row.getChapterNoteBookId());
            array.put(o);
        }
        return array;
    }

    /**
     * Annotation keys start with a capital Ann, and the book id goes under noteBookId, the same
     * key that restoreRows reads for annotations.
     */
    private static JSONArray annotationRecords(ArrayList<Getsetforsyncdata> rows) {
        JSONArray array = new JSONArray();
        for (Getsetforsyncdata row : rows) {
            JSONObject o = new JSONObject();
            jsonPut(o, "Annid", row.getAnnid());
            jsonPut(o, "Annindexvalue", row.getAnnindexvalue());
            jsonPut(o, "Annstartpos", row.getAnnstartpos());
            jsonPut(o, "Annendpos", row.getAnnendpos());
            jsonPut(o, "Annhashighlight", row.getAnnhashighlight());
            jsonPut(o, "Annhasnote", row.getAnnhasnote());
            jsonPut(o, "Annnotedesc", row.getAnnnotedesc());
            jsonPut(o, "Annvartaname", row.getAnnvartaname());
            jsonPut(o, "Annwordname", row.getAnnwordname());
            jsonPut(o, "Annwordoffset", row.getAnnwordoffset());
            jsonPut(o, "Annuserid", row.getAnnuserid());
            jsonPut(o, "Annissync", row.getAnnissync());
            jsonPut(o, "Annisdeleted", row.getAnnisdeleted());
            jsonPut(o, "noteBookId", row.getNoteBookId());
            array.put(o);
        }
        return array;
    }

    /**
     * Runs sql for each id of the reply's list under key that this request sent (rows is what
     * was sent; each row's id is the one of its kind that is set).
     */
    private static void settle(SQLiteDatabase db, JSONObject response, String key,
                               ArrayList<Getsetforsyncdata> rows, String sql) {
        // The set is filled from every row of this request, so ids the reply names that were not
        // sent are ignored. For example, if bookmarks 4 and 7 were sent and the reply lists 7 and
        // 9, only row 7 is changed.
        Set<String> sent = new HashSet<>();
        for (Getsetforsyncdata row : rows) {
            sent.add(row.getBookmarkid());
            sent.add(row.getNoteid());
            sent.add(row.getAnnid());
        }
        // ids is null when the key is missing or is not an array, and the loop then runs zero
        // times.
        JSONArray ids = response.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Indisdelistdataitems item = new Indisdelistdataitems();
            // optString turns a numeric 7 into "7", so the reply may send ids as numbers or as
            // strings and both match the string ids read from the cursor.
            item.setIdlist(ids.optString(i));
            if (sent.contains(item.getIdlist())) {
                // The id is a bound argument, and sql is one of the fixed statements passed in by
                // SendDataToServer.
                db.execSQL(sql, new Object[]{item.getIdlist()});
            }
        }
    }

    /**
     * Adds the account's rows from the reply that this device has no row for (any flags), keyed
     * by chapter for bookmarks and chapter notes and by word range for annotations.
     */
    private static void restoreRows(SQLiteDatabase db, JSONObject response, String userId) {
        JSONArray bookmarks = response.optJSONArray("bookmarks");
        for (int i = 0; bookmarks != null && i < bookmarks.length(); i++) {
            JSONObject o = bookmarks.optJSONObject(i);
            // optString gives "" for a missing key, so only an explicit "1" marks a server row as
            // deleted and skips it.
            if (o == null || o.optString("bookmarkisdeleted").equals("1")) continue;
            String bookId = o.optString("bookmarkBoodId");
            String vartapos = o.optString("bookmarkvartapos");
            // Book id and chapter position form the lookup key, so rows missing either are skipped
            // instead of being inserted unkeyed.
            if (bookId.isEmpty() || vartapos.isEmpty()) continue;
            // If a bookmark already exists for this chapter and book, the local row wins. For
            // example, a local bookmark at chapter 3 keeps its own scroll position even if the
            // server's differs.
            if (exists(db, "select id from bookmarkDetail where Useridbookmark=? and book_id=? and vartapos=?",
                    new String[]{userId, bookId, vartapos})) continue;
            ContentValues values = new ContentValues();
            values.put("fileName", o.optString("bookmarkfilename"));
            values.put("Varta", o.optString("bookmarkvartaname"));
            values.put("ScrollPosition", o.optString("bookmarkscrollposition"));
            values.put("vartapos", vartapos);
            values.put("Useridbookmark", userId);
            // Restored rows are inserted as live and already synced, so the next sync does not
            // send them back.
            values.put("bookmarkissync", "1");
            values.put("bookmarkisdeleted", "0");
            values.put("book_id", bookId);
            db.insert("bookmarkDetail", null, values);
        }

        JSONArray notes = response.optJSONArray("notes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            JSONObject o = notes.optJSONObject(i);
            if (o == null || o.optString("noteisdeleted").equals("1")) continue;
            String bookId = o.optString("chapterNoteBookId");
            String indexValue = o.optString("noteindexvalue");
            // A chapter note is keyed by its chapter index, so at most one is restored per
            // chapter, book and user.
            if (bookId.isEmpty() || indexValue.isEmpty()) continue;
            if (exists(db, "select id from tablenotemaster where user_id_note=? and book_id=? and index_value_note=?",
                    new String[]{userId, bookId, indexValue})) continue;
            ContentValues values = new ContentValues();
            values.put("user_id_note", userId);
            values.put("varta_name_note", o.optString("notevartaname"));
            values.put("index_value_note", indexValue);
            values.put("notecontent", o.optString("notecontent"));
            values.put("notefilepath", o.optString("notefilepath"));
            values.put("noteissync", "1");
            values.put("noteisdeleted", "0");
            values.put("book_id", bookId);
            db.insert("tablenotemaster", null, values);
        }

        JSONArray annotations = response.optJSONArray("annotations");
        for (int i = 0; annotations != null && i < annotations.length(); i++) {
            JSONObject o = annotations.optJSONObject(i);
            if (o == null || o.optString("Annisdeleted").equals("1")) continue;
            String bookId = o.optString("noteBookId");
            String indexValue = o.optString("Annindexvalue");
            String startPos = o.optString("Annstartpos");
            String endPos = o.optString("Annendpos");
            // Start and end positions may be "" when missing; unlike bookId and indexValue, they
            // are not required but still take part in the lookup.
            if (bookId.isEmpty() || indexValue.isEmpty()) continue;
            if (exists(db, "select id from Annotationmaster where UseridAnnotationmaster=? and book_id=?"
                    + " and Indexvalue=? and Startpos=? and Endpos=?",
                    new String[]{userId, bookId, indexValue, startPos, endPos})) continue;
            ContentValues values = new ContentValues();
            values.put("Indexvalue", indexValue);
            values.put("Startpos", startPos);
            values.put("Endpos", endPos);
            values.put("Hashighlight", o.optString("Annhashighlight"));
            values.put("Hasnote", o.optString("Annhasnote"));
            values.put("Notedesc", o.optString("Annnotedesc"));
            values.put("Annvartaname", o.optString("Annvartaname"));
            values.put("Wordname", o.optString("Annwordname"));
            values.put("Wordoffset", o.optString("Annwordoffset"));
            values.put("UseridAnnotationmaster", userId);
            values.put("annotationissync", "1");
            values.put("annotationisdeleted", "0");
            values.put("book_id", bookId);
            db.insert("Annotationmaster", null, values);
        }
    }

    private static boolean exists(SQLiteDatabase db, String query, String[] args) {
        Cursor c = db.rawQuery(query, args);
        // moveToFirst is true exactly when the query returned at least one row. The cursor is
        // closed before the result is returned.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /*---------------------------------- in-book lists ----------------------------------*/

    /**
     * The current book's bookmarks (seekpref book_id) for the current user. Tap opens the reader
     * there; long press deletes the bookmark.
     */
    public static void BookmarkListDialog(final Activity activity, final SharedPreferences apploginpref,
                                          final SharedPreferences seekpref) {
        final ArrayList<BookmarkItem> bookmarkList = new ArrayList<>();
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        // Tombstones are left out and the issync value does not matter, so edits waiting for sync
        // still appear in the list.
        Cursor c = db.rawQuery("select * from bookmarkDetail where Useridbookmark=? and bookmarkisdeleted='0' and book_id=?",
                new String[]{apploginpref.getString("user_id", ""), seekpref.getString("book_id", "")});
        while (c.moveToNext()) {
            BookmarkItem item = new BookmarkItem();
            // Column indexes follow the bookmarkDetail order described in getbookmarksyncdata. The
            // row id at index 0 is not kept, so rows are later addressed by user, chapter and
            // book.
            item.setFileName(c.getString(1));
            item.setVarta(c.getString(2));
            item.setScrollPosition(c.getString(3));
            item.setVartapos(c.getString(4));
            item.setBook_id(c.getString(8));
            bookmarkList.add(item);
        }
        c.close();

        final Dialog dialog = newDialog(activity, R.layout.custom_dialog_tab);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Bookmark List");

        RecyclerView lvBookmarkList = (RecyclerView) dialog.findViewById(R.id.lvBookList);
        final MyCustomBookmarkAdapter adapter = new MyCustomBookmarkAdapter(activity, R.layout.my_custom_list_layout, bookmarkList);
        lvBookmarkList.setLayoutManager(new LinearLayoutManager(activity));
        lvBookmarkList.setItemAnimator(new DefaultItemAnimator());
        lvBookmarkList.setAdapter(adapter);

        lvBookmarkList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvBookmarkList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A stale or negative position, such as after a removal or when no row is
                        // under the touch, is ignored.
                        if (position < 0 || position >= bookmarkList.size()) return;
                        BookmarkItem item = bookmarkList.get(position);
                        // The scroll position may be the text "null", which opens at the top.
                        int scrollPosition = 0;
                        try {
                            // The stored text may hold a fraction; the cast truncates it, so
                            // "12.7" becomes 12.
                            scrollPosition = (int) Float.parseFloat(item.getScrollPosition());
                        } catch (Exception ignored) {
                        }
                        Editor edseek = seekpref.edit();
                        // The stored vartapos is 1-based and insidevarta_pos is 0-based, so
                        // chapter "3" is written as 2.
                        edseek.putInt("insidevarta_pos", Integer.parseInt(item.getVartapos()) - 1);
                        edseek.putString("book_id", item.getBook_id());
                        edseek.putInt("bookmarkscrollposition", scrollPosition);
                        edseek.putBoolean("bookmarkscrollpositionflag", true);
                        edseek.putBoolean("maipagescrollpositionflag", true);
                        edseek.putBoolean("firsttimepref", true);
                        // commit writes synchronously, so the position and flags are stored before
                        // openReader starts the next activity.
                        edseek.commit();
                        // The dialog is closed before openReader, which may finish this activity,
                        // so no dialog window is left on a finished activity.
                        dialog.dismiss();
                        openReader(activity, seekpref);
                    }

                    @Override
                    public void onItemLongClick(View view, final int position) {
                        if (position < 0 || position >= bookmarkList.size()) return;
                        confirmDelete(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
                                    Object[] args = {apploginpref.getString("user_id", ""),
                                            bookmarkList.get(position).getVartapos(), bookmarkList.get(position).getBook_id()};
                                    // Deletion is by chapter, so every bookmark of this user in
                                    // that chapter of that book is removed or tombstoned at once.
                                    deleteBySyncRule(db, "bookmarkDetail", "bookmark",
                                            "Useridbookmark=? and vartapos=? and book_id=?", args);
                                    // The list row is removed only after the database call
                                    // returned; if that call throws, the list stays as it was.
                                    bookmarkList.remove(position);
                                    adapter.notifyDataSetChanged();
                                    syncIfOnline(activity, apploginpref, seekpref);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }));
        dialog.show();
    }

    /**
     * The current book's notes (chapter notes and word notes) grouped by chapter. Tap a chapter
     * for its notes, tap a note to edit, delete or go to it; long press a chapter deletes its
     * notes. Closing a level reloads the level above.
     */
    public static void NoteListDialog(final Activity activity, final SharedPreferences apploginpref,
                                      final SharedPreferences seekpref) {
        final ArrayList<NoteDataItem> chapterList = new ArrayList<>();
        loadNoteChapters(activity, apploginpref, seekpref, chapterList);

        final Dialog dialog = newDialog(activity, R.layout.custom_dialog_tab);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Note List");

        RecyclerView lvChapterList = (RecyclerView) dialog.findViewById(R.id.lvBookList);
        final MyCustomNoteAdapter adapter = new MyCustomNoteAdapter(activity, R.layout.my_custom_list_layout, chapterList);
        lvChapterList.setLayoutManager(new LinearLayoutManager(activity));
        lvChapterList.setItemAnimator(new DefaultItemAnimator());
        lvChapterList.setAdapter(adapter);

        lvChapterList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvChapterList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position < 0 || position >= chapterList.size()) return;
                        // openChapterNotes builds the dialog without showing it, so the dismiss
                        // listener is attached before show.
                        Dialog chapterDialog = openChapterNotes(activity, apploginpref, seekpref, dialog,
                                chapterList.get(position));
                        chapterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Reloading into the same list object keeps the adapter's
                                // reference valid while the counts pick up edits and deletes made
                                // in the inner dialogs.
                                loadNoteChapters(activity, apploginpref, seekpref, chapterList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        chapterDialog.show();
                    }

                    @Override
                    public void onItemLongClick(View view, final int position) {
                        if (position < 0 || position >= chapterList.size()) return;
                        confirmDelete(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
                                    // One argument array serves both deletes, because both where
                                    // clauses list chapter index, user and book in the same order.
                                    Object[] args = {chapterList.get(position).getIndexValue(),
                                            apploginpref.getString("user_id", ""), chapterList.get(position).getNote_bookId()};
                                    // Only annotations with Hasnote '1' are deleted, so plain
                                    // highlights in the chapter survive while both kinds of note
                                    // are removed.
                                    deleteBySyncRule(db, "Annotationmaster", "annotation",
                                            "Hasnote='1' and Indexvalue=? and UseridAnnotationmaster=? and book_id=?", args);
                                    deleteBySyncRule(db, "tablenotemaster", "note",
                                            "index_value_note=? and user_id_note=? and book_id=?", args);
                                    chapterList.remove(position);
                                    adapter.notifyDataSetChanged();
                                    syncIfOnline(activity, apploginpref, seekpref);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }));
        dialog.show();
    }

    /**
     * Chapters of the current book that have notes, with their note counts.
     */
    private static void loadNoteChapters(Activity activity, SharedPreferences apploginpref,
                                         SharedPreferences seekpref, ArrayList<NoteDataItem> chapterList) {
        // The list is cleared first because the dismiss listener calls this again with the same
        // list.
        chapterList.clear();
        String userId = apploginpref.getString("user_id", "");
        String bookId = seekpref.getString("book_id", "");
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        // union all keeps every note, so the count is the total of chapter notes and word notes
        // per chapter. Chapter notes with empty text are left out. Grouping is by chapter index,
        // and the numeric cast orders "1", "2", "10" instead of "1", "10", "2".
        String query = "select a.Varta, count(a.Varta), a.book_id, a.filepath from"
                + " (SELECT Annvartaname as Varta, book_id as book_id, Indexvalue as filepath FROM Annotationmaster"
                + " WHERE Hasnote='1' and UseridAnnotationmaster=? and annotationisdeleted='0' and book_id=?"
                + " union all SELECT varta_name_note as Varta, book_id as book_id, index_value_note as filepath FROM tablenotemaster"
                + " WHERE notecontent!='' and user_id_note=? and noteisdeleted='0' and book_id=?)"
                + " as a group by a.filepath order by cast(a.filepath as int)";
        Cursor c = db.rawQuery(query, new String[]{userId, bookId, userId, bookId});
        while (c.moveToNext()) {
            NoteDataItem item = new NoteDataItem();
            item.setNote_bookname(c.getString(0));
            item.setNote_count(c.getString(1));
            item.setNote_bookId(c.getString(2));
            item.setIndexValue(c.getString(3));
            chapterList.add(item);
        }
        c.close();
    }

    /**
     * Builds the dialog with the notes of one chapter; tapping a note opens its edit dialog.
     */
    private static Dialog openChapterNotes(final Activity activity, final SharedPreferences apploginpref,
                                           final SharedPreferences seekpref, final Dialog listDialog,
                                           final NoteDataItem chapter) {
        final ArrayList<Getsetfornote> noteList = new ArrayList<>();
        loadChapterNotes(activity, apploginpref, chapter, noteList);

        final Dialog chapterDialog = newDialog(activity, R.layout.note_of_single);

        TextView txtvartaname = (TextView) chapterDialog.findViewById(R.id.txtvartaname);
        txtvartaname.setText(chapter.getNote_bookname());

        final ListView lvnotes = (ListView) chapterDialog.findViewById(R.id.lvnotes);
        lvnotes.setAdapter(new PagenoteLazyAdapter(activity, R.layout.custom_single_note, noteList));
        lvnotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The list and chapter dialogs are passed down so that going to a chapter can
                // close all three levels.
                Dialog noteDialog = openNoteDialog(activity, apploginpref, seekpref, listDialog, chapterDialog,
                        noteList.get(position));
                noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A fresh adapter over the reloaded list shows the update or delete just
                        // made in the note dialog.
                        loadChapterNotes(activity, apploginpref, chapter, noteList);
                        lvnotes.setAdapter(new PagenoteLazyAdapter(activity, R.layout.custom_single_note, noteList));
                    }
                });
                noteDialog.show();
            }
        });
        return chapterDialog;
    }

    /**
     * Notes of one chapter, chapter note first (word name "Chapter Note", offset "0"), then the
     * word notes, as MainActivity.getsinglepagenotedata reads them.
     */
    private static void loadChapterNotes(Activity activity, SharedPreferences apploginpref, NoteDataItem chapter,
                                         ArrayList<Getsetfornote> noteList) {
        // The list is cleared because the note dialog's dismiss listener calls this again with the
        // same list.
        noteList.clear();
        String userId = apploginpref.getString("user_id", "");
        SQLiteDatabase db = new DBHandler(activity).getReadableDatabase();
        Cursor c = db.rawQuery("select * from tablenotemaster where index_value_note=? and user_id_note=?"
                        + " and noteisdeleted='0' and notecontent!='' and book_id=?",
                new String[]{chapter.getIndexValue(), userId, chapter.getNote_bookId()});
        while (c.moveToNext()) {
            Getsetfornote note = new Getsetfornote();
            note.setIndexvalue(c.getString(3));
            // A chapter note has no word range, so these fields are "" rather than null. The
            // "Chapter Note" word name is what openNoteDialog uses to pick the table.
            note.setStartpos("");
            note.setEndpos("");
            note.setHashighlight("");
            note.setHasnote("");
            note.setNotedesc(c.getString(4));
            note.setAnnvartaname(c.getString(2));
            note.setWordname("Chapter Note");
            // An offset of "0" means going to a chapter note opens the chapter at its top.
            note.setWordoffset("0");
            note.setBookId(c.getString(8));
            noteList.add(note);
        }
        c.close();
        // The first cursor is closed, and the variable is then reused for the word-note query.
        c = db.rawQuery("select * from Annotationmaster where Hasnote='1' and Indexvalue=? and UseridAnnotationmaster=?"
                        + " and annotationisdeleted='0' and book_id=?",
                new String[]{chapter.getIndexValue(), userId, chapter.getNote_bookId()});
        while (c.moveToNext()) {
            Getsetfornote note = new Getsetfornote();
            note.setIndexvalue(c.getString(1));
            note.setStartpos(c.getString(2));
            note.setEndpos(c.getString(3));
            note.setHashighlight(c.getString(4));
            note.setHasnote(c.getString(5));
            note.setNotedesc(c.getString(6));
            note.setAnnvartaname(c.getString(7));
            note.setWordname(c.getString(8));
            note.setWordoffset(c.getString(9));
            note.setBookId(c.getString(13));
            noteList.add(note);
        }
        c.close();
    }

    /**
     * One note: update its text, delete it, or open the reader at it (as
     * MainActivity.opennotedescriptiondialog does).
     */
    private static Dialog openNoteDialog(final Activity activity, final SharedPreferences apploginpref,
                                         final SharedPreferences seekpref, final Dialog listDialog,
                                         final Dialog chapterDialog, final Getsetfornote note) {
        final Dialog dialog = newDialog(activity, R.layout.newnotedialoginnotelist);

        final EditText edtnote = (EditText) dialog.findViewById(R.id.edtNote);
        Button btndelete = (Button) dialog.findViewById(R.id.btnnotedelete);
        Button btncancel = (Button) dialog.findViewById(R.id.btnnotecancel);
        Button btngotochapter = (Button) dialog.findViewById(R.id.btnnotegotochapter);
        Button btnupdate = (Button) dialog.findViewById(R.id.btnnoteupdate);
        TextView txtoriginalword = (TextView) dialog.findViewById(R.id.txtnoteword);

        edtnote.setText(note.getNotedesc());
        // Places the cursor after the existing text so typing continues the note.
        edtnote.setSelection(edtnote.getText().length());
        txtoriginalword.setText(note.getWordname());

        // The word name decides which table the update and delete use.
        final boolean chapterNote = "Chapter Note".equals(note.getWordname());
        final String userId = apploginpref.getString("user_id", "");

        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
                    if (chapterNote) {
                        // Setting noteissync '0' queues the edited note for the next sync.
                        // Tombstones are not touched because of the noteisdeleted '0' guard.
                        db.execSQL("UPDATE tablenotemaster set notecontent=?, noteissync='0' where index_value_note=?"
                                        + " and user_id_note=? and noteisdeleted='0' and book_id=?",
                                new Object[]{edtnote.getText().toString(), note.getIndexvalue(), userId, note.getBookId()});
                    } else {
                        // A word note is identified by its chapter index together with its start
                        // and end positions.
                        db.execSQL("UPDATE Annotationmaster set Notedesc=?, annotationissync='0' where Indexvalue=?"
                                        + " and Startpos=? and Endpos=? and UseridAnnotationmaster=? and annotationisdeleted='0' and book_id=?",
                                new Object[]{edtnote.getText().toString(), note.getIndexvalue(), note.getStartpos(),
                                        note.getEndpos(), userId, note.getBookId()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The keyboard is hidden while edtnote's window token is still valid, that is,
                // before the dialog is dismissed.
                hideKeyboard(activity, edtnote);
                dialog.dismiss();
                // Dismissing runs the reload listener set in openChapterNotes, so the chapter list
                // shows the new text.
                syncIfOnline(activity, apploginpref, seekpref);
            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
                    if (chapterNote) {
                        deleteBySyncRule(db, "tablenotemaster", "note", "index_value_note=? and user_id_note=? and book_id=?",
                                new Object[]{note.getIndexvalue(), userId, note.getBookId()});
                    } else {
                        deleteBySyncRule(db, "Annotationmaster", "annotation", "Indexvalue=? and Startpos=? and Endpos=?"
                                        + " and UseridAnnotationmaster=? and book_id=?",
                                new Object[]{note.getIndexvalue(), note.getStartpos(), note.getEndpos(), userId, note.getBookId()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideKeyboard(activity, edtnote);
                dialog.dismiss();
                syncIfOnline(activity, apploginpref, seekpref);
            }
        });

        btngotochapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int offset = 0;
                try {
                    // The offset text is parsed as a float and truncated. Unparseable text leaves
                    // 0, which opens at the top.
                    offset = (int) Float.parseFloat(note.getWordoffset());
                } catch (Exception ignored) {
                }
                Editor edseek = seekpref.edit();
                // The 1-based chapter index is written as a 0-based position; for example, "5" is
                // stored as 4.
                edseek.putInt("insidevarta_pos", Integer.parseInt(note.getIndexvalue()) - 1);
                edseek.putString("book_id", note.getBookId());
                edseek.putInt("bookmarkscrollposition", offset);
                edseek.putBoolean("bookmarkscrollpositionflag", true);
                edseek.putBoolean("firsttimepref", true);
                // commit makes the position durable before openReader starts the reader.
                edseek.commit();
                hideKeyboard(activity, edtnote);
                dialog.dismiss();
                // All three dialog levels are closed before openReader, which may finish the host
                // activity.
                chapterDialog.dismiss();
                listDialog.dismiss();
                openReader(activity, seekpref);
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity, edtnote);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Opens the reader appmode names at the place already written to seekpref. A reader that
     * called the list is finished, since readers restart themselves to change chapter.
     */
    private static void openReader(Activity activity, SharedPreferences seekpref) {
        Intent intent;
        // Only the exact value "rich" chooses BookViewActivity; a missing or any other value opens
        // BookSimpleViewActivity.
        if (seekpref.getString("appmode", "").equals("rich")) {
            intent = new Intent(activity, BookViewActivity.class);
        } else {
            intent = new Intent(activity, BookSimpleViewActivity.class);
        }
        activity.startActivity(intent);
        // The transition applies to the startActivity call just made, so it must come right after
        // it.
        activity.overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
        // A non-reader caller such as a list screen stays on the back stack.
        if (activity instanceof BookSimpleViewActivity || activity instanceof BookViewActivity) {
            activity.finish();
        }
    }

    /**
     * A full-screen translucent dialog with the layout, closed by a touch outside or back.
     */
    private static Dialog newDialog(Activity activity, int layout) {
        // The translucent no-title theme makes the dialog fill the screen while the screen behind
        // stays visible.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layout);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind
        // it.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * "Do you want to Delete?" with Yes (runs yes) and No.
     */
    private static void confirmDelete(Activity activity, DialogInterface.OnClickListener yes) {
        // The Holo light theme wrapper gives the confirmation a fixed style whatever the host's
        // theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        builder.setMessage("Do you want to Delete?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", yes);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // No only closes the prompt, so nothing is deleted.
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The delete rule of the synced tables: a matching row the server never saw (issync '0', not
     * deleted) is removed, any other becomes a tombstone (isdeleted '1', issync '0') for the next
     * sync. flag is the flag columns' prefix: bookmark, note or annotation.
     */
    public static void deleteBySyncRule(SQLiteDatabase db, String table, String flag, String where, Object[] args) {
        // The order matters. The delete first removes matching live rows that were never synced;
        // the update then turns every row still matching into a tombstone. Reversed, the update
        // would flag the unsynced rows and the delete would find nothing. For example, row A with
        // issync '0' is removed, while row B with issync '1' becomes isdeleted '1', issync '0'.
        // table, flag and where are joined into the SQL text, and only args are bound.
        db.execSQL("DELETE FROM " + table + " where " + where + " and " + flag + "issync='0' and "
                + flag + "isdeleted='0'", args);
        // A tombstone that already matches is rewritten unchanged, so deleting twice leaves one
        // pending tombstone.
        db.execSQL("UPDATE " + table + " set " + flag + "isdeleted='1'," + flag + "issync='0' where " + where, args);
    }

    /**
     * Syncs the changes just made when a user is logged in and online.
     */
    public static void syncIfOnline(Activity activity, SharedPreferences apploginpref, SharedPreferences seekpref) {
        // Both the login flag and the network are checked, so edits made offline or logged out
        // keep issync '0' and go with a later sync. The dialog only appears if progressdialogflag
        // was set.
        if (apploginpref.getBoolean("ssdmbookapploginpref", false) && isNetworkAvailable(activity)) {
            SyncData(activity, apploginpref, seekpref, false);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service is skipped. The token comes from the view, so the view must
        // still be attached to a window for the keyboard to close.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
