/*
 * Runs the app's main screen: a grid of books shown either as "All books", the catalogue fetched
 * from a server and cached as JSON in the "prefforstore" preferences, or as "My books", the rows
 * of the local bookdetail table. On creation it binds views, clears a folder under the external
 * files directory, restores the list and the selected tab, and checks for an in-app update. With
 * no cached catalogue, getListVersion fetches the server's list version and starts getGridData
 * only when that version differs from the stored versionNumber. A settings popup opens language
 * filtering, bookmark and note dialogs that read and edit SQLite tables, and several of their
 * handlers call Common.SyncData when the user is logged in and online. The chosen book and reading
 * positions reach the next screens mostly through shared preference keys.
 */
package com.talmetia.books;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.talmetia.books.ModelClass.BookmarkDataItem;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.Getsetfornote;
import com.talmetia.books.ModelClass.GridItem;
import com.talmetia.books.ModelClass.MyBookItem;
import com.talmetia.books.ModelClass.NoteDataItem;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.CustomFilterAdapter;
import com.talmetia.books.adapters.GridItemAdapter;
import com.talmetia.books.adapters.GridMyBookItemAdapter;
import com.talmetia.books.adapters.MyBookBookmarkAdapter;
import com.talmetia.books.adapters.MyBookNoteAdapter;
import com.talmetia.books.adapters.PagenoteLazyAdapter;
import com.talmetia.books.adapters.SingleBookmarkAdapter;
import com.talmetia.books.adapters.SingleChapterNoteAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener, InstallStateUpdatedListener {

    public static final String TAG = "MainActivity";
    /**
     * Request code for the batch request made by checkPermission. It is the only code
     * onRequestPermissionsResult handles, so the result of requestPermission's request under
     * PERMISSION_REQUEST_CODE passes through with no action.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    TextView mTitle;
    Activity activity;
    GridView listView;
    Resources res;
    /**
     * Static list of catalogue books shared with other screens. setupview replaces it with a new
     * list and fills it from the cached JSON, and getGridData appends downloaded books to it. Grid
     * clicks in "allBooks" mode index it directly with the tapped position.
     */
    public static ArrayList<GridItem> griddatalist;
    final ArrayList<GridItem> text_sort = new ArrayList<GridItem>();
    private final Boolean flagAlreadyDelete = false;
    RadioButton btnMyBooks, btnAllBooks;
    EditText edtsearchtext;
    Button btnsearchinchapters, btnsearchinalls,
            btnsearchcancel;
    Dialog searchdialog;
    ImageButton imgbtnsetting, imgLogin;
    PopupMenu popupMenu;
    GridItemAdapter gridAdapter;
    CustomFilterAdapter filterLanguageAdapter;
    Typeface tf;
    /**
     * jsonListVersionReponse is written by getListVersion on its background thread and read in
     * onPostExecute on the main thread, which AsyncTask runs only after doInBackground returns.
     */
    String jsonReponse = "", jsonListVersionReponse = "";
    SharedPreferences seekpref;
    SharedPreferences apploginpref;
    SQLiteDatabase db;
    DBHandler dbHandler;
    /**
     * Per-book bookmark counts built by getBookListData for the first level of the bookmark
     * dialog.
     */
    public static ArrayList<BookmarkDataItem> BookmarkDatalist;
    /**
     * Bookmarks of one book built by getSingleChapterBookmark. The second-level bookmark dialog
     * and its delete handler both index it by list position, so the list and its adapter must stay
     * in step.
     */
    ArrayList<BookmarkDataItem> BookmarkFileName;
    String logincheckstr;
    /**
     * Last list version reported by the server. It stays "0" until getListVersion succeeds, and
     * getGridData stores whatever it holds as versionNumber, so a reload before any version fetch
     * saves "0".
     */
    String list_versionstr = "0";
    /**
     * NoteDatalist holds per-book note counts from getTableNoteData and NoteChapterDatalist holds
     * per-chapter counts inside one book from getSingleChapterNote; the nested note dialogs index
     * both by position.
     */
    public static ArrayList<NoteDataItem> NoteDatalist, NoteChapterDatalist;
    /**
     * Zero-based position derived from a database column, one less than the value stored in the
     * last matching row. It keeps its old value when a query matches nothing.
     */
    int newpositionvalue = 0;
    SharedPreferences myBookpref;
    EditText search;
    Dialog dialogfornoteview;
    ListView listofsinglepagenote;
    GridMyBookItemAdapter gridMyBookAdapter;
    public static ArrayList<MyBookItem> gridMybookdatalist;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    ProgressDialog pd;
    ImageButton btnReload;
    /**
     * Notes of one chapter as built by getsinglepagenotedata, the chapter note first and word
     * notes after it. opennotedescriptiondialog reads entries by the position tapped in the note
     * view.
     */
    ArrayList<Getsetfornote> notelistfromtable;
    PopupMenu popmenuBook;
    ContextThemeWrapper themedContext;
    String accesstokenvalidornot = "";
    int textlength = 0;
    /**
     * Snapshot of the shared SplashScreenActivity.sessionDepth counter, refreshed in onStart and
     * compared in onStop.
     */
    int tempSession = SplashScreenActivity.sessionDepth;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code handed to startUpdateFlowForResult for the immediate update flow.
     */
    public static final int REQUEST_CODE_IMMEDIATE_UPDATE = 145;
    AppUpdateManager mAppUpdateManager;
    private Toolbar toolbar;


    /**
     * The three permissions checkPermission asks for in a single request when any of them is not
     * yet granted.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * The order of calls matters: setViews assigns the preferences, views and database that
     * deleteInternalStorageFolder and setupview use, and deleteInternalStorageFolder writes
     * through myBookpref, which is null until setViews has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both paths are built only for the log line below; the folder that is actually cleared is
        // built again inside deleteInternalStorageFolder.
        File fileFirstPath = new File(getExternalFilesDir(null).getAbsolutePath() + "/Android/data/com.talmetia.books/");
        File fileSecondPath = new File(Common.strFilePathWithSlash);

        Log.e(TAG, "@@@@@ fileFirstPath = " + fileFirstPath + ", fileSecondPath = " + fileSecondPath);

        setViews();

        deleteInternalStorageFolder();

        setupview();
        checkApplicationUpdateVersion();
    }

    /**
     * Empties the com.talmetia.books folder under the app's external files directory on every launch,
     * then removes the folder. The flagAlreadyDelete preference is written on every pass that does
     * not throw. Any exception, for example from a null external files directory or a null
     * listing, is logged and the flag is not written.
     */
    private void deleteInternalStorageFolder() {
        Log.d(TAG, "@@@@@ deleteInternalStorageFolder called");

        try{

                // The folder sits below the external files directory, as in
                // external-files-dir/Android/data/com.talmetia.books/.
                File fileOrDirectory = new File(getExternalFilesDir(null).getAbsolutePath() + "/Android/data/com.talmetia.books/");

            Log.e(TAG, "@@@@@@ fileOrDirectory = "+fileOrDirectory.getPath());

            if(fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {

                // Each child, file or folder, goes through DeleteRecursive, which empties folders
                // before deleting them.
                File[] files = fileOrDirectory.listFiles();

                for(File fi : files)
                    DeleteRecursive(fi);

            }

            // File.delete removes a folder only when it is empty, and returns false without
            // throwing when the folder is absent, so the preference below is still written in both
            // cases.
            fileOrDirectory.delete();

            Editor editor = myBookpref.edit();
            editor.putBoolean("flagAlreadyDelete", true);
            editor.apply();

        }
        catch(Exception ex){
            ex.printStackTrace();
            Log.d(TAG, "@@@@@ Error at deleteInternalStorageFolder called = "+ex.getMessage());
        }

    }

    /**
     * Binds the layout's views and opens the shared state the other methods rely on. seekpref and
     * myBookpref both open the "prefforstore" file, so keys such as preBookType, jsonPref and
     * versionNumber live in one store whichever field writes them. The db field gets the helper's
     * writable database, which the list and note queries use directly.
     */
    private void setViews()
    {
        activity = MainActivity.this;
        res = getResources();
        // The typeface is applied to chapter and word names in the note dialogs.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        btnMyBooks = (RadioButton) findViewById(R.id.btnMyBooks);
        btnAllBooks = (RadioButton) findViewById(R.id.btnAllBooks);
        listView = (GridView) findViewById(R.id.gridView);
        imgbtnsetting = (ImageButton) findViewById(R.id.imgbtnsetting);
        imgLogin = (ImageButton) findViewById(R.id.imgLogin);
        myBookpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        search = (EditText) findViewById(R.id.search);
        btnReload= findViewById(R.id.btnReload);
        mTitle.setText(res.getString(R.string.ssdm_shree_swaminarayan_books));
        dbHandler = new DBHandler(activity);
        db = dbHandler.getWritableDatabase();

    }

    /**
     * Prepares the list state before the first onResume: runs the permission check, normalises the
     * stored user id, applies one-time resets, then either starts a catalogue fetch or rebuilds
     * the grid from cached JSON, and finally wires the search box, the popup menu and the click
     * listeners. The listeners are attached on every path, the offline one included.
     */
    private void setupview()
    {
        // Dialogs throughout the screen are built on this Holo light dialog context.
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        griddatalist = new ArrayList<GridItem>();

        // checkPermission itself requests every permission not yet granted, and requestPermission
        // may then issue a second request for storage alone or show a toast, so two permission
        // prompts can be pending at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        /* Check whether user already logged in or not, To set & get user id. */
        if (apploginpref.getBoolean("loginsuccess", false)) {
            Editor proEditor = apploginpref.edit();
            proEditor.putString("user_id", apploginpref.getString("user_id", ""));
            proEditor.commit();
        } else {
            Editor proEditor = apploginpref.edit();
            proEditor.putString("user_id", "0");
            proEditor.commit();
        }

        //reset versionNumber after coming back from the login screen
        if (seekpref.getBoolean("maintologincheck", false)) {
            Editor editor = seekpref.edit();
            editor.putString("versionNumber", "0");
            editor.putBoolean("maintologincheck", false);
            editor.commit();
        }

        /*Clear the stored book data once if android version is 11 or above*/
        Log.e(TAG, "@@@@@ SDK Version = "+  Build.VERSION.SDK_INT);
        // Runs once on Android 11 and later: the grid is emptied, bookdetail and bookmarkDetail
        // lose every row, and the cached catalogue and version are reset. Because jsonPref is now
        // empty, the fetch branch below is taken right away. The flag keeps this from repeating on
        // later launches.
        if(!seekpref.getBoolean("isClearBookMarkDetailTable", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            griddatalist.clear();
            gridAdapter = new GridItemAdapter(activity, R.layout.single_main_screen_list_item, griddatalist);
            listView.setAdapter(gridAdapter);
            deleteBookDetailTable();
            deleteBookMarkDetailTable();
            Editor editor = seekpref.edit();
            editor.putString("jsonPref", "");
            editor.putString("versionNumber", "0");
            editor.putBoolean("isClearBookMarkDetailTable", true);
            editor.commit();
        }

        Log.e(TAG, "@@@@@ jsonPref = "+ seekpref.getString("jsonPref", ""));

        /* Check if jsonPref is empty then call the service to get the book-data else parse the jsonPref and set the adapter */
        if (seekpref.getString("jsonPref", "").equals("")) {
            // check net connection available or not
            if (!Common.isNetworkAvailable(activity)) {
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet),
                        false);
                // The listener setup below still runs, so reload works once the network is back.
            } else {
                    /* First Call getListVersion Service to check whether the list_version is changed or not.*/
                new getListVersion().execute();
            }
        } else {
            // The cache has the shape {"jsonPref":[{...},...]} with the nine keys getGridData
            // writes. A JSONException stops at the first bad entry, and books parsed before it
            // stay in griddatalist.
            String jsonPref = seekpref.getString("jsonPref", "");
            JSONArray booksArray;
            try {
                JSONObject jsonObject = new JSONObject(jsonPref);
                booksArray = jsonObject.getJSONArray("jsonPref");
                for (int i = 0; i < booksArray.length(); i++) {
                    JSONObject bookJson = booksArray.getJSONObject(i);
                    GridItem objItem = new GridItem();

                    objItem.setBook_id(bookJson.getString("BookId"));
                    objItem.setBookName(bookJson.getString("BookName"));
                    objItem.setBookGujaratiName(bookJson.getString("BookGujaratiName"));
                    objItem.setBook_ThumbPath(bookJson.getString("BookThumbPath"));
                    objItem.setFolderDownloadPath(bookJson.getString("FolderDownloadPath"));
                    objItem.setHasAudio(bookJson.getString("HasAudio"));
                    objItem.setBook_url(bookJson.getString("BookMainPath"));
                    objItem.setBookDesc(bookJson.getString("BookDesc"));
                    objItem.setLanguage(bookJson.getString("Language"));
                    griddatalist.add(objItem);

                }

                // This loop only logs the parsed books.
                for (int i = 0; i < griddatalist.size(); i++) {

                    Log.d(TAG, "@@@@@ griddatalist, BookID = "+ griddatalist.get(i).getBook_id()
                            + ", BookName = "+ griddatalist.get(i).getBookName()
                            +", BookGujaratiName = "+ griddatalist.get(i).getBookGujaratiName()
                            +", FolderDownloadPath = "+ griddatalist.get(i).getFolderDownloadPath()
                            +", HasAudio = "+ griddatalist.get(i).getHasAudio()
                            +", BookMainPath = "+ griddatalist.get(i).getBookMainPath()
                            +", BookDesc = "+ griddatalist.get(i).getBookDesc()
                            +", Book_url = "+ griddatalist.get(i).getBook_url()
                            +", Book_thumb = "+ griddatalist.get(i).getBook_thumb()
                            +", Language = "+ griddatalist.get(i).getLanguage()
                            +", Book_ThumbPath = "+griddatalist.get(i).getBook_ThumbPath());


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            //set the pref to either mybook or allbook
            if (myBookpref.getString("preBookType", "").equals("myBooks")) {
                Editor editor = myBookpref.edit();
                editor.putString("preBookType", "myBooks");
                editor.apply();
                btnMyBooks.setChecked(true);
                getMyBookDetail();
                gridMyBookAdapter = new GridMyBookItemAdapter(activity, R.layout.single_main_screen_list_item, gridMybookdatalist);
                listView.setAdapter(gridMyBookAdapter);
                gridMyBookAdapter.notifyDataSetChanged();
            } else {
                Editor editor = myBookpref.edit();
                editor.putString("preBookType", "allBooks");
                editor.apply();
                btnAllBooks.setChecked(true);
                gridAdapter = new GridItemAdapter(activity, R.layout.single_main_screen_list_item, griddatalist);
                listView.setAdapter(gridAdapter);
            }
        }

        // The watcher filters only when the box holds text, so no filter call is made for an empty
        // box. Text is lower-cased with the default locale and sent to the adapter of the current
        // mode.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (search.getText().toString().length() > 0) {
                    if (myBookpref.getString("preBookType", "").equals("allBooks"))
                        gridAdapter.filter(search.getText().toString().toLowerCase(Locale.getDefault()));
                    else if (myBookpref.getString("preBookType", "").equals("myBooks"))
                        gridMyBookAdapter.filter(search.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }


        });
        // The popup must exist before imgbtnsetting can be tapped, since onClick calls
        // popupMenu.show() directly.
        popmenuadd();

        imgbtnsetting.setOnClickListener(this);
        imgLogin.setOnClickListener(this);
        btnAllBooks.setOnClickListener(this);
        btnMyBooks.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // In "allBooks" mode the tapped position indexes griddatalist and the book's details go to
        // BookDetailView through seekpref; in "myBooks" mode it indexes gridMybookdatalist and
        // opens ChapterListviewActivity with fewer details and the position also as an extra. Both
        // paths commit before starting the next screen and then finish this one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                if (myBookpref.getString("preBookType", "").equals("allBooks")) {
                    Intent intentBookDetailView = new Intent(activity, BookDetailView.class);
                    Editor edBookDetailView = seekpref.edit();
                    edBookDetailView.putBoolean("firsttimepref", false);
                    // bookpos is the grid position, so it is meaningful only against the same list
                    // order.
                    edBookDetailView.putInt("bookpos", position);
                    edBookDetailView.putString("bookname", griddatalist.get(position).getBookName());
                    edBookDetailView.putString("book_id", griddatalist.get(position).getBook_id());
                    edBookDetailView.putString("folderDownloadPath", griddatalist.get(position).getFolderDownloadPath());
                    edBookDetailView.putString("hasAudio", griddatalist.get(position).getHasAudio());
                    edBookDetailView.putString("bookPath", griddatalist.get(position).getBook_ThumbPath());
                    edBookDetailView.putString("book_desc", griddatalist.get(position).getBookDesc());
                    edBookDetailView.putString("book_language", griddatalist.get(position).getLanguage());
                    edBookDetailView.commit();
                    startActivity(intentBookDetailView);
                    finish();
                    overridePendingTransition(R.anim.fb_slide_in_from_right,
                            R.anim.fb_forward);
                } else if (myBookpref.getString("preBookType", "").equals("myBooks")) {
                    Intent intentBookDetailView = new Intent(activity, ChapterListviewActivity.class);
                    intentBookDetailView.putExtra("bookpos", position);
                    Editor edBookDetailView = seekpref.edit();
                    edBookDetailView.putBoolean("firsttimepref", false);
                    edBookDetailView.putString("bookname", gridMybookdatalist.get(position).getBook_namestr());
                    edBookDetailView.putString("book_id", gridMybookdatalist.get(position).getBook_idstr());
                    edBookDetailView.putString("hasAudio", gridMybookdatalist.get(position).getHas_audiostr());
                    edBookDetailView.putString("bookPath", gridMybookdatalist.get(position).getBook_mainpathstr());
                    edBookDetailView.commit();
                    startActivity(intentBookDetailView);
                    finish();
                    overridePendingTransition(R.anim.fb_slide_in_from_right,
                            R.anim.fb_forward);
                }
            }
        });


    }

    /**
     * Each view is compared by reference in separate ifs; only one of them can match a given
     * click.
     */
    @Override
    public void onClick(View v) {

        if (v == imgbtnsetting) {
            popupMenu.show();
        }

        if (v == imgLogin) {
            Intent loginintent = new Intent(activity, UserProfileActivity.class);

            // Committed before leaving so that setupview, on the next creation of this screen,
            // resets versionNumber to "0".
            Editor loginedit = seekpref.edit();
            loginedit.putBoolean("maintologincheck", true);
            loginedit.commit();

            startActivity(loginintent);
            overridePendingTransition(R.anim.fb_slide_in_from_right,
                    R.anim.fb_forward);
        }

        if (v == btnAllBooks) {
            Editor editor = myBookpref.edit();
            editor.putString("preBookType", "allBooks");
            editor.commit();
            // A new adapter is built over griddatalist on every tap of this tab.
            gridAdapter = new GridItemAdapter(activity, R.layout.single_main_screen_list_item, griddatalist);
            listView.setAdapter(gridAdapter);
        }
        if (v == btnMyBooks) {
            // Emptying the search first triggers the watcher with empty text, which filters
            // nothing, and the My Books list is then loaded again from bookdetail.
            search.setText("");
            Editor editor = myBookpref.edit();
            editor.putString("preBookType", "myBooks");
            editor.commit();
            getMyBookDetail();
            gridMyBookAdapter = new GridMyBookItemAdapter(activity, R.layout.single_main_screen_list_item, gridMybookdatalist);
            listView.setAdapter(gridMyBookAdapter);
        }

        // Reload acts only in "allBooks" mode. The adapter is cleared and the search reset before
        // the download; getGridData then appends the fresh books and binds a new adapter.
        if (v == btnReload) {
            if (myBookpref.getString("preBookType", "").equals("allBooks")) {
                gridAdapter.clear();
                search.setText("");
                if (!Common.isNetworkAvailable(activity)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet),
                            false);
                } else {
                    new getGridData().execute();
                }

            }
        }
    }

    /*RUNTIME PERMISSION*/

    private void requestPermission() {

        // When Android reports that a rationale should be shown, only a toast appears and nothing
        // is requested; otherwise storage is requested under PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "Storage permission allows us to access. " +
                    "Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Returns true only when all three permissions are already granted. As a side effect it
     * requests every one not granted in a single MULTIPLE_PERMISSIONS request. For example, with
     * storage granted and phone state and notifications not granted, it requests those two and
     * returns false.
     */
    private boolean checkPermission() {

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            Log.d(TAG, "@@@@@ checkPermission called = "+ p);

            int result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Only the batch request is handled. With results present, the phone-state permission is
     * checked again against the live grant state rather than grantResults, and a dialog asks for
     * it if it is still denied; both of its buttons only dismiss. With empty results, as when the
     * request was interrupted, a similar dialog appears whose "Ok" button also finishes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {

                    int result  = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                        builder.setTitle("Permission required!");
                        builder.setMessage("This app needs Phone permission to work properly."
                                + "Please go to Settings>> Apps>> Permissions>> Phone and grant Phone permission "
                        );
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        builder.setPositiveButton("Cancel",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setTitle("Permission required!");
                    builder.setMessage("This app needs Phone permission to work properly."
                            + "Please go to Settings>> Apps>> Permissions>> Phone and grant Phone permission "
                    );
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("Cancel",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }

            }

            break;

        }

    }

    /**
     * Builds the settings popup. The item ids 1 to 7 given here are the cases the click listener
     * switches on, so an id and its case must change together.
     */
    private void popmenuadd() {

        popupMenu = new PopupMenu(this, findViewById(R.id.imgbtnsetting));
        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.action_filterbook);
        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.action_bookmarklist);
        popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.action_notelist);
        popupMenu.getMenu().add(Menu.NONE, 4, Menu.NONE, R.string.action_synctext);
        popupMenu.getMenu().add(Menu.NONE, 5, Menu.NONE, R.string.action_searchtxtinall);
        popupMenu.getMenu().add(Menu.NONE, 6, Menu.NONE, R.string.action_sharetext);
        popupMenu.getMenu().add(Menu.NONE, 7, Menu.NONE, R.string.action_infotext);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        FilterBookDialog();
                        break;

                    case 2:
                        getBookmarkListData();
                        break;
                    case 3:

                        getNoteListData();

                        break;

                    case 4:

                        // Sync needs the ssdmbookapploginpref flag, not the loginsuccess flag read
                        // in setupview, plus an active connected network. progressdialogflag is
                        // committed before Common.SyncData is called with the same seekpref.
                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                            ConnectivityManager cm =
                                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                                    && cm.getActiveNetworkInfo().isConnected()) {

                                // Sync bookmarks & notes with the server
                                Editor editor = seekpref.edit();
                                editor.putBoolean("progressdialogflag", true);
                                editor.commit();
                                Common.SyncData(activity, apploginpref, seekpref, false);
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
                            }
                        } else {

                            // Without the login flag the user is offered a fresh login instead of
                            // a sync.
                            androidx.appcompat.app.AlertDialog.Builder syncdatadiloagg = new androidx.appcompat.app.AlertDialog.Builder(
                                    themedContext);

                            syncdatadiloagg.setMessage("Please login again!!");
                            syncdatadiloagg.setCancelable(false);

                            syncdatadiloagg.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Clearing apploginpref removes every login key;
                                            // user_id is then written as "0" so any read before
                                            // LoginActivity appears sees the guest id.
                                            Editor clearPref = apploginpref.edit();
                                            clearPref.clear();
                                            clearPref.commit();
                                            finish();

                                            accesstokenvalidornot = "";
                                            Editor proEditor = apploginpref.edit();
                                            proEditor.putString("user_id", "0");
                                            proEditor.commit();

                                            Intent i = new Intent(activity, LoginActivity.class);
                                            startActivity(i);
                                            finish();

                                        }
                                    });
                            syncdatadiloagg.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    });
                            syncdatadiloagg.create().show();
                        }

                        break;


                    case 5:
                        Intent SearchInAllintent = new Intent(activity, SearchInAllBookactivity11.class);

                        // toggleHistroycheck is reset before the search screen opens.
                        Editor SearchInAllprefeditor = seekpref.edit();
                        SearchInAllprefeditor.putBoolean("toggleHistroycheck", false);
                        SearchInAllprefeditor.commit();

                        startActivity(SearchInAllintent);

                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);

                        break;

                    case 6:

                        // Sharing is offered only with an active connected network; the shared
                        // text is fixed.
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                                && cm.getActiveNetworkInfo().isConnected()) {

                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sacred Reader - download Android Application via  http://reader.example/app");
                            startActivity(Intent.createChooser(shareIntent, "Share Using..."));

                        } else {
                            Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case 7:

                        startActivity(new Intent(activity, InfoActivity.class));
                        break;
                }
                // Returning false reports the item as not consumed; each case has already acted by
                // then.
                return false;
            }
        });

    }

    /**
     * Shows six language labels. The tapped label string is passed unchanged to filterLanguage of
     * the adapter for the current mode, and that adapter decides what each label, such as "All",
     * matches. The list position indexes itemsList, so labels and their order are coupled.
     */
    private void FilterBookDialog() {

        final ArrayList<String> itemsList = new ArrayList<String>();

        itemsList.add("All");
        itemsList.add("Gujarati");
        itemsList.add("English");
        itemsList.add("Gujarati - English");
        itemsList.add("Hindi");
        itemsList.add("Hindi - English");

        final Dialog alertDialog = new Dialog(themedContext);
        View convertView = getLayoutInflater().inflate(R.layout.list,
                null);
        alertDialog.setContentView(convertView);
        alertDialog.setTitle("Filter Books by Language");
        ListView lv = (ListView) convertView.findViewById(R.id.listView1);
        filterLanguageAdapter = new CustomFilterAdapter(activity,
                R.layout.single_language_item, itemsList);
        lv.setAdapter(filterLanguageAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {

                if (myBookpref.getString("preBookType", "").equals("allBooks"))
                    gridAdapter.filterLanguage(itemsList.get(position));
                else if (myBookpref.getString("preBookType", "").equals("myBooks"))
                    gridMyBookAdapter.filterLanguage(itemsList.get(position));
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Two-level bookmark browser. The first dialog lists per-book counts; tapping a book loads its
     * bookmarks into BookmarkFileName and opens a second dialog, where a tap opens the reader at
     * the bookmark and a long press deletes it. FLAG_NOT_TOUCH_MODAL lets touches outside each
     * dialog reach the windows behind it.
     */
    private void getBookmarkListData() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog_tab_mainlist);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RecyclerView lvBookmarkList = (RecyclerView) dialog.findViewById(R.id.lvBookList);

        // Must run before the adapter below is built, because it replaces the static
        // BookmarkDatalist the adapter receives.
        getBookListData();  //add list from database

        //set adapter
        MyBookBookmarkAdapter adptBook = new MyBookBookmarkAdapter(activity, R.layout.my_custom_list_layout, BookmarkDatalist);
        lvBookmarkList.setLayoutManager(new LinearLayoutManager(activity));
        lvBookmarkList.setItemAnimator(new DefaultItemAnimator());
        lvBookmarkList.setAdapter(adptBook);

        //item click
        lvBookmarkList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvBookmarkList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int mainitem) {

                // Fills BookmarkFileName for the tapped book before the chapter adapter is given
                // that list.
                getSingleChapterBookmark(BookmarkDatalist.get(mainitem).getStrBook_IdBookmark());


                final Dialog chapterDialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
                chapterDialog.setContentView(R.layout.custom_dialog_tab);
                chapterDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                chapterDialog.setCanceledOnTouchOutside(true);
                chapterDialog.setCancelable(true);

                RecyclerView lvChapterBookmark = (RecyclerView) chapterDialog.findViewById(R.id.lvBookList);

                //set adapter
                SingleBookmarkAdapter adptSingleBook = new SingleBookmarkAdapter(activity, R.layout.my_custom_list_layout, BookmarkFileName);
                lvChapterBookmark.setLayoutManager(new LinearLayoutManager(activity));
                lvChapterBookmark.setItemAnimator(new DefaultItemAnimator());
                lvChapterBookmark.setAdapter(adptSingleBook);

                lvChapterBookmark.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvChapterBookmark, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The scroll position is stored as text. The literal "null" becomes 0;
                        // anything else is parsed as a float and truncated, so "1234.7" becomes
                        // 1234. Text that is neither throws NumberFormatException.
                        int tempScrollPosition = (int) (BookmarkFileName.get(position).getScrollPosiStr().equals("null") ? 0 : (Float.parseFloat(BookmarkFileName.get(position).getScrollPosiStr())));

                        Intent i = new Intent(activity, BookViewActivity.class);

                        Editor edseek = seekpref.edit();
                        // vartapos is stored one-based while insidevarta_pos is zero-based: a
                        // bookmark at vartapos 5 is written as 4.
                        edseek.putInt("insidevarta_pos",
                                BookmarkFileName.get(position)
                                        .getVartapos() - 1);
                        edseek.putString("book_id",
                                BookmarkFileName.get(position)
                                        .getBook_idBookmark());
                        edseek.putInt("bookmarkscrollposition", tempScrollPosition);
                        edseek.putBoolean("bookmarkscrollpositionflag", true);
                        edseek.putBoolean("maipagescrollpositionflag", true);
                        edseek.putBoolean("firsttimepref", true);
                        edseek.commit();
                        // The outer list dialog is dismissed before the reader starts; the chapter
                        // dialog is not dismissed here, and this screen is not finished.
                        dialog.dismiss();
                        startActivity(i);
                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);

                    }

                    @Override
                    public void onItemLongClick(View view, int posistion) {
                        AlertDialog.Builder syncdatadiloag = new AlertDialog.Builder(
                                themedContext);

                        syncdatadiloag.setMessage("Do you want to Delete?");
                        syncdatadiloag.setCancelable(false);
                        // db is fetched again from the helper before the lookup, and the same
                        // handle serves the writes that follow.
                        syncdatadiloag.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                try {

                                    db = dbHandler.getReadableDatabase();

                                    String isSyncedState = "";

                                    // The query already keeps only rows not deleted and not
                                    // synced, so isSyncedState ends as column 6 of the last such
                                    // row, or stays empty when none match. Only "0" leads to a
                                    // hard DELETE; empty or any other value leads to an UPDATE
                                    // that marks the row deleted and pending sync. The two
                                    // statements bind user, position and book in different orders,
                                    // each matching its own placeholders.
                                    String getSyncedState = "select * from bookmarkDetail where bookmarkisdeleted='0' and bookmarkissync='0' and Useridbookmark=? and vartapos=? and book_id=?";

                                    Cursor cursSync = db.rawQuery(getSyncedState, new String[]{apploginpref.getString("user_id", ""),
                                            String.valueOf(BookmarkFileName.get(posistion).getVartapos()), BookmarkFileName.get(posistion).getBook_idBookmark()});

                                    while (cursSync.moveToNext()) {
                                        isSyncedState =cursSync.getString(6);

                                    }
                                    cursSync.close();

                                    if (isSyncedState.equals("0")) {

                                        String deletestring = "DELETE FROM bookmarkDetail where Useridbookmark=? and vartapos=? and book_id=?";
                                        db.execSQL(deletestring, new Object[]{apploginpref.getString("user_id", ""),
                                                String.valueOf(BookmarkFileName.get(posistion).getVartapos()), BookmarkFileName.get(posistion).getBook_idBookmark()});

                                    } else {
                                        String deletestring = "UPDATE bookmarkDetail set bookmarkisdeleted='1',bookmarkissync='0' where vartapos=? and Useridbookmark=? and book_id=?";

                                        db.execSQL(deletestring, new Object[]{String.valueOf(BookmarkFileName.get(posistion).getVartapos()),
                                                apploginpref.getString("user_id", ""), BookmarkFileName.get(posistion).getBook_idBookmark()});

                                    }

                                    // Removing by the long-pressed position keeps BookmarkFileName
                                    // aligned with the adapter, which is then told to redraw. The
                                    // removed item's name is read and discarded.
                                    BookmarkFileName.remove(posistion).getBooknameStr();

                                    adptSingleBook.notifyDataSetChanged();

                                    // After a deletion the change is pushed at once only when
                                    // logged in and connected; otherwise the row's pending state
                                    // waits for a later sync.
                                    if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                                        // call api
                                        ConnectivityManager cm =
                                                (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);

                                        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                                                && cm.getActiveNetworkInfo().isConnected()) {

                                            // Sync bookmarks & notes with the server
                                            Common.SyncData(activity, apploginpref, seekpref, false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        syncdatadiloag.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });
                        syncdatadiloag.create().show();
                    }
                }));
                chapterDialog.show();
            }

            @Override
            public void onItemLongClick(View view, int posistion) {
            }
        }));
        dialog.show();
    }

    /**
     * Three-level note browser: per-book counts from getTableNoteData, per-chapter counts from
     * getSingleChapterNote, then the notes of one chapter from getsinglepagenotedata, each note
     * opening opennotedescriptiondialog. The inner dialogs' dismiss listeners rebuild the list
     * beneath them so counts reflect edits and deletions. Long pressing a chapter deletes every
     * note of that chapter in both note tables.
     */
    private void getNoteListData() {

        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog_tab_mainlist);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final RecyclerView lvBookNoteList = (RecyclerView) dialog.findViewById(R.id.lvBookList);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Note List");

        getTableNoteData();

        //set adapter
        MyBookNoteAdapter adptBookNote = new MyBookNoteAdapter(activity, R.layout.my_custom_list_layout, NoteDatalist);
        lvBookNoteList.setLayoutManager(new LinearLayoutManager(activity));
        lvBookNoteList.setItemAnimator(new DefaultItemAnimator());
        lvBookNoteList.setAdapter(adptBookNote);

        //item click
        lvBookNoteList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvBookNoteList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int mainPos) {

                getSingleChapterNote(NoteDatalist.get(mainPos).getNote_bookId());

                // This dialog shadows the outer one of the same name; the chapter list lives in
                // it.
                final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.custom_dialog_tab);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                final RecyclerView lvSinleChapterList = (RecyclerView) dialog.findViewById(R.id.lvBookList);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Note List");

                //set adapter
                SingleChapterNoteAdapter adptSingleChapterNote = new SingleChapterNoteAdapter(activity, R.layout.my_custom_list_layout, NoteChapterDatalist);
                lvSinleChapterList.setLayoutManager(new LinearLayoutManager(activity));
                lvSinleChapterList.setItemAnimator(new DefaultItemAnimator());
                lvSinleChapterList.setAdapter(adptSingleChapterNote);

                // When the chapter dialog closes, the book counts are queried again and the book
                // list gets a new adapter.
                dialog.setOnDismissListener(new OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        getTableNoteData();

                        MyBookNoteAdapter adptNote = new MyBookNoteAdapter(activity, R.layout.my_custom_list_layout, NoteDatalist);
                        lvBookNoteList.setLayoutManager(new LinearLayoutManager(activity));
                        lvBookNoteList.setItemAnimator(new DefaultItemAnimator());
                        lvBookNoteList.setAdapter(adptNote);
                    }

                });

                lvSinleChapterList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSinleChapterList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Loads notelistfromtable for the tapped chapter before the page note
                        // adapter below is given it.
                        getsinglepagenotedata(NoteChapterDatalist.get(position).getIndexValue(), NoteChapterDatalist.get(position).getNote_bookId());

                        dialogfornoteview = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                        dialogfornoteview.setContentView(R.layout.note_of_single);
                        dialogfornoteview.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        dialogfornoteview.setCanceledOnTouchOutside(true);
                        dialogfornoteview.setCancelable(true);
                        listofsinglepagenote = (ListView) dialogfornoteview.findViewById(R.id.lvnotes);

                        TextView txtvartaname = (TextView) dialogfornoteview.findViewById(R.id.txtvartaname);
                        txtvartaname.setTypeface(tf);
                        txtvartaname.setText(NoteChapterDatalist.get(position).getNote_bookname());

                        PagenoteLazyAdapter pagenotelistadapter = new PagenoteLazyAdapter(activity, R.layout.custom_single_note, notelistfromtable);
                        listofsinglepagenote.setAdapter(pagenotelistadapter);

                        // newpositionvalue becomes column 9 of the last masterTable row for the
                        // chapter, parsed as an int, minus one: a stored "12" gives 11. A
                        // non-numeric value throws, and no matching row leaves the previous value.
                        String slctQueryForPosition = "select * from masterTable where chap_html_no=? and book_id=?";
                        Cursor cursorForPosition = db.rawQuery(slctQueryForPosition, new String[]{NoteChapterDatalist.get(position).getIndexValue(), NoteChapterDatalist.get(position).getNote_bookId()});
                        startManagingCursor(cursorForPosition);
                        while (cursorForPosition.moveToNext()) {

                            newpositionvalue = Integer.parseInt(cursorForPosition.getString(9)) - 1;
                        }

                        listofsinglepagenote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int innerposition, long id) {
                                // The field is read when the note is tapped, so it carries the
                                // value set when this chapter's note view opened.
                                opennotedescriptiondialog(innerposition, position, newpositionvalue, txtvartaname);
                            }
                        });

                        // Closing the note view queries the book counts again and rebinds the
                        // chapter list to NoteChapterDatalist with a new adapter.
                        dialogfornoteview.setOnDismissListener(new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                getTableNoteData();

                                SingleChapterNoteAdapter adptSingleChapterNote = new SingleChapterNoteAdapter(activity, R.layout.my_custom_list_layout, NoteChapterDatalist);
                                lvSinleChapterList.setLayoutManager(new LinearLayoutManager(activity));
                                lvSinleChapterList.setItemAnimator(new DefaultItemAnimator());
                                lvSinleChapterList.setAdapter(adptSingleChapterNote);
                            }

                        });
                        dialogfornoteview.show();

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // Long press deletes all notes of the chapter: word notes in
                        // Annotationmaster first, then the chapter note in tablenotemaster, each
                        // branch chosen by the sync state read just before it.
                        AlertDialog.Builder syncdatadiloag = new AlertDialog.Builder(themedContext);

                        syncdatadiloag.setMessage("Do you want to Delete?");
                        syncdatadiloag.setCancelable(false);
                        syncdatadiloag.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {

                                    db = dbHandler.getReadableDatabase();

                                    String isSyncedState = "";

                                    // The user id is parsed to an int and written into the SQL; a
                                    // non-numeric user_id throws before the query runs, the outer
                                    // catch logs it, and nothing is deleted or removed from the
                                    // list.
                                    String getSyncedState = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)='" +
                                            Integer.parseInt(apploginpref.getString("user_id", "")) + "' and Indexvalue=? and book_id=?";

                                    Cursor cursSync = db.rawQuery(getSyncedState, new String[]{NoteChapterDatalist.get(position).getIndexValue(), NoteChapterDatalist.get(position).getNote_bookId()});

                                    while (cursSync.moveToNext()) {
                                        // As with bookmarks, isSyncedState ends as column 11 of
                                        // the last unsynced, undeleted row, or stays empty.
                                        isSyncedState = cursSync.getString(11);
                                    }
                                    cursSync.close();

                                    // Word notes still unsynced ("0") are deleted outright and
                                    // synced ones of the chapter kept as tombstones. Otherwise,
                                    // including when no row matched, they are kept but marked
                                    // deleted and pending sync. Only rows with Hasnote='1' are
                                    // touched; other rows for the chapter are left as they are.
                                    if (!(isSyncedState.equals("0"))) {
                                        try {
                                            String deletestring = "UPDATE Annotationmaster set annotationisdeleted='1',annotationissync='0' where Hasnote='1' and Indexvalue=? and UseridAnnotationmaster=? and book_id=?";
                                            db.execSQL(deletestring, new Object[]{NoteChapterDatalist.get(position).getIndexValue(),
                                                    apploginpref.getString("user_id", ""), NoteChapterDatalist.get(position).getNote_bookId()});
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            Common.deleteBySyncRule(db, "Annotationmaster", "annotation",
                                                    "Hasnote='1' and Indexvalue=? and UseridAnnotationmaster=? and book_id=?", new Object[]{NoteChapterDatalist.get(position).getIndexValue(),
                                                    apploginpref.getString("user_id", ""), NoteChapterDatalist.get(position).getNote_bookId()});

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // Reset so the tablenotemaster check starts from empty rather
                                    // than from the annotation result.
                                    isSyncedState = "";

                                    // Same rule for the chapter note: a "0" in column 6 of the
                                    // last unsynced, undeleted row deletes it outright; anything
                                    // else, no match included, marks it deleted and pending sync.
                                    Cursor cursSync2 = db.rawQuery("select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=? and index_value_note=? and book_id=?",
                                            new String[]{apploginpref.getString("user_id", ""), NoteChapterDatalist.get(position).getIndexValue(), NoteChapterDatalist.get(position).getNote_bookId()});

                                    while (cursSync2.moveToNext()) {
                                        isSyncedState = cursSync2.getString(6);
                                    }
                                    cursSync2.close();

                                    if (isSyncedState.equals("0")) {

                                        String deletestring = "DELETE FROM tablenotemaster where user_id_note=? and index_value_note=? and book_id=?";
                                        db.execSQL(deletestring, new Object[]{apploginpref.getString("user_id", ""),
                                                NoteChapterDatalist.get(position).getIndexValue(), NoteChapterDatalist.get(position).getNote_bookId()});

                                    } else {
                                        try {
                                            String deletestring = "UPDATE tablenotemaster set noteisdeleted='1',noteissync=0  where index_value_note=? and user_id_note=? and book_id=?";
                                            db.execSQL(deletestring, new Object[]{NoteChapterDatalist.get(position).getIndexValue(),
                                                    apploginpref.getString("user_id", ""), NoteChapterDatalist.get(position).getNote_bookId()});

                                        } catch (Exception e) {
                                        }
                                    }

                                    // The chapter is removed from the in-memory list by position
                                    // and the adapter redrawn, whichever branches ran.
                                    NoteChapterDatalist.remove(position);

                                    adptSingleChapterNote.notifyDataSetChanged();

                                    if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                                        ConnectivityManager cm =
                                                (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);

                                        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                                                && cm.getActiveNetworkInfo().isConnected()) {
                                        }
                                    }

                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        syncdatadiloag.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                        syncdatadiloag.create().show();
                    }
                }));
                dialog.show();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        dialog.show();
    }


    /**
     * Opens one note from notelistfromtable for viewing, editing, deleting or jumping to its place
     * in the book. innerposition indexes notelistfromtable and mainposition indexes
     * NoteChapterDatalist, which is used to reload the chapter's notes afterwards. The handlers
     * read and write the activity's newpositionvalue field through MainActivity.this.
     */
    private void opennotedescriptiondialog(final int innerposition, final int mainposition, final int newpositionvalue, final TextView txtvartaname) {

        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.newnotedialoginnotelist);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText edtnote = (EditText) dialog.findViewById(R.id.edtNote);

        final Button btndelete = (Button) dialog.findViewById(R.id.btnnotedelete);
        final Button btncancel = (Button) dialog.findViewById(R.id.btnnotecancel);

        final Button btngotochapter = (Button) dialog.findViewById(R.id.btnnotegotochapter);

        Button btnupdate = (Button) dialog.findViewById(R.id.btnnoteupdate);
        final TextView txtoriginalword = (TextView) dialog.findViewById(R.id.txtnoteword);

        // The note text is preloaded and the cursor placed at its end for editing.
        edtnote.setText(notelistfromtable.get(innerposition).getNotedesc());

        txtoriginalword.setTypeface(tf);
        txtoriginalword.setText(notelistfromtable.get(innerposition).getWordname());

        edtnote.setSelection(edtnote.getText().length());

        btndelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entries labelled "Chapter Note" by getsinglepagenotedata are stored in
                // tablenotemaster keyed by user, chapter and book; every other entry is a word
                // note in Annotationmaster, keyed by its start and end positions as well.
                if (notelistfromtable.get(innerposition).getWordname().equals("Chapter Note")) {

                    String syncState = "";

                    try {
                        String slctQuerychapterdelete = "select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=? and index_value_note=? and book_id=?";

                        Log.i("chapte delete", slctQuerychapterdelete);

                        Cursor cursorForDelete = db.rawQuery(slctQuerychapterdelete, new String[]{apploginpref.getString("user_id", ""),
                                notelistfromtable.get(innerposition).getIndexvalue(), notelistfromtable.get(innerposition).getBookId()});
                        startManagingCursor(cursorForDelete);
                        // syncState ends as column 6 of the last unsynced, undeleted chapter note,
                        // or stays empty.
                        while (cursorForDelete.moveToNext()) {
                            syncState = cursorForDelete.getString(6);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same rule as the long-press deletion: "0" removes the row, anything else,
                    // empty included, marks it deleted and pending sync.
                    if (syncState.equals("0")) {
                        final String deletequery = "DELETE FROM tablenotemaster where user_id_note=? and index_value_note=? and book_id=?";
                        db.execSQL(deletequery, new Object[]{apploginpref.getString("user_id", ""),
                                notelistfromtable.get(innerposition).getIndexvalue(), notelistfromtable.get(innerposition).getBookId()});
                    } else {
                        try {
                            String deletequery = "UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where index_value_note=? and user_id_note=? and book_id=?";
                            db.execSQL(deletequery, new Object[]{notelistfromtable.get(innerposition).getIndexvalue(),
                                    apploginpref.getString("user_id", ""), notelistfromtable.get(innerposition).getBookId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String syncState = "";

                    try {

                        // User id, start and end positions are parsed to ints and matched against
                        // cast columns, while the index value and book_id are bound. A non-numeric
                        // value throws, is caught below, and leaves syncState empty.
                        String slctQueryForDelete = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)='" + Integer.parseInt(apploginpref.getString("user_id", "")) + "' and cast(Startpos as int)='" + Integer.parseInt(notelistfromtable.get(innerposition).getStartpos()) + "' and cast(Endpos as int)='" + Integer.parseInt(notelistfromtable.get(innerposition).getEndpos()) + "' and Indexvalue=? and book_id=?";

                        Cursor cursorForDelete = db.rawQuery(slctQueryForDelete, new String[]{notelistfromtable.get(innerposition).getIndexvalue(),
                                notelistfromtable.get(innerposition).getBookId()});
                        startManagingCursor(cursorForDelete);
                        while (cursorForDelete.moveToNext()) {
                            // syncState ends as column 11 of the last matching row, or stays empty
                            // when the lookup matched nothing or threw.
                            syncState = cursorForDelete.getString(11);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "0" means the note was never synced, so the row is removed. Any other state
                    // marks it deleted and pending sync. Both match the entry's own index value.
                    if (syncState.equals("0")) {
                        try {
                            final String deletequery = "DELETE FROM  Annotationmaster where Indexvalue=?"
                                    + " and Startpos=? and Endpos=? and UseridAnnotationmaster=? and book_id=?";

                            db.execSQL(deletequery, new Object[]{notelistfromtable.get(innerposition).getIndexvalue(), notelistfromtable.get(innerposition).getStartpos(),
                                    notelistfromtable.get(innerposition).getEndpos(), apploginpref.getString("user_id", ""),
                                    notelistfromtable.get(innerposition).getBookId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {

                            final String deletequery = "UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where Indexvalue=?"
                                    + " and Startpos=? and Endpos=? and UseridAnnotationmaster=? and book_id=?";

                            db.execSQL(deletequery, new Object[]{notelistfromtable.get(innerposition).getIndexvalue(), notelistfromtable.get(innerposition).getStartpos(),
                                    notelistfromtable.get(innerposition).getEndpos(), apploginpref.getString("user_id", ""),
                                    notelistfromtable.get(innerposition).getBookId()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The keyboard may be open from the note field, so it is hidden before the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);

                dialog.dismiss();

                // The chapter's notes are read again and a new adapter set on the note view's
                // list, so the deleted note no longer shows; listofsinglepagenote is the list of
                // the note view opened from the chapter dialog.
                getsinglepagenotedata(NoteChapterDatalist.get(mainposition).getIndexValue(), NoteChapterDatalist.get(mainposition).getNote_bookId());
                PagenoteLazyAdapter pagenotelistadapter = new PagenoteLazyAdapter(activity, R.layout.custom_single_note, notelistfromtable);
                listofsinglepagenote.setAdapter(pagenotelistadapter);


                // newpositionvalue is recomputed from column 0 of the last Annotationmaster row of
                // the chapter, minus one; with no rows it keeps its value.
                String slctQueryForPosition = "select * from Annotationmaster where Indexvalue=? and book_id=?";
                Cursor cursorForPosition = db.rawQuery(slctQueryForPosition, new String[]{NoteChapterDatalist.get(mainposition).getIndexValue(), NoteChapterDatalist.get(mainposition).getNote_bookId()});
                startManagingCursor(cursorForPosition);
                while (cursorForPosition.moveToNext()) {

                    MainActivity.this.newpositionvalue = Integer.parseInt(cursorForPosition.getString(0)) - 1;
                }

                if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                    // call api
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                            && cm.getActiveNetworkInfo().isConnected()) {

                        // Sync bookmarks & notes with the server
                        Common.SyncData(activity, apploginpref, seekpref, false);
                    }
                }
            }

        });

        btnupdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both updates set the sync flag to 0 so the edit goes out with the next sync, and
                // both touch only rows not marked deleted.
                if (notelistfromtable.get(innerposition).getWordname().equals("Chapter Note")) {
                    try {
                        // note text is bound as a parameter so quotes in it are kept
                        String updatequery = "UPDATE tablenotemaster set notecontent=? ,noteissync=0 where index_value_note=? and user_id_note=? and noteisdeleted='0' and book_id=?";

                        db.execSQL(updatequery, new Object[]{edtnote.getText().toString(), notelistfromtable.get(innerposition).getIndexvalue(),
                                apploginpref.getString("user_id", ""), notelistfromtable.get(innerposition).getBookId()});

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);

                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                            // call api
                            ConnectivityManager cm =
                                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                                    && cm.getActiveNetworkInfo().isConnected()) {

                                Common.SyncData(activity, apploginpref, seekpref, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // note text is bound as a parameter so quotes in it are kept
                        String updatequery = "UPDATE Annotationmaster set Notedesc=? ,annotationissync=0"
                                + " where Indexvalue=? and Startpos=? and Endpos=? and UseridAnnotationmaster=? and annotationisdeleted='0'  and book_id=?";

                        db.execSQL(updatequery, new Object[]{edtnote.getText().toString(), notelistfromtable.get(innerposition).getIndexvalue(),
                                notelistfromtable.get(innerposition).getStartpos(), notelistfromtable.get(innerposition).getEndpos(),
                                apploginpref.getString("user_id", ""), notelistfromtable.get(innerposition).getBookId()});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After either update the chapter's notes are rebuilt from the database, the
                // position recomputed, and a sync requested when logged in and online.
                dialog.dismiss();

                getsinglepagenotedata(NoteChapterDatalist.get(mainposition).getIndexValue(), NoteChapterDatalist.get(mainposition).getNote_bookId());
                PagenoteLazyAdapter pagenotelistadapter = new PagenoteLazyAdapter(activity, R.layout.custom_single_note, notelistfromtable);
                listofsinglepagenote.setAdapter(pagenotelistadapter);

                // This time the position comes from column 0 of the last tablenotemaster row of
                // the chapter, minus one.
                String slctQueryForPosition = "select * from tablenotemaster where index_value_note=? and book_id=?";
                Cursor cursorForPosition = db.rawQuery(slctQueryForPosition, new String[]{NoteChapterDatalist.get(mainposition).getIndexValue(), NoteChapterDatalist.get(mainposition).getNote_bookId()});
                startManagingCursor(cursorForPosition);
                while (cursorForPosition.moveToNext()) {

                    MainActivity.this.newpositionvalue = Integer.parseInt(cursorForPosition.getString(0)) - 1;
                }

                if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                    // call api
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                            && cm.getActiveNetworkInfo().isConnected()) {

                        // Sync bookmarks & notes with the server
                        Common.SyncData(activity , apploginpref, seekpref, false);
                    }
                }
            }
        });

        // Opens the reader at the note. The word offset text is parsed as a float and truncated;
        // chapter notes carry "0", so they pass 0. insidevarta_pos is the index value minus one,
        // so index "3" gives 2. This screen is not finished, so it stays beneath the reader.
        btngotochapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("pos", notelistfromtable.get(innerposition).getIndexvalue());

                int wordOffset = (int) Float.parseFloat(notelistfromtable.get(innerposition).getWordoffset());

                Intent i = new Intent(activity, BookViewActivity.class);
                Editor edseek = seekpref.edit();
                edseek.putInt("insidevarta_pos", Integer.parseInt(notelistfromtable.get(innerposition).getIndexvalue()) - 1);
                edseek.putString("book_id", notelistfromtable.get(innerposition).getBookId());
                edseek.putInt("bookmarkscrollposition", wordOffset);
                edseek.putBoolean("bookmarkscrollpositionflag", true);
                edseek.putBoolean("firsttimepref", true);
                edseek.commit();
                dialog.dismiss();
                startActivity(i);
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Rebuilds notelistfromtable for one chapter of one book: chapter notes from tablenotemaster
     * come first, labelled "Chapter Note" with empty positions and offset "0", then word notes
     * from Annotationmaster with hasnote='1'. Deleted rows of either kind are skipped. The second
     * query parses user_id to an int, so a non-numeric id throws after the chapter notes are
     * already in the list.
     */
    private void getsinglepagenotedata(String chapterindex, String bookId) {

        notelistfromtable = new ArrayList<Getsetfornote>();

        String slctquery = "select * from tablenotemaster where index_value_note=? and user_id_note=?"
                + " and noteisdeleted=0 and book_id=?";

        Log.i("note1", slctquery);

        // Here user_id is bound as a string, while the annotation query below compares it as an
        // int.
        Cursor cursor = db.rawQuery(slctquery, new String[]{chapterindex, apploginpref.getString("user_id", ""), bookId});
        startManagingCursor(cursor);

        while (cursor.moveToNext()) {
            Getsetfornote chapterNote = new Getsetfornote();

            // Columns used from tablenotemaster: 2 name, 3 index value, 4 content, 8 book id.
            chapterNote.setIndexvalue(cursor.getString(3));
            chapterNote.setStartpos("");
            chapterNote.setEndpos("");
            chapterNote.setHashighlight("");
            chapterNote.setHasnote("");

            chapterNote.setNotedesc(cursor.getString(4));
            chapterNote.setAnnvartaname(cursor.getString(2));
            chapterNote.setWordname("Chapter Note");
            chapterNote.setWordoffset("0");
            chapterNote.setBookId(cursor.getString(8));

            notelistfromtable.add(chapterNote);

        }

        // The parsed user id is concatenated into the SQL while the chapter index and book id stay
        // bound.
        String annotationQuery = "select * from Annotationmaster where hasnote='1' and Indexvalue=? and cast(UseridAnnotationmaster as int)="
                + Integer.parseInt(apploginpref.getString("user_id", "")) + " and annotationisdeleted=0 and book_id=?";

        Cursor annotationCursor = db.rawQuery(annotationQuery, new String[]{chapterindex, bookId});

        Log.i("note2", annotationQuery);

        startManagingCursor(annotationCursor);

        while (annotationCursor.moveToNext()) {
            Getsetfornote wordNote = new Getsetfornote();

            // Annotationmaster columns 1 to 9 map to index, start, end, highlight flag, note flag,
            // text, chapter name, word and offset; column 13 is the book id.
            wordNote.setIndexvalue(annotationCursor.getString(1));
            wordNote.setStartpos(annotationCursor.getString(2));
            wordNote.setEndpos(annotationCursor.getString(3));
            wordNote.setHashighlight(annotationCursor.getString(4));
            wordNote.setHasnote(annotationCursor.getString(5));
            wordNote.setNotedesc(annotationCursor.getString(6));
            wordNote.setAnnvartaname(annotationCursor.getString(7));
            wordNote.setWordname(annotationCursor.getString(8));
            wordNote.setWordoffset(annotationCursor.getString(9));
            wordNote.setBookId(annotationCursor.getString(13));

            notelistfromtable.add(wordNote);

        }
    }

    /**
     * Counts the current user's notes per chapter of one book across both note tables. UNION ALL
     * keeps every row, so each note counts once, and grouping is by index value (aliased
     * filepath). Chapter notes with empty content are not counted. The user id and bookID are
     * bound twice, once for each half of the union.
     */
    private void getSingleChapterNote(String bookID) {

        NoteChapterDatalist = new ArrayList<>();

        String slctQuery = "select a.Varta ,count(a.Varta),a.book_id,a.filepath  from " +
                "(SELECT Annvartaname as Varta,book_id as book_id,IndexValue AS filepath FROM Annotationmaster WHERE Hasnote = '1' and annotationisdeleted = '0' and UseridAnnotationmaster=? and book_id=? " +
                "union all " +
                "SELECT varta_name_note as Varta,book_id as book_id,index_value_note as filepath FROM tablenotemaster WHERE notecontent!= '' and noteisdeleted ='0' and user_id_note=? and book_id=? ) " +
                "as a group by a.filepath";

        Log.i("query", slctQuery);

        Cursor c = db.rawQuery(slctQuery, new String[]{apploginpref.getString("user_id", ""), bookID, apploginpref.getString("user_id", ""), bookID});
        startManagingCursor(c);
        // Rows come back as chapter name, note count, book id and index value. Grouping is by
        // index value only, so the chapter name shown is taken from one row of the group, as
        // SQLite does for a bare column.
        while (c.moveToNext()) {

            NoteDataItem objBook = new NoteDataItem();
            objBook.setNote_bookname(c.getString(0));
            objBook.setNote_count(c.getString(1));
            objBook.setNote_bookId(c.getString(2));
            objBook.setIndexValue(c.getString(3));

            NoteChapterDatalist.add(objBook);
        }

    }

    /**
     * Loads the current user's bookmarks of one book not marked deleted into BookmarkFileName,
     * which the chapter bookmark dialog and its delete handler index by position.
     */
    private void getSingleChapterBookmark(String bookID) {

        BookmarkFileName = new ArrayList<>();

        String slctQuery = "select * from bookmarkDetail where bookmarkisdeleted='0' and Useridbookmark=? and book_id=?";

        Cursor c = db.rawQuery(slctQuery, new String[]{apploginpref.getString("user_id", ""), bookID});
        startManagingCursor(c);
        // Columns used: 8 book id, 2 name, 4 one-based position, 3 scroll position as text, which
        // may be the literal "null" handled in the click handler.
        while (c.moveToNext()) {

            BookmarkDataItem objBook = new BookmarkDataItem();
            objBook.setBook_idBookmark(c.getString(8));
            objBook.setBooknameStr(c.getString(2));
            objBook.setVartapos(c.getInt(4));
            objBook.setScrollPosiStr(c.getString(3));

            BookmarkFileName.add(objBook);
        }
    }


    /**
     * Gives note totals per book for the current user, from both note tables. Because of the join
     * with bookdetail, notes for books without a bookdetail row are not listed. The same user id
     * is bound for both halves. It takes the db field again from dbHandler, which hands back the
     * handle it already holds open.
     */
    private void getTableNoteData() {

        NoteDatalist = new ArrayList<>();

        db = dbHandler.getWritableDatabase();

        String slctQuery = "select a.book_name ,book_id,count(a.book_name) " +
                "from (SELECT book_name as book_name,bd.book_id FROM Annotationmaster am join bookdetail bd on am.book_id = bd.book_id " +
                "WHERE Hasnote = 1 and [UseridAnnotationmaster] =? " + "and annotationisdeleted = 0 " +
                "union all " +
                "SELECT book_name as book_name,bd.book_id FROM tablenotemaster am join bookdetail bd on am.book_id = bd.book_id " +
                "WHERE notecontent != '' and [user_id_note] =? " + "and noteisdeleted = 0 " +
                ") as a group by a.book_name,book_id order by book_id";

        Cursor c = db.rawQuery(slctQuery, new String[]{apploginpref.getString("user_id", ""), apploginpref.getString("user_id", "")});
        startManagingCursor(c);
        // Each row holds book name, book id and the note count of that pair; rows come in book_id
        // order.
        while (c.moveToNext()) {

            NoteDataItem book = new NoteDataItem();
            book.setNote_bookname(c.getString(0));
            book.setNote_bookId(c.getString(1));
            book.setNote_count(c.getString(2));

            NoteDatalist.add(book);
        }

    }

    /**
     * Gives bookmark counts per book for the current user, joined with bookdetail and ordered by
     * book_id. It takes the db field again from dbHandler, which hands back its open handle.
     */
    private void getBookListData() {

        BookmarkDatalist = new ArrayList<>();

        db = dbHandler.getReadableDatabase();

        String slctQuery = "select a.book_name ,book_id,count(a.book_name) " +
                "from (SELECT book_name as book_name,bd.book_id FROM bookmarkDetail am join bookdetail bd on am.book_id = bd.book_id " +
                "WHERE   [Useridbookmark] =? and bookmarkisdeleted = 0 " +
                ") as a group by a.book_name,book_id order by book_id";

        Cursor c = db.rawQuery(slctQuery, new String[]{apploginpref.getString("user_id", "")});
        startManagingCursor(c);
        // Each row holds book name, book id and the bookmark count of that pair.
        while (c.moveToNext()) {

            BookmarkDataItem objBook = new BookmarkDataItem();
            objBook.setBooknameStr(c.getString(0));
            objBook.setStrBook_IdBookmark(c.getString(1));
            objBook.setCount(c.getString(2));

            BookmarkDatalist.add(objBook);
        }

    }

    /**
     * Loads every bookdetail row in book_id order, with no user filter; this order fixes the grid
     * positions the "myBooks" click handler indexes. It uses the db field, so setViews must have
     * run first.
     */
    private void getMyBookDetail() {

        gridMybookdatalist = new ArrayList<>();

        String slctQuery = "SELECT  * FROM bookdetail ORDER BY book_id ASC";

        Cursor c = db.rawQuery(slctQuery, null);
        startManagingCursor(c);
        while (c.moveToNext()) {

            MyBookItem objBook = new MyBookItem();
            objBook.setBook_idstr(c.getString(1));
            objBook.setBook_namestr(c.getString(2));
            objBook.setBook_thumbpathstr(c.getString(4));
            objBook.setBook_mainpathstr(c.getString(5));
            objBook.setHas_audiostr(c.getString(6));
            objBook.setLang_str(c.getString(8));

            gridMybookdatalist.add(objBook);
        }
    }

    /**
     * Each onStart adds one to the shared counter and keeps the new value, so onStop can tell
     * whether the counter has moved since.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SplashScreenActivity.sessionDepth++;
        tempSession = SplashScreenActivity.sessionDepth;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // If the counter changed after this screen's onStart, the stop returns early. Example:
        // onStart leaves it at 3; if it reads 4 when onStop runs, nothing is sent; if it still
        // reads 3 and the user is logged in, BookViewActivity.sendLastPositions is called.
        if (SplashScreenActivity.sessionDepth != tempSession) {
            return;
        }
        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
            BookViewActivity.sendLastPositions();
        }
    }

    /**
     * Runs after onCreate and on every return, and rebuilds the grid for the stored mode with a
     * new adapter each time. In "allBooks" mode it may bind griddatalist while a download is still
     * running; getGridData sets its own adapter when it finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check book type any state its initial or my book / all book

        if (myBookpref.getString("preBookType", "").equals("myBooks")) {

            Editor editor = myBookpref.edit();
            editor.putString("preBookType", "myBooks");
            editor.apply();
            btnMyBooks.setChecked(true);
            getMyBookDetail();
            gridMyBookAdapter = new GridMyBookItemAdapter(activity, R.layout.single_main_screen_list_item, gridMybookdatalist);
            listView.setAdapter(gridMyBookAdapter);
            gridMyBookAdapter.notifyDataSetChanged();
        } else {

            Editor editor = myBookpref.edit();
            editor.putString("preBookType", "allBooks");
            editor.apply();
            btnAllBooks.setChecked(true);
            gridAdapter = new GridItemAdapter(activity, R.layout.single_main_screen_list_item, griddatalist);
            listView.setAdapter(gridAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The install listener registered in checkApplicationUpdateVersion is released here.
     */
    @Override
    protected void onDestroy() {
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * This empties bookdetail through the helper's handle, the same one the db field holds, and leaves it open.
     */
    public void deleteBookDetailTable() {
        Log.d(TAG, "@@@@@ deleteBookDetailTable called...");

        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.delete("bookdetail", null, null);
    }


    /**
     * This empties bookmarkDetail for all users through the helper's handle, which is left open.
     */
    public void deleteBookMarkDetailTable() {
        Log.d(TAG, "@@@@@ deleteBookMarkDetailTable called...");

        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.delete("bookmarkDetail", null, null);
    }


    /**
     * Depth-first delete: files inside a folder go first, subfolders recurse, and the folder
     * itself is deleted last, once it is empty. A failed file delete is only logged. File.list
     * returns null for an unreadable folder, which throws here and is caught in
     * deleteInternalStorageFolder. A plain file skips the loop and is deleted directly.
     */
    private void DeleteRecursive(File dir) {
        Log.d(TAG, "@@@@@ DeleteRecursive called with: dir = ["+dir+"]" );

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File temp = new File(dir, children[i]);
                if (temp.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
                    DeleteRecursive(temp);
                } else {
                    Log.d("DeleteRecursive", "Delete File" + temp.getPath());
                    if (!temp.delete()) {
                        Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        }
        dir.delete();
    }

    /**
     * Checks for an update and starts the immediate update flow only when one is available and
     * that type is allowed. This activity is registered as the install listener first, so
     * onStateUpdate sees the download finish; onDestroy unregisters it. Any exception is logged
     * and startup continues.
     */
    private void checkApplicationUpdateVersion() {
        try {
            mAppUpdateManager = AppUpdateManagerFactory.create(this);

            // Listen for install state changes and check for an available update.
            mAppUpdateManager.registerListener(this);
            com.google.android.gms.tasks.Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {

                    // Both conditions must hold; an update offered only as a flexible update is
                    // ignored here.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        // Request the update.

                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            requestUpdate(appUpdateInfo);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, "@@@@@ checkApplicationUpdateVersion called = " + ex.getMessage());
        }
    }

    @Override
    public void onStateUpdate(InstallState installState) {

        // Called through the listener registered in checkApplicationUpdateVersion; once the update
        // has downloaded, completeUpdate asks the manager to install it.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // Install the downloaded update.
            mAppUpdateManager.completeUpdate();
        }
    }

    /**
     * Starts the immediate update flow on this activity; a failure to launch it is printed and
     * otherwise ignored.
     */
    private void requestUpdate(AppUpdateInfo appUpdateInfo) {

        try {
            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQUEST_CODE_IMMEDIATE_UPDATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the full catalogue. A progress dialog blocks the screen while the request runs;
     * the response is parsed on the main thread, appended to griddatalist, cached as jsonPref with
     * the fetched list version, and shown in a new all-books adapter.
     */
    private class getGridData extends AsyncTask<String, Void, Integer> {

        /**
         * This dialog shadows the activity's pd field and belongs to this task only.
         */
        ProgressDialog pd;
        String getBooksResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(MainActivity.TAG, "@@@@@ getGridData, onPreExecute() called");

            // Built on themedContext and not cancelable, so the user waits until the response has
            // been handled.
            pd = new ProgressDialog(themedContext);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Any exception from the request is swallowed, leaving getBooksResponse as the empty
            // string set above.
            Integer result = 0;
            try {

                JSONObject postValuesget = new JSONObject();
                Common.jsonPut(postValuesget, "request", "get_books");

                // The request body is {"request":"get_books"}, sent through Common.excutePost.
                getBooksResponse = Common.excutePost(postValuesget.toString());

                Log.d(TAG, "@@@@@ getBooksResponse = [" + getBooksResponse + "]");

            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before parsing, so a bad or empty response logs
            // its JSONException and shows the internet alert.
            pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(getBooksResponse);
                // The response must hold a "books" array whose entries each carry all nine keys;
                // getString throws on an absent key.
                JSONArray booksArray = jsonObject.getJSONArray("books");

                JSONObject jsonObjPref = new JSONObject();
                JSONArray jsonArrayPref = new JSONArray();

                // Each book is both appended to griddatalist and copied with the same nine keys
                // into the cache array, so setupview can rebuild the same items offline. If an
                // entry fails, books before it are already in griddatalist but nothing is cached
                // or versioned.
                for (int i = 0; i < booksArray.length(); i++) {
                    JSONObject json_data = booksArray.getJSONObject(i);
                    GridItem objItem = new GridItem();

                    objItem.setBook_id(json_data.getString("BookId"));
                    objItem.setBookName(json_data.getString("BookName"));
                    objItem.setBookGujaratiName(json_data.getString("BookGujaratiName"));
                    objItem.setBook_ThumbPath(json_data.getString("BookThumbPath"));
                    objItem.setFolderDownloadPath(json_data.getString("FolderDownloadPath"));
                    objItem.setHasAudio(json_data.getString("HasAudio"));
                    objItem.setBook_url(json_data.getString("BookMainPath"));
                    objItem.setBookDesc(json_data.getString("BookDesc"));
                    objItem.setLanguage(json_data.getString("Language"));
                    griddatalist.add(objItem);

                    JSONObject objJson = new JSONObject();
                    objJson.put("BookId", json_data.getString("BookId"));
                    objJson.put("BookName", json_data.getString("BookName"));
                    objJson.put("BookGujaratiName", json_data.getString("BookGujaratiName"));
                    objJson.put("BookThumbPath", json_data.getString("BookThumbPath"));
                    objJson.put("FolderDownloadPath", json_data.getString("FolderDownloadPath"));
                    objJson.put("HasAudio", json_data.getString("HasAudio"));
                    objJson.put("BookMainPath", json_data.getString("BookMainPath"));
                    objJson.put("BookDesc", json_data.getString("BookDesc"));
                    objJson.put("Language", json_data.getString("Language"));

                    jsonArrayPref.put(objJson);
                }

                jsonObjPref.put("jsonPref", jsonArrayPref);

                // The list version getListVersion fetched is stored only with the list itself.
                Editor edit = seekpref.edit();
                edit.putString("jsonPref", jsonObjPref.toString());
                edit.putString("versionNumber", list_versionstr);
                edit.commit();
                // The all-books adapter is bound here whichever tab is selected.
                gridAdapter = new GridItemAdapter(activity, R.layout.single_main_screen_list_item, griddatalist);
                listView.setAdapter(gridAdapter);

            } catch (Exception e) {
                e.printStackTrace();
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet),
                        false);
            }

        }


    }

    /**
     * Asks the server for the current list version and starts getGridData when it differs from the
     * stored one. It runs only from setupview when no catalogue is cached.
     */
    private class getListVersion extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(MainActivity.TAG, "@@@@@ getListVersion onPreExecute() called");
        }

        @Override
        protected Integer doInBackground(String... params) {

            JSONObject postValuesget = new JSONObject();
            Common.jsonPut(postValuesget, "request", "get_list_version");

            // The request body is {"request":"get_list_version"}.
            jsonListVersionReponse = Common.excutePost(postValuesget.toString());

            Log.d(TAG, "@@@@@ doInBackground called with: jsonListVersionReponse = [" + jsonListVersionReponse + "] ");

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {
                JSONObject jsonObject = new JSONObject(jsonListVersionReponse);
                // Both "type" and "list_version" must be present, or a JSONException is logged and
                // nothing is fetched. When type is anything but "success", nothing is fetched
                // either, and the grid stays empty until the user reloads.
                logincheckstr = jsonObject.getString("type");
                list_versionstr = jsonObject.getString("list_version");

                Log.d(TAG, "@@@@@ logincheckstr = [" + logincheckstr + "], list_versionstr = [" + list_versionstr + "], versionNumber = [" + seekpref.getString("versionNumber", "0") + "]");

                if (logincheckstr.equals("success")) {

                    // A stored "0" differs from any real version, so the resets elsewhere force
                    // this download. getGridData stores the new version once the list is saved,
                    // so a failed download is tried again on the next launch.
                    if (!seekpref.getString("versionNumber", "0").equals(list_versionstr)) {

                        new getGridData().execute();

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

}
