/*
 * Search across all books: it finds chapters whose stored text contains the search string and
 * lists each book with a match together with its match count. Both onCreate and the search button
 * reload every masterTable row and keep the rows whose text contains the query. They then read
 * every bookdetail row and build three index-aligned lists of book name, book id and count for the
 * adapter. Tapping a row saves that book's id in the shared "book_id" preference and opens
 * Searchactivity with the same text. The book and position that were current when the search
 * opened are saved under copy keys in onCreate and put back in onBackPressed.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.ModelClass.MyBookItem;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.SearchBookwiseListLazyAdapterforsearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchInAllBookactivity extends Activity {
	public static final String TAG = "SearchInAllBookactivity";
	Activity activity;
	SharedPreferences seekpref;
	Intent intent;
	EditText editSearch;
	ImageButton btnSearchText;
	RecyclerView lvAppStatsCategory;
	String searchtext;
	/* list details */
	ArrayList<MyBookItem> BookDetailList;

	/**
	 * Declared here but not used in this screen.
	 */
	Dialog dialogforsearchlist;
	ProgressDialog pd;
	ArrayList<MasterTableItem> searchList;
	ArrayList<MasterTableItem> ChapterDetailList;
	/* book ids of the rows shown, replaced by each search */
	ArrayList<String> ListBookId;
	Typeface rt;

	DBHandler dbHandler;
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_bookwise);

		activity = this;
		/* getting data's from previous activity */
		intent = getIntent();
		// Query passed in by the caller; it fills the search box and drives the first search.
		searchtext = intent.getStringExtra("searchtext");

		seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		// The same asset font is used for the search box and the custom toast.
		rt = Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF");
		/* getting views from resource file */
		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setTypeface(rt);
		editSearch.setText(searchtext);
		lvAppStatsCategory = (RecyclerView) findViewById(R.id.lvAppStatsCategory);
		btnSearchText = (ImageButton) findViewById(R.id.btnSearchText);

		// Remember the current book and position so they can be restored on back
		SharedPreferences.Editor editor = seekpref.edit();
		editor.putString("book_id1", seekpref.getString("book_id", ""));
		editor.putInt("insidevarta_pos1",
				seekpref.getInt("insidevarta_pos", 0));		
		// apply writes asynchronously; later reads through the same preferences object still see
		// the new values.
		editor.apply();

		/* arraylist for storing data at database */
		getMasterTableDetail();
		searchList = new ArrayList<MasterTableItem>();
		// String.contains is case-sensitive and matches anywhere in the chapter text. An empty
		// query matches every row, because every string contains "".
		for (int k = 0; k < ChapterDetailList.size(); k++) {
			if (ChapterDetailList.get(k).getMti_chapter_text()
					.contains(editSearch.getText().toString().trim())) {
				searchList.add(ChapterDetailList.get(k));
			}
		}

		// getBookDetail only appends, so the list is replaced with a fresh one before each load.
		BookDetailList = new ArrayList<MyBookItem>();
		getBookDetail();

		ArrayList<ArrayList<MasterTableItem>> second = new ArrayList<ArrayList<MasterTableItem>>();
		ArrayList<String> ListBookNAme = new ArrayList<String>();
		ListBookId = new ArrayList<String>();
		ArrayList<ArrayList<MasterTableItem>> ListOFChapter = new ArrayList<ArrayList<MasterTableItem>>();
		ArrayList<Integer> CountList = new ArrayList<Integer>();
		HashMap<String, ArrayList<MasterTableItem>> map = new HashMap<String, ArrayList<MasterTableItem>>();
		// Books keep their table order, and a book with no matching chapter gets no row. For
		// example, with 3 matches in book A, 0 in B and 1 in C, the names are [A, C], the counts
		// [3, 1] and the ids [idA, idC].
		for (MyBookItem bookItem : BookDetailList) {
			ArrayList<MasterTableItem> newlist = new ArrayList<MasterTableItem>();
			for (MasterTableItem MasterTableItem : searchList) {
				if (MasterTableItem.getMti_book_id().equals(bookItem.getBook_idstr())) {
					newlist.add(MasterTableItem);
				}
			}
			if(newlist.size()>0){
				ListBookNAme.add(bookItem.getBook_namestr());
				ListBookId.add(bookItem.getBook_idstr());
				CountList.add(newlist.size());
				map.put(bookItem.getBook_idstr(), newlist);
				// On each matching book every map entry collected so far is added to second again,
				// so second grows as a running total of the map's lists.
				for (Map.Entry<String, ArrayList<MasterTableItem>> entry : map .entrySet()) {
					String key = entry.getKey();
					ArrayList<MasterTableItem> values = entry.getValue();
					second.add(values);
				}
			}
		}
		Log.d(TAG, "@@@@@ onCreate called with: ListBookNAme = ["
				+ ListBookNAme.size() + "], ListBookId = " + ListBookId.size()
				+ ", CountList = " + CountList.size());

		// The adapter gets only the three parallel lists, and their positions must stay aligned
		// with the rows shown.
		SearchBookwiseListLazyAdapterforsearch adapter = new SearchBookwiseListLazyAdapterforsearch(
				activity, R.layout.my_custom_list_layout, ListBookNAme,
				CountList, ListBookId);
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		lvAppStatsCategory.setLayoutManager(llm);
		lvAppStatsCategory.setItemAnimator(new DefaultItemAnimator());
		lvAppStatsCategory.setAdapter(adapter);
		lvAppStatsCategory.addOnItemTouchListener(new RecyclerItemClickListener(
				activity, lvAppStatsCategory,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The field ListBookId is read at click time, so a position always refers
						// to the latest search, even after the button has replaced the lists.
						Intent intent = new Intent(
								SearchInAllBookactivity.this,
								Searchactivity.class);
						intent.putExtra("searchtext", editSearch.getText()
								.toString().trim());
						SharedPreferences.Editor editor = seekpref.edit();
						editor.putString("book_id", ListBookId.get(position));
						// commit is synchronous, so the chosen book id is stored before
						// Searchactivity starts.
						editor.commit();

						startActivity(intent);
						overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					}

					@Override
					public void onItemLongClick(View view, int position) {
					}
				}));
		btnSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Chapters are reloaded from the database on every search, even before the empty
				// check.
				getMasterTableDetail();
				// The empty check trims, so spaces alone are refused; other text is searched
				// untrimmed.
				if (!editSearch.getText().toString().trim().equals("")) {
					searchList = new ArrayList<MasterTableItem>();
					for (int k = 0; k < ChapterDetailList.size(); k++) {
						if (ChapterDetailList.get(k).getMti_chapter_text()
								.contains(editSearch.getText().toString())) {
							searchList.add(ChapterDetailList.get(k));
						}
					}
					// Repeats the onCreate grouping for the new query and replaces the list fields
					// this screen keeps.
					BookDetailList = new ArrayList<MyBookItem>();
					getBookDetail();

					ArrayList<ArrayList<MasterTableItem>> second = new ArrayList<ArrayList<MasterTableItem>>();
					ArrayList<String> ListBookNAme = new ArrayList<String>();
					ListBookId = new ArrayList<String>();
					ArrayList<ArrayList<MasterTableItem>> ListOFChapter = new ArrayList<ArrayList<MasterTableItem>>();
					ArrayList<Integer> CountList = new ArrayList<Integer>();
					HashMap<String, ArrayList<MasterTableItem>> map = new HashMap<String, ArrayList<MasterTableItem>>();
					for (MyBookItem bookItem : BookDetailList) {
						ArrayList<MasterTableItem> newlist = new ArrayList<MasterTableItem>();
						for (MasterTableItem MasterTableItem : searchList) {
							if (MasterTableItem.getMti_book_id().equals(
									bookItem.getBook_idstr())) {
								newlist.add(MasterTableItem);
							}
						}
						if (newlist.size() > 0) {
							ListBookNAme.add(bookItem.getBook_namestr());
							ListBookId.add(bookItem.getBook_idstr());
							CountList.add(newlist.size());
							map.put(bookItem.getBook_idstr(), newlist);
							for (Map.Entry<String, ArrayList<MasterTableItem>> entry : map
									.entrySet()) {
								String key = entry.getKey();
								ArrayList<MasterTableItem> values = entry
										.getValue();

								System.out.println("Key = " + key);
								System.out.println("Values = " + values + "\n");

								second.add(values);
							}
						}
					}
					// A new adapter and layout manager replace the old ones instead of changing
					// the data in place.
					SearchBookwiseListLazyAdapterforsearch adapter = new SearchBookwiseListLazyAdapterforsearch(
							SearchInAllBookactivity.this,
							R.layout.my_custom_list_layout, ListBookNAme,
							CountList, ListBookId);
					LinearLayoutManager llm = new LinearLayoutManager(activity);
					lvAppStatsCategory.setLayoutManager(llm);
					lvAppStatsCategory.setItemAnimator(new DefaultItemAnimator());
					lvAppStatsCategory.setAdapter(adapter);

				} else {
					ToastDisplay("Please enter text!");
				}
			}
		});

	}

	/**
	 * Shows the message in the inflated toast_layout with the screen's font, for a long duration.
	 */
	protected void ToastDisplay(String toastText) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(toastText);
		text.setTypeface(rt);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Reads each bookdetail row by column position: 1 is the book id and 2 is the name, and column
	 * 0 is skipped. Callers must reset BookDetailList first.
	 */
	private void getBookDetail() {
		// The helper is created on first use and then shared by both loaders.
		if (dbHandler == null) dbHandler = new DBHandler(this);

		db = dbHandler.getReadableDatabase();
		Cursor curs = db.query("bookdetail", null, null, null, null, null, null);
		// startManagingCursor ties the cursor to this activity's lifecycle, so it is not closed
		// here.
		startManagingCursor(curs);
		while (curs.moveToNext()) {
			MyBookItem item = new MyBookItem();
			item.setBook_idstr(curs.getString(1));
			item.setBook_namestr(curs.getString(2));
			BookDetailList.add(item);
		}
	}

	/**
	 * Unlike getBookDetail, this resets ChapterDetailList itself, so each call holds exactly the
	 * current table.
	 */
	private void getMasterTableDetail() {
		ChapterDetailList = new ArrayList<MasterTableItem>();
		if (dbHandler == null) dbHandler = new DBHandler(this);

		db = dbHandler.getReadableDatabase();
		String sql = "select * from masterTable";
		Cursor curs = db.rawQuery(sql, null);
		startManagingCursor(curs);
		while (curs.moveToNext()) {
			MasterTableItem item = new MasterTableItem();
			item.setMti_book_id(curs.getString(1));
			item.setMti_chapter_id(curs.getString(2));
			item.setMti_file_name(curs.getString(3));
			item.setMti_file_disp_name(curs.getString(4));
			item.setMti_level_(curs.getString(5));
			item.setMti_master_id(curs.getString(6));
			item.setMti_sort_no(curs.getString(7));
			item.setMti_has_html(curs.getString(8));
			item.setMti_chap_htmlno(curs.getString(9));
			item.setMti_chapter_text(curs.getString(10));
			// Column 9 is read twice, once as a string for the HTML number and once as an int for
			// the chapter HTML number.
			item.setChap_html_no(curs.getInt(9));
			ChapterDetailList.add(item);
		}
	}

	/**
	 * dbHandler is set by this point, because onCreate always calls getMasterTableDetail.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One helper serves every load of this screen; it is released with the screen.
		dbHandler.close();
	}

	@Override
	public void onBackPressed() {
		// The restore runs after the default back handling has started finishing the screen.
		super.onBackPressed();

		// Restore the book and position saved when this search was opened
		SharedPreferences.Editor editor = seekpref.edit();
		// The defaults "" and 0 apply if nothing was saved under the copy keys.
		editor.putString("book_id", seekpref.getString("book_id1", ""));
		editor.putInt("insidevarta_pos",
				seekpref.getInt("insidevarta_pos1", 0));
		editor.apply();

		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}
}
