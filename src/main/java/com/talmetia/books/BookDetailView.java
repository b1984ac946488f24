/*
 * Shows one book's details, picked by the "book_id" stored in the "prefforstore" preferences, and
 * lets the user download the book or open it for reading. onCreate fills the views from those
 * preferences, and when offline also from the local bookdetail rows. The download button's label
 * doubles as state: it reads "Read" when the book's folder already exists. DownloadFileFromURL
 * fetches and unpacks a zip in the background, then on the UI thread copies bundled asset files
 * into the book folder and parses its XML into the shared appDetaildatalist. onStart and onStop
 * keep a global session counter so that only the last started screen reports reading positions.
 */
package com.talmetia.books;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.books.ModelClass.AppDetailItem;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.ConnectionDetector;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.ImageLoader;
import com.talmetia.books.ModelClass.MyBookItem;
import com.talmetia.books.ModelClass.XmlPullParserHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class BookDetailView extends Activity {

    Activity activity;
    XmlPullParserHandler parser;
    ArrayList<MyBookItem> bookDetaillist;
    ArrayList<String> imgMainPath;
    SQLiteDatabase db;
    DBHandler dbHandler;
    ImageView bookImageView;
    /**
     * Static, so the parsed details of the last downloaded book stay reachable from other screens
     * after this one finishes; it is assigned only in onPostExecute, after the book's XML is
     * parsed.
     */
    public static ArrayList<AppDetailItem> appDetaildatalist;
    Typeface tf;
    TextView btnDownload;
    ImageButton  toolbartxtleft;
    boolean isInternetPresent = false;
    SharedPreferences seekpref, myBookpref,apploginpref;
    TextView txtBookName, txtLanguage, txtBookDesc, txtTitle;
    public ImageLoader imageLoader;
    ConnectionDetector cd;
    public static final String TAG = "BookDetailView";

    ContextThemeWrapper themedContext;
    Context fnContext;
    private ProgressDialog pDialog;

    /**
     * Written on the background thread from the task's second argument and read in onPostExecute
     * to find the zip and folder to tidy up; it stays empty until a download starts.
     */
    String book_id = "";
    /**
     * Snapshot of the global session counter; onStart refreshes it so that onStop can tell whether
     * a later screen has started since.
     */
    int tempSession = SplashScreenActivity.sessionDepth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail_view);
        activity = this;
        seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
        // seekpref and myBookpref are handles on the same "prefforstore" file; seekpref is the one
        // read below.
        myBookpref = activity.getSharedPreferences("prefforstore",Context.MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        imageLoader = new ImageLoader(activity);
        parser = new XmlPullParserHandler();
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
        bookImageView = (ImageView) findViewById(R.id.BookDetailView);
        txtBookName = (TextView) findViewById(R.id.txtBookName);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        txtBookDesc = (TextView) findViewById(R.id.txtBookDesc);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnDownload = (TextView) findViewById(R.id.btnDownload);


        toolbartxtleft = (ImageButton)findViewById(R.id.toolbartxtleft);

        txtBookDesc.setTypeface(tf);
        // Dialogs built from this context get the Holo light dialog theme without an action bar,
        // whatever the activity's own theme is.
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        dbHandler = new DBHandler(activity);
        // The database must be open before getMyBookDetail runs, because that method queries it.
        db = dbHandler.getReadableDatabase();
        Log.i("helolo:", "hello");
        getMyBookDetail();

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is unavailable or not connected, counts as offline.
        if (conMgr.getActiveNetworkInfo() == null
                || !conMgr.getActiveNetworkInfo().isAvailable()
                || !conMgr.getActiveNetworkInfo().isConnected()) {
            // Preference values are shown first so the screen is filled even when the table has no
            // row for this book; each row found then overwrites them, so with several rows the
            // last one wins.
            txtBookName.setText(seekpref.getString("bookname",""));
            txtTitle.setText(seekpref.getString("bookname",""));
            txtLanguage.setText("Language : "+seekpref.getString("book_language",""));
            txtBookDesc.setText(seekpref.getString("book_desc",""));
            for (int i = 0; i < bookDetaillist.size(); i++) {
                txtBookName.setText(bookDetaillist.get(i).getBook_namestr());
                txtTitle.setText(bookDetaillist.get(i).getBook_namestr());
                txtLanguage.setText(bookDetaillist.get(i).getLang_str());
                txtBookDesc.setText(bookDetaillist.get(i).getBook_edscstr());
                // The cover is read from the book's unpacked folder: Common.strFilePathWithSlash,
                // then the book id, a slash and the row's main path column.
                Bitmap bitmap = BitmapFactory.decodeFile(Common.strFilePathWithSlash + seekpref.getString("book_id","") + "/" + bookDetaillist.get(i).getBook_mainpathstr());
                bookImageView.setImageBitmap(bitmap);

            }
        }else{
            txtBookName.setText(seekpref.getString("bookname",""));
            txtTitle.setText(seekpref.getString("bookname",""));
            txtLanguage.setText("Language : "+seekpref.getString("book_language",""));
            txtBookDesc.setText(seekpref.getString("book_desc",""));
            // bookPath may name a local file; if no such file exists, the same string is handed to
            // ImageLoader to fetch and show.
            if (new File(seekpref.getString("bookPath","")).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(seekpref.getString("bookPath",""));
                bookImageView.setImageBitmap(bitmap);
            } else {
                imageLoader.DisplayImage(seekpref.getString("bookPath",""), bookImageView);
            }

        }

        // The folder named after the book id is what a successful download leaves behind, so its
        // existence alone decides the button label.
        String filePath = Common.strFilePathWithSlash + seekpref.getString("book_id","");
        File file = new File(filePath);
        Log.e(TAG, "@@@@@ filePath = " + file.getPath());

        if (file.exists()) {
            btnDownload.setText("Read");
        } else {
            btnDownload.setText("Download");
        }


        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is kept in isInternetPresent; the download path makes its own network
                // check in sendRequestForDownloadFileFromURL.
                cd = new ConnectionDetector(getBaseContext());
                isInternetPresent = cd.isConnectingToInternet();

                // The label is compared as text, so it must match exactly the strings set in
                // onCreate and onPostExecute.
                if (btnDownload.getText().equals("Download")) {

                    // From API 33 the download starts without a storage permission check; from API
                    // 23 to 32, write-storage permission must already be granted, or a dialog
                    // sends the user to Settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        sendRequestForDownloadFileFromURL(1);
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            sendRequestForDownloadFileFromURL(2);
                        } else {
                            AlertDialog.Builder alertdialog = new AlertDialog.Builder(themedContext);
                            alertdialog.setTitle("permission request!");
                            alertdialog.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
                            alertdialog.setCancelable(false);
                            alertdialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertdialog.create().show();
                        }
                    }

                }  else if (btnDownload.getText().equals("Read")) {
                    // Reading opens the chapter list and finishes this screen, so going back from
                    // there does not return here.
                    Intent intent = new Intent(activity, ChapterListviewActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fb_slide_in_from_right,R.anim.fb_forward );

                }
            }
        });


        toolbartxtleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted; it never asks for it.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Only request code 1 is handled. Success needs exactly one result, and that result granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Storage permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Storage permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Rebuilds both lists on every call from the bookdetail rows matching the stored book id.
     * Columns are read by position: 1 is the id, 2 the name, 5 the main image path, 7 the
     * description and 8 the language, so reordering the table's columns changes what lands where.
     */
    private void getMyBookDetail() {
        bookDetaillist = new ArrayList<MyBookItem>();
        imgMainPath = new ArrayList<String>();
        Cursor myBookdb = db.rawQuery("select * from bookdetail" + " where book_id=?", new String[]{seekpref.getString("book_id","")});
        // startManagingCursor hands the cursor's lifecycle to the activity, which is why it is not
        // closed here.
        startManagingCursor(myBookdb);

        while (myBookdb.moveToNext()) {
            MyBookItem myBookItem = new MyBookItem();
            myBookItem.setBook_idstr(myBookdb.getString(1));
            myBookItem.setBook_namestr(myBookdb.getString(2));
            myBookItem.setBook_mainpathstr(myBookdb.getString(5));
            myBookItem.setBook_edscstr(myBookdb.getString(7));
            myBookItem.setLang_str(myBookdb.getString(8));
            imgMainPath.add(myBookdb.getString(5));
            bookDetaillist.add(myBookItem);
        }
        // Logging only; both lists are already complete at this point.
        for (int i = 0; i < bookDetaillist.size(); i++) {
            Log.e(TAG, "getMyBookDetail, ID = " + bookDetaillist.get(i).getBook_idstr() + ", Name = " + bookDetaillist.get(i).getBook_namestr() + ", MainPath = " + bookDetaillist.get(i).getBook_mainpathstr() + ", edscstr = " + bookDetaillist.get(i).getBook_edscstr() + ", Lang_str = " + bookDetaillist.get(i).getLang_str());
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller must close both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * super.onBackPressed finishes this screen; "backpresspre" is then committed as false before
     * MainActivity is started explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeActivity = new Intent(activity, MainActivity.class);
        SharedPreferences.Editor seekedit = seekpref.edit();
        seekedit.putBoolean("backpresspre", false);
        seekedit.commit();
        startActivity(homeActivity);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * AsyncTask class for download file from URL
     *
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * pDialog is shared with onPostExecute, which dismisses it; it cannot be cancelled, so the
         * user waits for the whole download and unpack.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(themedContext);
            // Set progress dialog message
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            // Show progress dialog
            pDialog.show();
        }

        /**
         * Returns the book id when the zip was downloaded and unpacked, null when either failed.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            FileOutputStream fos = null;
            try {
                // f_url[0] is the zip's URL and f_url[1] is the book id, in the order
                // sendRequestForDownloadFileFromURL passes them.
                URL url = new URL(f_url[0]);
                // This connection is used only to read the length; the bytes come from a second
                // stream that openStream opens.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lengthOfFile = conection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                book_id = f_url[1];

                // mkdirs creates the download folder and any missing parents; if the folder
                // already exists it returns false without throwing.
                File folder = new File((Common.strFilePathWithoutSlash));
                folder.mkdirs();
                // The zip is named after the book id, so book 42 is written to 42.zip.
                File outPutFile = new File(folder, f_url[1] + ".zip");

                // Output stream to write file
                fos = new FileOutputStream(outPutFile);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // Progress is a whole percent computed in long arithmetic: 256000 of 1024000
                    // bytes gives 25600000 / 1024000 = 25.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    // writing data to file
                    fos.write(data, 0, count);
                }
                // flushing output
                fos.flush();

                // closing streams
                fos.close();
                input.close();

                // The target folder is created before unpacking; it is also the folder that
                // onCreate checks to label the button Read.
                File dir = new File(Common.strFilePathWithSlash+f_url[1]);
                dir.mkdirs();
                // Returning here skips the deletion after the finally block, so the zip stays for
                // onPostExecute to delete.
                if (Common.mUnpackZipFile(Common.strFilePathWithSlash+f_url[1] + ".zip", Common.strFilePathWithSlash+f_url[1]+"/" )) {
                    return f_url[1];
                }
                // A failed unpack takes its folder away again, so the book is not taken as downloaded.
                FileUtils.deleteQuietly(dir);

            } catch (Exception e) {
                // Any failure, from a malformed URL to a write error, ends here and falls through
                // to deleting the zip and returning null.
                Log.e(TAG, "@@@@@ book download failed: " + e);
            } finally {
                // A failed read or write leaves the streams open above; closing them twice is harmless.
                try {
                    if (input != null) input.close();
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
            // The partial zip of a failed download goes too.
            new File(Common.strFilePathWithSlash + f_url[1] + ".zip").delete();
            // Null tells onPostExecute that nothing usable was downloaded.
            return null;
        }

        /**
         * After completing background task updating the UI
         */
        @Override
        protected void onPostExecute(String downloadedId) {
            // downloadedId is the book id, or null when the download or the unpack failed.
            super.onPostExecute(downloadedId);
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();
            if (downloadedId == null) {
                // The button keeps "Download", so the user can try again.
                Toast.makeText(activity, "Book download failed. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // The label is set before the cleanup, so a later failure in the copy or the parse
            // still leaves the book marked Read.
            btnDownload.setText("Read");
            try {
                //  Delete the zip and the unused files
                String fileName = Common.strFilePathWithSlash+ book_id + ".zip" ;
                File ZipFile = new File(fileName);
                ZipFile.delete();
                String DeletefileNameselection = Common.strFilePathWithSlash+ book_id + "/selection1.jsf" ;
                File SelectionFile = new File(DeletefileNameselection);
                SelectionFile.delete();
                String DeletestyleName =Common.strFilePathWithSlash+ book_id + "/style.css" ;
                File StyleFile = new File(DeletestyleName);
                StyleFile.delete();

                // Initiate the assets
                AssetManager am = getAssets();
                String[] files = null;
                try {
                    // Lists the app's bundled assets under Files; each one is copied into the book
                    // folder, overwriting any file with the same name.
                    files = am.list("Files");
                } catch (IOException e) {
                    Log.e("tag", e.getMessage());
                }



                // Loop through the files and copy them to the new folder
                for(String filename : files) {
                    OutputStream out ;
                    try {
                        // A failure on one asset is logged, and the loop moves on to the next.
                        InputStream in = am.open("Files/" + filename);
                        out = new FileOutputStream(Common.strFilePathWithSlash+ book_id + "/"+filename);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();

                    } catch(Exception e) {
                        Log.e("tag", e.getMessage());}

                }



                FileInputStream fis = null;
                //The File representing filename
                File fileObject = new File(Common.strFilePathWithSlash+ book_id + "/"+ book_id + ".xml");
                fis = new FileInputStream(fileObject);
                Log.i("Download:","Download Complete");
                Log.i("Download:",Common.strFilePathWithSlash+ book_id + "/"+ book_id + ".xml");
                // The parsed list replaces the static appDetaildatalist for other screens to read.
                appDetaildatalist = parser.parse(fis,activity);
                fis.close();

            } catch (Exception e) {
                Log.e(TAG, "@@@@@ book details not parsed: " + e);
            }
        }
    }

    /**
     * The int argument appears only in the log line; both callers take the same path.
     */
    @SuppressLint("NewApi")
    private void sendRequestForDownloadFileFromURL(int iMethodIdentifier) {
        Log.d(TAG, "@@@@@ sendRequestForDownloadFileFromURL called with: iMethodIdentifier = [" + iMethodIdentifier + "]");
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            // The URL comes from "folderDownloadPath" and the id from "book_id"; an empty URL
            // makes the URL constructor throw, and the task turns that into the failure toast.
            new DownloadFileFromURL().execute(seekpref.getString("folderDownloadPath",""), seekpref.getString("book_id",""));
        } else {
            Toast.makeText(getApplicationContext(),
                    "You don't have Internet Connection.", Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database opened in onCreate is released with the screen.
        dbHandler.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start bumps the global depth and remembers the new value.
        SplashScreenActivity.sessionDepth += 1;

        tempSession = SplashScreenActivity.sessionDepth;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A screen started after this one has bumped the depth, so this stop does nothing.
        if (SplashScreenActivity.sessionDepth != tempSession) {
            return;
        }
        // Positions are sent only when the login flag in apploginpref is set.
        if(apploginpref.getBoolean("ssdmbookapploginpref", false)) {

            BookViewActivity.sendLastPositions();
        }

    }


}
