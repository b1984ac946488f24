/*
 * Shows the reading history in two tabbed lists, chapters opened in the current book and past
 * search words, each loaded from its own SQLite table through DBHandler. A tap either opens the
 * entry or, in multi-select mode, toggles its selection. Opening a chapter first writes its
 * reading position to the "prefforstore" preferences, then starts the rich or simple book view
 * depending on "appmode". A long press starts a contextual action mode for that list; its callback
 * deletes the selected rows from both the list and the database, or selects every row. Each tab
 * keeps its own list, selection list, adapter and mode flag.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.ChapterHistory;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.PaginationAdapter1;
import com.talmetia.books.adapters.SearchPaginationAdapter;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

    public static String TAG = "HistoryActivity";
    RecyclerView lvChapter, lvSearch;
    LinearLayoutManager linearLayoutManager;
    DBHandler dbHandler;
    SQLiteDatabase db;
    /**
     * Supplies "book_id" and "appmode", and receives the reading position that is written before a
     * chapter opens.
     */
    SharedPreferences seekpref;
    Button btnChapter, btnSearch;
    /**
     * Rebuilt by each load, so adapter positions always index the most recent query result;
     * deletions remove items from these same objects.
     */
    public ArrayList<ChapterHistory> chapterHistoryArrayList, wordHistoryArrayList;
    /**
     * The adapters are given these list objects. They are replaced with new lists on long-press
     * and when an action mode closes, so refreshAdapter/refreshSearchAdapter must pass the new
     * reference on.
     */
    public ArrayList<ChapterHistory> multiselect_list = new ArrayList<>();
    public ArrayList<ChapterHistory> search_multiselect_list = new ArrayList<>();
    PaginationAdapter1 adapter;
    SearchPaginationAdapter searchAdapter;
    /**
     * Decides whether a tap toggles selection or opens the entry; set on the first long press and
     * cleared only in onDestroyActionMode.
     */
    boolean isMultiSelect = false;
    boolean isSearchMultiSelect = false;
    ActionMode mActionMode;
    ActionMode mSearchActionMode;
    /**
     * Both callbacks write it, so it holds the menu of whichever action mode was created last.
     */
    Menu context_menu;
    Activity activity;
    private boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_view1);
        setupviews();
    }

    private void setupviews() {
        activity = this;
        seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        btnChapter = (Button) findViewById(R.id.btnChapter);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lvChapter = (RecyclerView) findViewById(R.id.lvChapter);
        lvSearch = (RecyclerView) findViewById(R.id.lvSearch);
        // Loads the chapter tab first, which also creates dbHandler and db that the delete dialogs
        // and onDestroy rely on later.
        chapterDetail();

        btnChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chapter query runs again on every tap, so the list reflects the table as it
                // stands when the tab is chosen.
                lvChapter.setVisibility(View.VISIBLE);
                lvSearch.setVisibility(View.GONE);
                btnChapter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnSearch.setBackgroundColor(getResources().getColor(R.color.whitecolor));
                btnSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnChapter.setTextColor(getResources().getColor(R.color.whitecolor));
                chapterDetail();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lvSearch has no adapter and so no rows until this first runs, which is why
                // searchAdapter exists before any search tap or refresh can reach it.
                wordSearchDetail();
                lvChapter.setVisibility(View.GONE);
                lvSearch.setVisibility(View.VISIBLE);
                btnChapter.setBackgroundColor(getResources().getColor(R.color.whitecolor));
                btnSearch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnSearch.setTextColor(getResources().getColor(R.color.whitecolor));
                btnChapter.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isSearchMultiSelect) {
                    multi_select_search(position);
                } else {
                    // Outside "rich" mode a tap on a search row does nothing.
                    if (seekpref.getString("appmode", "").equals("rich")) {
                        Intent i = new Intent(activity, SearchInAllBookactivity.class);
                        i.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
                        startActivity(i);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isSearchMultiSelect) {
                    // A fresh selection list for this session; multi_select_search passes it to
                    // the adapter through refreshSearchAdapter.
                    search_multiselect_list = new ArrayList<ChapterHistory>();
                    isSearchMultiSelect = true;
                    // The action mode must exist before multi_select_search runs below, because
                    // multi_select_search ignores taps while mSearchActionMode is null.
                    if (mSearchActionMode == null) {
                        mSearchActionMode = startActionMode(mSearchActionModeCallback);
                    }
                }
                // The pressed row is toggled too, so a session starts with it selected; a later
                // long press in the same session toggles like a tap.
                multi_select_search(position);
            }
        }));

        lvChapter.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvChapter, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect) {
                    multi_select(position);
                } else {
                    String scrollposition = chapterHistoryArrayList.get(position).getScrollposition();
                    // The literal string "null" gives 0; otherwise the value is parsed and
                    // truncated, e.g. "245.8" becomes 245.
                    float f = scrollposition.equals("null") ? 0 : Float.parseFloat(chapterHistoryArrayList.get(position).getScrollposition());
                    int scrollheightss = (int) f;


                    // Stored one lower than the saved value, e.g. a vartapos of "3" is written as
                    // 2.
                    int position_for_varta = Integer.parseInt(chapterHistoryArrayList.get(position).getVartapos()) - 1;
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putInt("insidevarta_pos", position_for_varta);
                    editor.putBoolean("firsttimepref", true);
                    editor.putBoolean("maipagescrollpositionflag", true);
                    editor.putInt("bookmarkscrollposition", scrollheightss);
                    editor.putBoolean("bookmarkscrollpositionflag", true);

                    // commit writes synchronously, so the book view started below reads these
                    // values and flags.
                    editor.commit();

                    if (seekpref.getString("appmode", "").equals("rich")) {
                        //richview
                        Intent intent = new Intent(activity,
                                BookViewActivity.class);
                        activity.startActivity(intent);
                    } else {
                        //simple view
                        Intent intent = new Intent(activity,
                                BookSimpleViewActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelect) {
                    // Same session setup as the search list, using the chapter list's own fields.
                    multiselect_list = new ArrayList<ChapterHistory>();
                    isMultiSelect = true;
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                multi_select(position);
            }
        }));
    }

    private void wordSearchDetail() {
        // Columns are read by index. In this table the search word is at 5 and book_id at 6,
        // whereas historymaster has book_id at 5. No book filter is applied, so searches from
        // every book appear, newest first.
        wordHistoryArrayList = new ArrayList<>();
        // Whichever load runs first creates dbHandler; db is reassigned on every load.
        if (dbHandler == null) dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        String QUERY = "SELECT * FROM searchhistorymaster ORDER BY timestamp DESC ";
        Cursor cursor = db.rawQuery(QUERY, null);
        while (cursor.moveToNext()) {
            ChapterHistory chapterHistory = new ChapterHistory();
            chapterHistory.setVarta(cursor.getString(0));
            chapterHistory.setVartapos(cursor.getString(1));
            chapterHistory.setFilename(cursor.getString(2));
            chapterHistory.setScrollposition(cursor.getString(3));
            chapterHistory.setTimestamp(cursor.getString(4));
            chapterHistory.setSearchword(cursor.getString(5));
            chapterHistory.setBook_id(cursor.getString(6));
            wordHistoryArrayList.add(chapterHistory);
        }
        cursor.close();
        // With no rows a toast is shown, but the empty adapter is still set, so the list clears.
        if(wordHistoryArrayList.size() == 0){
            Toast.makeText(getApplicationContext(),"No Search History found.",Toast.LENGTH_LONG).show();
        }
        // Each load builds a new adapter that shares the current search selection list.
        searchAdapter = new SearchPaginationAdapter(activity, wordHistoryArrayList,search_multiselect_list);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lvSearch.setLayoutManager(linearLayoutManager);
        lvSearch.setItemAnimator(new DefaultItemAnimator());
        lvSearch.setAdapter(searchAdapter);
    }

    private void chapterDetail() {
        chapterHistoryArrayList = new ArrayList<>();
        if (dbHandler == null) dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        // Only rows whose book_id equals the stored "book_id" preference are returned, in
        // descending timestamp order.
        String QUERY = "SELECT * FROM historymaster WHERE book_id = " + seekpref.getString("book_id", "") + " ORDER BY timestamp DESC ";
        Log.i("query", QUERY);
        Cursor cursor = db.rawQuery(QUERY, null);
        while (cursor.moveToNext()) {
            ChapterHistory chapterHistory = new ChapterHistory();
            chapterHistory.setVarta(cursor.getString(0));
            chapterHistory.setVartapos(cursor.getString(1));
            chapterHistory.setFilename(cursor.getString(2));
            chapterHistory.setScrollposition(cursor.getString(3));
            chapterHistory.setTimestamp(cursor.getString(4));
            chapterHistory.setBook_id(cursor.getString(5));
            chapterHistoryArrayList.add(chapterHistory);
        }
        cursor.close();
        if (chapterHistoryArrayList.size() == 0) {
            Toast.makeText(getApplicationContext(), "No History found.", Toast.LENGTH_LONG).show();
        }
        // Each load builds a new adapter that shares the current chapter selection list.
        adapter = new PaginationAdapter1(activity, chapterHistoryArrayList,multiselect_list);
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        lvChapter.setLayoutManager(linearLayoutManager);
        lvChapter.setItemAnimator(new DefaultItemAnimator());
        lvChapter.setAdapter(adapter);
    }

    /**
     * Toggles the row at position in the selection, using contains and remove, which rely on
     * ChapterHistory equality. It does nothing while no action mode is open. The title shows the
     * count, e.g. two rows give "2"; zero gives an empty title, and the mode stays open until it
     * is closed.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(chapterHistoryArrayList.get(position))) {
                multiselect_list.remove(chapterHistoryArrayList.get(position));
            } else {
                multiselect_list.add(chapterHistoryArrayList.get(position));
            }
            if (multiselect_list.size() > 0) {
                mActionMode.setTitle("" + multiselect_list.size());
            } else {
                mActionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    /**
     * Same toggle-and-title logic as multi_select, applied to the search list, its selection and
     * mSearchActionMode.
     */
    public void multi_select_search(int position) {
        if (mSearchActionMode != null) {
            if (search_multiselect_list.contains(wordHistoryArrayList.get(position))) {
                search_multiselect_list.remove(wordHistoryArrayList.get(position));
            } else {
                search_multiselect_list.add(wordHistoryArrayList.get(position));
            }
            if (search_multiselect_list.size() > 0) {
                mSearchActionMode.setTitle("" + search_multiselect_list.size());
            } else {
                mSearchActionMode.setTitle("");
            }
            refreshSearchAdapter();
        }
    }

    /**
     * The adapter's fields are reassigned before the redraw so it sees the current list objects.
     */
    public void refreshSearchAdapter() {
        searchAdapter.selectedList = search_multiselect_list;
        searchAdapter.historyArrayList = wordHistoryArrayList;
        searchAdapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        adapter.selectedList = multiselect_list;
        adapter.historyArrayList = chapterHistoryArrayList;
        adapter.notifyDataSetChanged();
    }


    /**
     * Drives the chapter list's action mode, which inflates menu_multi_select with a delete item
     * and a select-all item.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu as it was inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // The deletion runs only from the confirmation dialog; because it cannot be cancelled,
            // only Yes or No closes it.
            if (id == R.id.action_delete) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage("Do you want to " + "Delete?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // With an empty selection nothing is deleted and the action mode stays
                            // open.
                            if (multiselect_list.size() > 0) {
                                for (int i = 0; i < multiselect_list.size(); i++) {
                                    // The entry is removed from the shown list. The database
                                    // delete below matches its file name in the shown book, so
                                    // other books' chapters of the same file name stay.
                                    chapterHistoryArrayList.remove(multiselect_list.get(i));
                                    String QUERY = "DELETE FROM historymaster where Filename=? and book_id=?";
                                    Log.i("delete", QUERY);
                                    // db is the one handle both list loads share.
                                    db.execSQL(QUERY, new Object[]{multiselect_list.get(i).getFilename(), seekpref.getString("book_id", "")});
                                }
                                // Finishing the mode calls onDestroyActionMode, which clears the
                                // selection. An exception stops the loop and is printed, leaving
                                // the mode open and the rows already handled removed.
                                adapter.notifyDataSetChanged();
                                if (mActionMode != null) {
                                    mActionMode.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog deleteDialog = alertDialog.create();
                deleteDialog.show();
                return true;
            }
            // Acts only once at least one row is selected, then adds every unselected row in list
            // order, e.g. two of five selected gives five and the title "5".
            if (id == R.id.action_all) {
                if (multiselect_list.size() > 0) {
                    for (int i = 0; i < chapterHistoryArrayList.size(); i++) {
                        if (!multiselect_list.contains(chapterHistoryArrayList.get(i))) {
                            multiselect_list.add(chapterHistoryArrayList.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (multiselect_list.size() > 0) {
                        mActionMode.setTitle("" + multiselect_list.size());
                    } else {
                        mActionMode.setTitle("");
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs after a delete, a close or back; the new empty list reaches the adapter through
            // refreshAdapter, so all highlights disappear.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<ChapterHistory>();
            refreshAdapter();

        }
    };

    /**
     * Mirrors the chapter callback for the search list, but matches rows by search word instead of
     * file name and book.
     */
    private ActionMode.Callback mSearchActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_delete) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage("Do you want to " + "Delete?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (search_multiselect_list.size() > 0) {
                                for (int i = 0; i < search_multiselect_list.size(); i++) {
                                    wordHistoryArrayList.remove(search_multiselect_list.get(i));
                                    // Deletes every searchhistorymaster row with that word, not
                                    // only the selected row.
                                    String QUERY = "DELETE FROM searchhistorymaster where searchword=?";
                                    Log.i("delete", QUERY);
                                    db.execSQL(QUERY, new Object[]{search_multiselect_list.get(i).getSearchword()});
                                }
                                searchAdapter.notifyDataSetChanged();
                                if (mSearchActionMode != null) {
                                    mSearchActionMode.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog deleteDialog = alertDialog.create();
                deleteDialog.show();
                return true;
            }
            if (id == R.id.action_all) {
                if (search_multiselect_list.size() > 0) {
                    for (int i = 0; i < wordHistoryArrayList.size(); i++) {
                        if (!search_multiselect_list.contains(wordHistoryArrayList.get(i))) {
                            search_multiselect_list.add(wordHistoryArrayList.get(i));
                        }
                    }
                    searchAdapter.notifyDataSetChanged();
                    if (search_multiselect_list.size() > 0) {
                        mSearchActionMode.setTitle("" + search_multiselect_list.size());
                    } else {
                        mSearchActionMode.setTitle("");
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSearchActionMode = null;
            // After this, taps on search rows open searches again instead of toggling their
            // selection.
            isSearchMultiSelect = false;
            search_multiselect_list = new ArrayList<ChapterHistory>();
            refreshSearchAdapter();

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHandler is set by chapterDetail during onCreate.
        dbHandler.close();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applied after super.onBackPressed so the closing screen slides out to the right.
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);

    }
}
