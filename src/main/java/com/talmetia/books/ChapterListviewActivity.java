/*
 * Lists the top-level chapters of the book whose id is stored under "book_id" in the
 * "prefforstore" preferences, reading them from local SQLite tables, and sends a tapped chapter to
 * a reader or to a sub-chapter list. Setup opens the database, builds the settings pop-up menu,
 * and loads the book's image path and chapter rows before it binds the chapter list. Unless a flag
 * asks to skip it, the book image shows for about two seconds and a dialog then offers to resume
 * at the last saved position. Readers started from here get their chapter, title and scroll
 * position through shared preferences, not intent extras. The pop-up menu also opens a search
 * dialog backed by a search history table.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.ChapterHistory;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.Getsetfornote;
import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.ModelClass.MyBookItem;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.ChapterListAdapter;
import com.talmetia.books.adapters.SearchPaginationAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListviewActivity extends Activity{

    DBHandler dbHandler;
    Activity activity;
    Intent i;

    Dialog dialogfornoteview;
    ListView listofsinglepagenote;

    public static final String TAG = "ChapterListviewActivity";

    RecyclerView lvChapterList;

    /**
     * Top-level chapter rows in cursor order; the click handler uses an adapter position directly
     * as an index into this list.
     */
    ArrayList<MasterTableItem> Chaptername;
    ArrayList<String> VartaNamelist;
    ArrayList<String> VartaPos;
    ArrayList<String> notetablevartanamelist;
    ArrayList<String> notetablefilepathlist;
    ArrayList<String> notetableindexvaluelist;
    ArrayList<String> notetablevartacontentlist;
    ArrayList<String> notetableuseridlist;
    ArrayList<Getsetfornote> notelistfromtable;
    ArrayList<String> stringnotedesc;
    ArrayList<String> bhagonescrollposi;
    /**
     * Chapter html numbers kept as strings, one entry per row, in step with Chaptername.
     */
    ArrayList<String> html_noList;
    ArrayList<String> annvartanamelist;
    ArrayList<String> notelistcount;
    /**
     * Filled by getMyBookDetail with the main path of each matching bookdetail row; startThread
     * reads it, so it must be filled first.
     */
    ArrayList<String> imgMainPath;
    int newpositionvalue=0;
    /**
     * Both name the same preferences file, so a value written through one is seen through the
     * other.
     */
    SharedPreferences seekpref,myBookpref;
    Dialog searchdialog;
    ImageButton imgBtnSetting,imagbtnhome;
    ChapterListAdapter chapterAdapter;
    TextView txtbookName;
    PopupMenu popupMenu;
    Typeface tf;
    ImageView imgdisplay;
    /**
     * Opened once in setupView through DBHandler and used by every query here, including the
     * search history delete and insert.
     */
    SQLiteDatabase db;
    float getsetlastpos;
    EditText edtsearchtext;
    Button btnsearchinalls,btnsearchinchapters,btnsearchcancel;
    ContextThemeWrapper themedContext;
    /**
     * Passed to each SearchPaginationAdapter; because it is a field, the same list outlives a
     * closed search dialog.
     */
    ArrayList<ChapterHistory> multiselect_list=new ArrayList<ChapterHistory>();
    SharedPreferences apploginpref;

    //Global Session Variable
    int tempSession=SplashScreenActivity.sessionDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_list);
        setupView();
    }

    /**
     * The order of calls matters: the database has to be open before getMyBookDetail and
     * getChapterData run, imgMainPath must be filled before startThread reads it, and Chaptername
     * must be loaded before the adapter is created from it.
     */
    private void setupView() {
        activity=this;

        seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        myBookpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

        // Dialog-themed context, used only for the resume dialog in getMoveDialog.
        themedContext=new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        txtbookName=(TextView)findViewById(R.id.txtbookName);
        lvChapterList=(RecyclerView) findViewById(R.id.lvChapterList);
        // Font loaded from the assets and applied to the resume dialog title.
        tf= Typeface.createFromAsset(activity.getAssets(),"SHRUTIB.TTF");
        imgdisplay=(ImageView)findViewById(R.id.imgdisplay);
        imagbtnhome=(ImageButton)findViewById(R.id.toolbartxtleft);
        imgBtnSetting=(ImageButton)findViewById(R.id.imgBtnSetting);

        imgMainPath=new ArrayList<>();

        dbHandler = new DBHandler(activity);
        db=dbHandler.getReadableDatabase();
        //Navigation Pop Up Menu
        popmenuadd();
        getMyBookDetail();
        getChapterData();

        // A true value skips the image and the resume dialog for this one creation only, because
        // the next lines reset the flag to false.
        if(!seekpref.getBoolean("backpresspre",false))
            startThread();

        SharedPreferences.Editor editor1 = seekpref.edit();
        editor1.putBoolean("backpresspre", false);
        editor1.commit();
        txtbookName.setText(seekpref.getString("bookname",""));

        chapterAdapter=new ChapterListAdapter(activity,Chaptername);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        lvChapterList.setLayoutManager(mLayoutManager);
        lvChapterList.setItemAnimator(new DefaultItemAnimator());
        lvChapterList.setAdapter(chapterAdapter);

        lvChapterList.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, lvChapterList, new RecyclerItemClickListener.OnItemClickListener() {
                    // Routing: a row whose has-html value is exactly "TRUE" opens a reader,
                    // BookViewActivity when appmode is "rich" and BookSimpleViewActivity
                    // otherwise; any other value, including a different letter case, opens
                    // SubChapterListviewActivity.
                    @Override
                    public void onItemClick(View view, int position) {

                        //TO check Has HTMl File or not
                        if(Chaptername.get(position).getMti_has_html().equals("TRUE"))
                        {   //has html file

                            //To Check Whether to Redirect on BookView or BookSimpleView Activity
                            if(seekpref.getString("appmode","").equals("rich"))
                            {
                                Intent in=new Intent(activity,BookViewActivity.class);
                                // The reader target goes into these keys: the chapter's html
                                // number, book id, title and chapter id, with bhagonescroll reset
                                // to 0, unlike the resume path in getMoveDialog, which stores a
                                // saved scroll value. Both reader branches write the same values.
                                SharedPreferences.Editor editor = seekpref.edit();
                                editor.putInt("insidevarta_pos", Chaptername.get(position).getChap_html_no());
                                editor.putBoolean("firsttimepref", false);
                                editor.putBoolean("onstoppref", false);
                                editor.putString("chapterbookid", Chaptername.get(position).getMti_book_id());
                                editor.putString("chapterTitle", Chaptername.get(position).getMti_file_disp_name());
                                editor.putString("chapterid",Chaptername.get(position).getMti_chapter_id());
                                editor.putString("book_id",Chaptername.get(position).getMti_book_id());
                                editor.putInt("bhagonescroll", 0);
                                editor.commit();

                                startActivity(in);
                                overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                            }
                            else
                            {
                                Intent in=new Intent(activity,BookSimpleViewActivity.class);
                                SharedPreferences.Editor editor = seekpref.edit();
                                editor.putInt("insidevarta_pos", Chaptername.get(position).getChap_html_no());
                                editor.putBoolean("firsttimepref", false);
                                editor.putBoolean("onstoppref", false);

                                editor.putString("chapterbookid", Chaptername.get(position).getMti_book_id());
                                editor.putString("chapterTitle", Chaptername.get(position).getMti_file_disp_name());
                                editor.putString("chapterid",Chaptername.get(position).getMti_chapter_id());
                                editor.putString("book_id",Chaptername.get(position).getMti_book_id());
                                editor.putInt("bhagonescroll", 0);
                                editor.commit();

                                startActivity(in);
                                overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                            }
                        }
                        else
                        {   //doesn't have any html files, redirect it to subchapter

                            // The sub-chapter branch writes the same keys except bhagonescroll,
                            // which keeps whatever value it had.
                            Intent in=new Intent(activity,SubChapterListviewActivity.class);
                            SharedPreferences.Editor editor = seekpref.edit();
                            editor.putInt("insidevarta_pos", Chaptername.get(position).getChap_html_no());
                            editor.putBoolean("firsttimepref", false);
                            editor.putBoolean("onstoppref", false);
                            editor.putString("chapterbookid", Chaptername.get(position).getMti_book_id());
                            editor.putString("chapterTitle", Chaptername.get(position).getMti_file_disp_name());
                            editor.putString("chapterid",Chaptername.get(position).getMti_chapter_id());
                            editor.putString("book_id",Chaptername.get(position).getMti_book_id());
                            editor.commit();

                            startActivity(in);
                            // Unlike the reader branches, this one finishes the current activity,
                            // so it is not left on the back stack behind the sub-chapter list.
                            finish();
                            overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                        }
                    }

                    // Long presses on chapters do nothing.
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        imgBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu that popmenuadd built earlier in setupView.
                popupMenu.show();
            }
        });

        imagbtnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button takes the same route as the system back key, including the
                // redirect in onBackPressed.
                onBackPressed();
            }
        });
        }

    /**
     * Shows the book's main image, waits about two seconds off the main thread, then hides the
     * image and offers the resume dialog. onPreExecute and onPostExecute run on the main thread,
     * so they can change views there.
     */
    private void startThread() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String src = null;
                // Each pass overwrites src, so only the path built from the last entry is decoded;
                // for example, book id "7" and entry "img/cover.png" give the common path prefix
                // followed by "7/img/cover.png".
                for (int i = 0; i < imgMainPath.size(); i++) {
                     src = Common.strFilePathWithSlash + seekpref.getString("book_id", "") + "/" + imgMainPath.get(i);
                }
                Bitmap bmp= BitmapFactory.decodeFile(src);
                imgdisplay.setImageBitmap(bmp);
                imgdisplay.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The sleep only sets how long the image stays visible; if it is interrupted,
                    // the task ends early and the dialog appears sooner.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                imgdisplay.setVisibility(View.GONE);
                // Runs after the image is hidden, so the resume dialog does not appear over it.
                getMoveDialog();

            }
        }.execute();
    }

    /**
     * Reads the last position for the current book, stored as a JSON string under the book id
     * itself as the key, and asks whether to jump there. If nothing is stored, the empty default
     * fails to parse, the JSONException is caught and no dialog is shown.
     */
    private void getMoveDialog() {
        String longjsonstr=seekpref.getString(seekpref.getString("book_id",""),"");
        try {
            final JSONObject obj=new JSONObject(longjsonstr);
            final Dialog movedialog=new Dialog(themedContext,android.R.style.Theme_Translucent_NoTitleBar);
            movedialog.setContentView(R.layout.dialog_move);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
            movedialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            movedialog.setCanceledOnTouchOutside(true);
            movedialog.setCancelable(true);
            Button btnMove=(Button)movedialog.findViewById(R.id.btnMove);
            Button btnStay=(Button)movedialog.findViewById(R.id.btnStay);
            TextView txtTitle=(TextView)movedialog.findViewById(R.id.txtTitle);

            txtTitle.setTypeface(tf);
            // obj.get throws JSONException if "vartaname" is missing; the catch below handles it
            // and the dialog is not shown.
            txtTitle.setText("You were on "+obj.get("vartaname")+" last time, do you want to move there?");
            btnMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Resume opens BookViewActivity whatever the appmode is.
                        Intent intent=new Intent(activity,BookViewActivity.class);
                        String ScrollPos=obj.get("scroll_percentage").toString();

                        SharedPreferences.Editor editor = seekpref.edit();
                        // The stored chapter_index is reduced by one, so 5 becomes insidevarta_pos
                        // 4; the scroll_percentage text is parsed as an int, so "37" becomes
                        // bhagonescroll 37.
                        editor.putInt("insidevarta_pos",obj.getInt("chapter_index")-1);
                        editor.putString("chapterTitle",obj.get("vartaname").toString());
                        editor.putInt("bhagonescroll", Integer.parseInt(ScrollPos));
                        editor.commit();
                        startActivity(intent);
                        movedialog.dismiss();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            btnStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movedialog.dismiss();
                }
            });
            movedialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the level 1 rows of masterTable for the current book into Chaptername and html_noList,
     * replacing both lists. The book id is bound as a query argument. With no matching rows both
     * lists end up empty and the chapter list shows nothing.
     */
    private void getChapterData() {
        Chaptername = new ArrayList<MasterTableItem>();
        html_noList = new ArrayList<>();

        String strQuery = "select * from masterTable where book_id=? and level=1";
        Cursor c = db.rawQuery(strQuery, new String[]{seekpref.getString("book_id", "")});
        // The activity manages this cursor's lifecycle, so the cursor is not closed here.
        startManagingCursor(c);

        while (c.moveToNext())
        {
            MasterTableItem matInc = new MasterTableItem();

            Log.i(TAG, "@@@@@ BookID = " + c.getString(1) + ", chapterID = " + c.getString(2) + ", fileName = " + c.getString(3) + ", dispName = " + c.getString(4) + ", level = " + c.getString(5) + ", masterID = " + c.getString(6) + ", sortNo = " + c.getString(7) + ", hasHTML = " + c.getString(8) + ", chapHTMLNO = " + c.getString(9));

            // Values are read by column position from 1 to 9, skipping column 0, so this mapping
            // depends on the column order of masterTable; column 9, the html number, is read as an
            // int.
            matInc.setMti_book_id(c.getString(1));
            matInc.setMti_chapter_id(c.getString(2));
            matInc.setMti_file_name(c.getString(3));
            matInc.setMti_file_disp_name(c.getString(4));
            matInc.setMti_level_(c.getString(5));
            matInc.setMti_master_id(c.getString(6));
            matInc.setMti_sort_no(c.getString(7));
            matInc.setMti_has_html(c.getString(8));
            matInc.setChap_html_no(c.getInt(9));

            html_noList.add(c.getString(9));
            Chaptername.add(matInc);
        }
    }

    /**
     * Runs the bookdetail query for the current book; after the loop, the only data kept is the
     * column 5 path of each row, added to imgMainPath. The executed query binds the book id as an
     * argument; strQuery is only logged.
     */
    private void getMyBookDetail() {
        String strQuery = "select * from bookdetail where book_id=" + seekpref.getString("book_id", "");
        Log.e(TAG, "@@@@@ strQuery = " + strQuery);
        Cursor c = db.rawQuery("select * from bookdetail where book_id=?", new String[]{seekpref.getString("book_id", "")});
        startManagingCursor(c);
        MyBookItem matInc = null;
        while (c.moveToNext())
        {
            matInc = new MyBookItem();
            Log.i(TAG, "@@@@@ BookID = " + c.getString(1) + ", Name = " + c.getString(2) + ", Path = " + c.getString(5));

            matInc.setBook_idstr(c.getString(1));
            matInc.setBook_namestr(c.getString(2));
            matInc.setBook_mainpathstr(c.getString(5));
            imgMainPath.add(c.getString(5));

        }

    }

    /**
     * Builds the settings menu anchored to the settings button, with item ids 1 to 3 matched in
     * the listener below.
     */
    private void popmenuadd() {
        // Navigation Pop Up Menu
        popupMenu = new PopupMenu(this, findViewById(R.id.imgBtnSetting));
        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.action_bookmarklist);
        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.action_notelist);
        popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.action_searchtxt);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {

                    case 1:
                        // Common shows the bookmark and note lists from both preference objects.
                        Common.BookmarkListDialog(activity,apploginpref,seekpref);
                        break;

                    case 2:
                        Common.NoteListDialog(activity,apploginpref,seekpref);
                        break;
                    case 3:
                        searchdialog();
                        break;

                }
                // The click is reported as not handled after the action has run.
                return false;
            }
        });
    }

    /**
     * Builds a new search dialog each time the menu item is chosen. It lists the saved search
     * history newest first, starts a search for typed text, reopens a tapped history search in
     * rich mode, and deletes a history row after a long press and confirmation.
     */
    private void searchdialog() {
        Log.i("searchdialog","searchdialog");
        Dialog searchdialog=new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
        searchdialog.setContentView(R.layout.searchinmainpage);
        searchdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        searchdialog.setCanceledOnTouchOutside(true);
        searchdialog.setCancelable(true);
        edtsearchtext=(EditText)searchdialog.findViewById(R.id.edtsearchtext);
        final ImageButton btnSearchText=(ImageButton) searchdialog.findViewById(R.id.btnSearchText);
        final RecyclerView lvSearch=(RecyclerView)searchdialog.findViewById(R.id.lvSearch);
        final ArrayList<ChapterHistory> wordHistoryArrayList=new ArrayList<>();

        // Clears toggleHistroycheck each time the dialog opens; apply saves it asynchronously.
        SharedPreferences.Editor edi = seekpref.edit();
        edi.putBoolean("toggleHistroycheck", false);
        edi.apply();
        // History rows from every book are listed; the query has no book_id filter.
        String selectQuery = "SELECT * FROM searchhistorymaster  ORDER BY timestamp DESC ";
        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            ChapterHistory histroyshabdaitem = new ChapterHistory();
            // Columns 0 to 6 are mapped by position, so this depends on the table's column order
            // matching the setters.
            histroyshabdaitem.setVarta(cursor.getString(0));
            histroyshabdaitem.setVartapos(cursor.getString(1));
            histroyshabdaitem.setFilename(cursor.getString(2));
            histroyshabdaitem.setScrollposition(cursor.getString(3));
            histroyshabdaitem.setTimestamp(cursor.getString(4));
            histroyshabdaitem.setSearchword(cursor.getString(5));
            histroyshabdaitem.setBook_id(cursor.getString(6));
            wordHistoryArrayList.add(histroyshabdaitem);
        }
        cursor.close();

        final SearchPaginationAdapter searchAdapter=new SearchPaginationAdapter(activity,wordHistoryArrayList,multiselect_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        lvSearch.setLayoutManager(mLayoutManager);
        lvSearch.setItemAnimator(new DefaultItemAnimator());
        lvSearch.setAdapter(searchAdapter);

        // Makes the field focusable on the first touch; returning false lets the normal touch
        // handling still run.
        edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtsearchtext.setFocusable(true);
                edtsearchtext.setFocusableInTouchMode(true);
                return false;
            }
        });

        btnSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text is searched; the trimmed text, for example "word" from "
                // word ", is both saved to history and passed as the searchtext extra.
                if(!edtsearchtext.getText().toString().trim().equals(""))
                {
                    searchTextInseertInDb(edtsearchtext.getText().toString().trim());

                    Intent in=new Intent(activity,SearchInAllBookactivity.class);
                    in.putExtra("searchtext",edtsearchtext.getText().toString().trim());
                    startActivity(in);
                    overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                }
                else
                    Toast.makeText(activity, "Enter Text", Toast.LENGTH_SHORT).show();
            }
        });

        lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A tapped history row reopens its search only in rich mode; in other modes the
                // tap does nothing.
                if(seekpref.getString("appmode","").equals("rich")) {
                    Intent in = new Intent(activity, SearchInAllBookactivity.class);
                    in.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
                    startActivity(in);
                    overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // A long press asks for confirmation; the "Yes" button is set as the negative
                // button and performs the delete, while "No" only cancels.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Do you want to Delete?");
                builder.setCancelable(false);
                builder.setNegativeButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    String deletequery = "DELETE FROM searchhistorymaster where searchword=?";
                                    Log.i("delete", deletequery);
                                    // The delete matches on the search word alone, so every stored
                                    // row with that word is removed, across all books; then the
                                    // tapped item is removed from the in-memory list and the
                                    // adapter refreshes.
                                    db.execSQL(deletequery, new Object[]{wordHistoryArrayList.get(position).getSearchword()});
                                    wordHistoryArrayList.remove(position);
                                    searchAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                builder.setPositiveButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog dialogs = builder.create();
                dialogs.show();
            }
        }));
            searchdialog.show();
        }
    /**
     * Saves a search word with the current book id to history only when historypref is true;
     * otherwise nothing is stored.
     */
    private void searchTextInseertInDb(String searchtext) {
        if(seekpref.getBoolean("historypref",false)) {
            // Seconds since the epoch, by integer division, so 12,345,678 ms becomes "12345".
            String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            // search word and book id are bound as arguments
            String insertQuery = "INSERT OR REPLACE INTO searchhistorymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword,book_id) VALUES "
                    + "('','" +
                    0 + "','" +
                    "" + "','" +
                    Float.toString(0.000f) + "','" + timestamp + "',?,?)";

            Log.i("insertQuery", insertQuery);
            // The other columns get fixed values: empty Varta and fileName, vartapos 0 and
            // ScrollPosition "0.0". The table's unique constraints decide whether an existing row
            // is replaced.
            db.execSQL(insertQuery, new Object[]{searchtext, seekpref.getString("book_id","")});
        }
    }

    /**
     * Raises the shared session counter and remembers the value it reached, for the comparison in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SplashScreenActivity.sessionDepth++;
        tempSession=SplashScreenActivity.sessionDepth;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The counts match only if no other onStart has raised sessionDepth since this activity's
        // onStart. The last-position save then runs only in that case and only while logged in.
        if(SplashScreenActivity.sessionDepth==tempSession)
        {
            if(apploginpref.getBoolean("ssdmbookapploginpref",false)) {
                BookViewActivity.sendLastPositions();
            }
        }
    }

    /**
     * super.onBackPressed finishes this activity first; then MainActivity starts when preBookType
     * is "myBooks", and BookDetailView starts otherwise.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (myBookpref.getString("preBookType", "").equals("myBooks")) {
            Intent in = new Intent(activity, MainActivity.class);
            startActivity(in);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            Intent in=new Intent(activity,BookDetailView.class);
            startActivity(in);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }
}
