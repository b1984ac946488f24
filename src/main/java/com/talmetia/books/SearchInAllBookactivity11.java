/*
 * Keeps a list of past search words stored in the searchhistorymaster table and starts searches
 * from it. onCreate opens one readable database handle, loads every history row newest first into
 * wordHistoryArrayList, and binds that list to the RecyclerView. The same handle then serves the
 * long-tap delete and the insert made by the search button, and onDestroy closes it through
 * dbHandler. A row tap and a button search both hand the word to SearchInAllBookactivity under the
 * "searchtext" extra. The history shown is not filtered by book, while each insert records the
 * book_id held in preferences.
 */
package com.talmetia.books;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.ChapterHistory;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.SearchPaginationAdapter;

import java.util.ArrayList;

public class SearchInAllBookactivity11  extends Activity {
    Activity activity;
    EditText editSearch;
    Typeface rt;
    SharedPreferences seekpref;
    RecyclerView lvAppStatsCategory;
    ImageButton btnSearchText;
    DBHandler dbHandler;
    SQLiteDatabase db;

    /**
     * Filled by getMasterTableDetail in timestamp order; a row position in the RecyclerView
     * indexes this list directly, so the delete handler removes the same index it read the word
     * from.
     */
    ArrayList<ChapterHistory> wordHistoryArrayList;
    ArrayList<ChapterHistory> multiselect_list = new ArrayList<ChapterHistory>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_bookwise);
        activity=this;
        // The book_id from this store is written with every new history row.
        seekpref=getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

        rt = Typeface.createFromAsset(getAssets(),
                "SHRUTIB.TTF");

        editSearch=(EditText)findViewById(R.id.editSearch);
        editSearch.setTypeface(rt);

        lvAppStatsCategory=(RecyclerView)findViewById(R.id.lvAppStatsCategory);
        btnSearchText=(ImageButton)findViewById(R.id.btnSearchText);

        dbHandler=new DBHandler((activity));
        db=dbHandler.getReadableDatabase();

        // Must run before the adapter is built, because it creates wordHistoryArrayList; the
        // adapter is given that same list object, so later removals show up after
        // notifyDataSetChanged.
        getMasterTableDetail();


        // Declared final so the delete listener inside the anonymous classes can call
        // notifyDataSetChanged on it.
        final SearchPaginationAdapter searchAdapter = new SearchPaginationAdapter(activity,wordHistoryArrayList,multiselect_list);
        RecyclerView.LayoutManager mCreatelinearlayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        lvAppStatsCategory.setLayoutManager(mCreatelinearlayoutManager);
        lvAppStatsCategory.setItemAnimator(new DefaultItemAnimator());
        lvAppStatsCategory.setAdapter(searchAdapter);

        lvAppStatsCategory.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvAppStatsCategory, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {

                Intent intent = new Intent(activity, SearchInAllBookactivity.class);

                // The tapped row's word becomes the new search; unlike a button search, no history
                // row is written or refreshed here.
                intent.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
                startActivity(intent);

                overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
            }
            @Override
              public void onItemLongClick(View view, int position) {
                // A long tap asks first; only the button labelled Yes runs the delete, and
                // setCancelable(false) keeps the dialog from being dismissed by the back key.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setMessage("Do you want to Delete?");
                builder.setCancelable(false);

                builder.setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try{
                                    // The word is bound as a parameter, so quotes in it cannot
                                    // break the statement. Every row with that word is deleted,
                                    // though only the one list entry at position is removed.
                                    String deletehistory = "DELETE FROM searchhistorymaster where searchword=?";
                                    Log.i("delete", deletehistory);
                                    db.execSQL(deletehistory, new Object[]{wordHistoryArrayList.get(position).getSearchword()});
                                    // These two steps run only if execSQL did not throw, so a
                                    // failed delete leaves the list as it was.
                                    wordHistoryArrayList.remove(position);
                                    searchAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                builder.setPositiveButton("No",new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                                                }
                    });
                android.app.AlertDialog alert = builder.create();
                alert.show();

            }
        }));


        btnSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs on the trimmed text, so a whitespace-only entry is refused.
                if (!editSearch.getText().toString().trim().equals("")) {

                    // The history insert runs before the next activity starts, and the same
                    // trimmed text goes to both: "  ram " is stored and searched as "ram".
                    searchTextInseertInDb(editSearch.getText().toString().trim());
                    Intent intent = new Intent(activity, SearchInAllBookactivity.class);
                    intent.putExtra("searchtext", editSearch.getText().toString().trim());
                    startActivity(intent);

                    overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
                } else {
                    ToastDisplay("Please enter text!");
                }

            }
        });


    }


    /**
     * Writes one history row for the word. Fixed values fill the Varta, vartapos, fileName and
     * ScrollPosition columns; only the timestamp, word and book_id vary.
     */
    private void searchTextInseertInDb(String searchtext){

        // Whole seconds since the epoch: 12345678 ms becomes 12345, so two searches in the same
        // second get equal timestamps and their order in the DESC list is not fixed.
        Long currentTime =  System.currentTimeMillis() / 1000;
        String sCurrentTime = currentTime.toString();


            // OR REPLACE makes SQLite delete an existing row that clashes with a unique or primary
            // key constraint of the table and insert this one instead of failing; which columns
            // clash depends on the table definition.
            String insertQuery = "INSERT OR REPLACE INTO " + "searchhistorymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword,book_id)" +
                    " VALUES ('vartaname'," +
                    "'" + "1" + "'," +
                    "'" + "" +"'," +
                    "'" + Float.toString(0f) +"'," +
                    "'" + sCurrentTime +"'," +
                    "?," +
                    "?)";
            Log.i("insertQuery", insertQuery);
            // If no book_id is stored, an empty string is written.
            db.execSQL(insertQuery, new Object[]{searchtext, seekpref.getString("book_id","")});


    }



    /**
     * Shows a long toast built from the custom toast_layout view, using the same SHRUTIB font as
     * the search field.
     */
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
     * Reads columns by position 0 to 6, so this mapping depends on the column order of
     * searchhistorymaster; an empty table leaves an empty list. startManagingCursor hands the
     * cursor's lifecycle to the activity rather than closing it here.
     */
    private void getMasterTableDetail() {
        wordHistoryArrayList = new ArrayList<ChapterHistory>();
        String selectQuery = "SELECT * FROM " +"searchhistorymaster ORDER BY timestamp DESC ";

        Cursor cur = db.rawQuery(selectQuery, null);
        startManagingCursor(cur);

        while (cur.moveToNext()) {

            ChapterHistory wHistory =new ChapterHistory();
            wHistory.setVarta( cur.getString(0));
            wHistory.setVartapos(cur.getString(1));
            wHistory.setFilename(cur.getString(2));
            wHistory.setScrollposition(cur.getString(3));
            wHistory.setTimestamp(cur.getString(4));
            wHistory.setSearchword(cur.getString(5));
            wHistory.setBook_id(cur.getString(6));
            wordHistoryArrayList.add(wHistory);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate; db must not be used after this.
        dbHandler.close();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the call that follows sets the
        // slide-out animation for the exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }


}
