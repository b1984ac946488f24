/*
 * Searches the text files of the current book for a word and lists the titles of the files that
 * contain it. getMasterTableDetail first loads three parallel lists of file name, title and id
 * from masterTable for the book_id in preferences. getSearchdata then scans those files on a
 * background thread for the word passed in the "searchtext" extra, and the search button repeats
 * the scan on the UI thread with the edited text. Each scan fills searchedvartalist and
 * vartaidlistsend side by side, so a tapped row position yields the id whose book position is
 * stored in preferences before BookViewActivity opens. A history toggle, shown only when
 * toggleHistroycheck is set, mirrors its state into historypref.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.SearchListLazyAdapterforsearch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class Searchactivity extends Activity {
    DBHandler dbHandler;
    SQLiteDatabase db;
    EditText editSearch;
    ImageButton btnSearchText;
    RecyclerView lv;
    Activity activity;
    SharedPreferences seekpref;
    SharedPreferences scrollpef;
    Intent intent;
    Context cnt;
    int totalSearchCount=0;
    ProgressDialog pd;
    ToggleButton toggleHistory;
    TextView txtHistory;
    String searchtext;
    Typeface rt;
    /**
     * vartaidlist, fileNameList and fileTitleNameList hold one entry per masterTable row at the
     * same index.
     */
    ArrayList<String> vartaidlist;
    ArrayList<String> fileNameList;
    ArrayList<String> fileTitleNameList;
    /**
     * searchedvartalist (titles shown) and vartaidlistsend (ids) grow together, one entry each per
     * matching file, so index i in one matches index i in the other.
     */
    ArrayList<String> searchedvartalist;
    ArrayList<String> vartaidlistsend;
    Button search;
    // the row tap listener of the latest search; a button search replaces it
    RecyclerView.OnItemTouchListener rowClick;
    ContextThemeWrapper themedContext;
    public static final String TAG = "Searchactivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);
        getWindow().setBackgroundDrawableResource(R.drawable.background);
        lv=(RecyclerView) findViewById(R.id.lvAppStatsCategory);
        activity=this;
        cnt=getApplicationContext();
        seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        scrollpef = getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
        rt = Typeface.createFromAsset(getAssets(),
                "SHRUTIB.TTF");

        intent=getIntent();
        searchtext=intent.getStringExtra("searchtext");

        editSearch=(EditText)findViewById(R.id.editSearch);
        editSearch.setTypeface(rt);
        editSearch.setText(searchtext);
        btnSearchText=(ImageButton)findViewById(R.id.btnSearchText);
        toggleHistory=(ToggleButton)findViewById(R.id.toggleHistory);
        txtHistory=(TextView) findViewById(R.id.txtHistory);
        vartaidlistsend= new ArrayList<String>();
        searchedvartalist = new ArrayList<String>();
        // keep the soft keyboard hidden on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters: this fills the file lists and opens db before getSearchdata iterates over
        // them.
        getMasterTableDetail();
        getSearchdata();

        // The toggle and its label appear only when toggleHistroycheck is true; INVISIBLE keeps
        // their layout space.
        if(seekpref.getBoolean("toggleHistroycheck",false)) {
            txtHistory.setVisibility(View.VISIBLE);
            toggleHistory.setVisibility(View.VISIBLE);
        }
        else{
            txtHistory.setVisibility(View.INVISIBLE);
            toggleHistory.setVisibility(View.INVISIBLE);
        }

        // Each change is written straight to historypref with apply, which saves it
        // asynchronously.
        toggleHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("historypref",true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("historypref",false);
                    editor.apply();
                }
            }
        });

        btnSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The check is on the untrimmed text, so a string of spaces is searched as it is.
                if (!editSearch.getText().toString().equals("")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    // Fresh lists rather than clear(): the new adapter gets its own lists, and
                    // results from the previous search are dropped.
                    vartaidlistsend= new ArrayList<String>();
                    searchedvartalist = new ArrayList<String>();
                    totalSearchCount = 0;
                    // Runs on the UI thread and reads every file in full; an IOException on one
                    // file skips just that file and the loop goes on. contains is a case-sensitive
                    // substring test.
                    for (int i = 0; i < fileNameList.size(); i++) {
                        File f = null;
                        try {
                            // The path is strFilePathWithSlash, then book_id, a slash and the file
                            // name: book_id "7" with "a.txt" gives strFilePathWithSlash +
                            // "7/a.txt".
                            f = new File(Common.strFilePathWithSlash + seekpref.getString("book_id", "") + "/" + fileNameList.get(i));
                            // The single-argument readFileToString decodes with the platform
                            // default charset.
                            String  fileText = FileUtils.readFileToString(f);
                            if(fileText.contains(editSearch.getText().toString())){
                                searchedvartalist.add(fileTitleNameList.get(i));
                                vartaidlistsend.add(vartaidlist.get(i));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SearchListLazyAdapterforsearch adap = new SearchListLazyAdapterforsearch(activity, searchedvartalist);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                    lv.setLayoutManager(mLayoutManager);
                    lv.setItemAnimator(new DefaultItemAnimator());
                    lv.setAdapter(adap);

                    // Rows found by the button open the book highlighting the edited text and
                    // finish this activity. This listener replaces the earlier one.
                    lv.removeOnItemTouchListener(rowClick);
                    lv.addOnItemTouchListener(rowClick = new RecyclerItemClickListener(activity, lv, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(final View view, final int position) {

                            // When the toggle feature is on, the toggle's current state is copied
                            // to historypref before the book opens.
                            if (seekpref.getBoolean("toggleHistroycheck", false)) {
                                if (!toggleHistory.isChecked()) {
                                    SharedPreferences.Editor editor = seekpref.edit();
                                    editor.putBoolean("historypref", false);
                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = seekpref.edit();
                                    editor.putBoolean("historypref", true);
                                    editor.apply();

                                }
                            }
                            // The id string at the tapped position is parsed to int, and a value
                            // that is not a number throws NumberFormatException. insidevarta_pos
                            // stores it minus one: id "5" gives 4.
                            int seracedvarta=Integer.parseInt(vartaidlistsend.get(position));
                            Intent intent = new Intent(activity, BookViewActivity.class);
                            SharedPreferences.Editor editor = seekpref.edit();
                            editor.putBoolean("searchtexthighlightflag", true);
                            editor.putInt("insidevarta_pos", seracedvarta - 1);
                            // Highlights the text now in the field, which may differ from the text
                            // the results were found with if it was edited after searching.
                            editor.putString("searchtexthighlight", editSearch.getText().toString());
                            editor.putBoolean("firsttimepref", true);
                            editor.putBoolean("onstoppref", false);
                            // commit writes synchronously, so these values are stored before
                            // BookViewActivity starts.
                            editor.commit();

                            SharedPreferences.Editor scrollEditor = scrollpef.edit();
                            // Resets bhagonescroll to 0 in the separate scroll store.
                            scrollEditor.putInt("bhagonescroll", 0);
                            scrollEditor.commit();


                            startActivity(intent);
                            // Unlike the listener set in onCreate, this path finishes the activity
                            // and sets no transition.
                            finish();
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));

                } else {
                    ToastDisplay("Please enter text!");
                }

            }
        });
        // The first listener serves the results of the background scan; it highlights the intent's
        // searchtext and keeps this activity on the back stack.
        lv.addOnItemTouchListener(rowClick = new RecyclerItemClickListener(activity, lv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {


                if(seekpref.getBoolean("toggleHistroycheck",false)) {
                    if (!toggleHistory.isChecked()) {
                        SharedPreferences.Editor editor = seekpref.edit();
                        editor.putBoolean("historypref", false);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = seekpref.edit();
                        editor.putBoolean("historypref", true);
                        editor.apply();

                    }
                }
                Intent intent = new Intent(activity, BookViewActivity.class);
                // vartaidlistsend is read at tap time, so the position maps into the list filled
                // by the background scan.
                int seracedvarta=Integer.parseInt(vartaidlistsend.get(position));

                SharedPreferences.Editor editor = seekpref.edit();
                editor.putBoolean("searchtexthighlightflag",true);
                editor.putInt("insidevarta_pos", seracedvarta - 1);
                editor.putString("searchtexthighlight", searchtext);
                editor.putBoolean("firsttimepref",true);
                editor.putBoolean("onstoppref",false);
                editor.commit();

                SharedPreferences.Editor scrollEditor = scrollpef.edit();
                scrollEditor.putInt("bhagonescroll", 0);
                scrollEditor.commit();

                startActivity(intent);
                overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }
    protected void ToastDisplay(String selectedStringMessage) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(selectedStringMessage);
        text.setTypeface(rt);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Opens the database kept in dbHandler, which onDestroy closes. The book_id is joined into the
     * SQL text, and columns are read by position: 3 is the file name, 4 the title, 9 the id. A
     * book with no rows leaves all three lists empty, and every scan then finds nothing.
     */
    private void getMasterTableDetail() {
        fileNameList = new ArrayList<String>();
        fileTitleNameList=new ArrayList<String>();
        vartaidlist = new ArrayList<String>();
        dbHandler = new DBHandler(Searchactivity.this);
        db = dbHandler.getReadableDatabase();
        String selectQuery = "select * from masterTable where book_id='"+ seekpref.getString("book_id","") +"'";
        Log.i("searchactivity",selectQuery);
        Cursor cur = db.rawQuery(selectQuery, null);
        startManagingCursor(cur);

        while (cur.moveToNext()) {

            String fileName = cur.getString(3);
            String fileTitle = cur.getString(4);
            String vartaid = cur.getString(9);

            vartaidlist.add(vartaid);
            fileNameList.add(fileName);
            fileTitleNameList.add(fileTitle);

        }
    }

    private void getSearchdata() {
        // onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on
        // a worker thread.
        class GetSearchData extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
                // dialog.
                pd = new ProgressDialog(Searchactivity.this);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {

                // Appends to the shared result fields from the worker thread; the adapter is only
                // created in onPostExecute, after the loop ends.
                for (int i = 0; i < fileNameList.size(); i++) {

                    File f = null;
                    try {
                         f = new File(Common.strFilePathWithSlash + seekpref.getString("book_id", "") + "/" + fileNameList.get(i));
                        Log.d(TAG, "@@@@@ doInBackground, filePath = [" + f.toString() + "]");
                        String  fileText = FileUtils.readFileToString(f);
                        // The same case-sensitive substring test as the button search, but with
                        // the intent's text.
                        if (fileText.contains(searchtext)) {
                            searchedvartalist.add(fileTitleNameList.get(i));
                            vartaidlistsend.add(vartaidlist.get(i));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Binding happens here on the UI thread; with no matches the list is simply empty.
                SearchListLazyAdapterforsearch adap = new SearchListLazyAdapterforsearch(activity, searchedvartalist);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                lv.setLayoutManager(mLayoutManager);
                lv.setItemAnimator(new DefaultItemAnimator());
                lv.setAdapter(adap);

                pd.dismiss();
            }
        }

        GetSearchData gb = new GetSearchData();
        gb.execute();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen with the toggle unchecked stores historypref false; this runs whether
        // or not the toggle is visible.
        if(!toggleHistory.isChecked()){
            SharedPreferences.Editor editor = seekpref.edit();
            editor.putBoolean("historypref",false);
            editor.apply();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in getMasterTableDetail.
        dbHandler.close();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the transition then sets the exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

    }


}
