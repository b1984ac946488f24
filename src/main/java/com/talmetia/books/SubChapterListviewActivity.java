/*
 * Lists the children of one chapter from the local masterTable and routes taps. The book comes
 * from "chapterbookid" and the parent row from "chapterid" in "prefforstore". A row whose has-html
 * value is "TRUE" stores its ids, title and position in those preferences and opens a reader:
 * BookViewActivity when "appmode" is "rich", otherwise BookSimpleViewActivity. Any other row
 * overwrites "chapterid" and relaunches this same activity, which goes one level deeper. Back
 * returns to ChapterListviewActivity. onStart and onStop share SplashScreenActivity.sessionDepth
 * to decide when to send reading positions.
 */
package com.talmetia.books;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.ModelClass.RecyclerItemClickListener;
import com.talmetia.books.adapters.ChapterListAdapter;

import java.util.ArrayList;

public class SubChapterListviewActivity extends Activity {

    Activity activity;
    SharedPreferences apploginpref;
    TextView txtsubChapterName;
    SQLiteDatabase db;
    DBHandler dbHandler;
    Intent i;
    ArrayList<MasterTableItem> subChaptername;
    RecyclerView lvSubChapterList;
    ImageButton imagbtnhome;
    ChapterListAdapter subChapterAdapter;

    String chapterTitle, book_id, chapter_id, chapterbook_id;

    SharedPreferences seekpref;
    Typeface tf;

    /**
     * Only a starting value; onStart replaces it with the counter value after this screen's own
     * increment.
     */
    int tempSession = SplashScreenActivity.sessionDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_chapter_list);
        setupView();
    }

    private void setupView() {
        activity = this;
        txtsubChapterName = (TextView) findViewById(R.id.txtsubChapterName);
        lvSubChapterList = (RecyclerView) findViewById(R.id.lvSubChapterList);
        seekpref = activity.getSharedPreferences("prefforstore",
                MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", MODE_PRIVATE);

        imagbtnhome = (ImageButton) findViewById(R.id.toolbartxtleft);
        tf = Typeface.createFromAsset(activity.getAssets(),
                "SHRUTIB.TTF");
        txtsubChapterName.setTypeface(tf);
        // The heading is whatever the previous screen stored under "chapterTitle". Drilling deeper
        // writes only "chapterid", so nested levels keep the parent's title.
        txtsubChapterName.setText(seekpref.getString(
                "chapterTitle", ""));

        // Runs before the adapter is built. getSubChapterDetail always assigns a fresh list, even
        // when the query fails, so the adapter never receives an unset list.
        getSubChapterDetail();


        imagbtnhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        subChapterAdapter = new ChapterListAdapter(activity,
                subChaptername);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                activity);
        lvSubChapterList.setLayoutManager(mLayoutManager);
        lvSubChapterList.setItemAnimator(new DefaultItemAnimator());
        lvSubChapterList.setAdapter(subChapterAdapter);
        lvSubChapterList.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSubChapterList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Exact, case-sensitive match: only rows storing "TRUE" count as readable content,
                // and anything else is treated as a node with children.
                if (subChaptername.get(position).getMti_has_html().equals("TRUE")) {
                    if (seekpref.getString("appmode", "").equals("rich")) {
                        Intent i = new Intent(activity,
                                BookViewActivity.class);

                        SharedPreferences.Editor editor = seekpref.edit();
                        // Both reader branches write the same keys. The int form of column 9
                        // becomes "insidevarta_pos", and "bhagonescroll" is reset to 0 so the
                        // reader does not reuse an older scroll value.
                        editor.putInt("insidevarta_pos", subChaptername.get(position).getChap_html_no());
                        editor.putBoolean("firsttimepref", false);
                        editor.putString("book_id",
                                subChaptername.get(position).getMti_book_id());
                        editor.putString("chapterid",
                                subChaptername.get(position).getMti_chapter_id());
                        editor.putString("chapterTitle",
                                subChaptername.get(position).getMti_file_disp_name());
                        editor.putInt("bhagonescroll", 0);
                        editor.commit();
                        startActivity(i);
                        // Finishing drops this level from the back stack; back navigation is
                        // rebuilt explicitly through onBackPressed.
                        finish();
                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);


                    } else {
                        Intent i = new Intent(activity,
                                BookSimpleViewActivity.class);

                        SharedPreferences.Editor editor = seekpref.edit();
                        editor.putInt("insidevarta_pos", subChaptername.get(position).getChap_html_no());
                        editor.putBoolean("firsttimepref", false);
                        editor.putString("book_id",
                                subChaptername.get(position).getMti_book_id());
                        editor.putString("chapterid",
                                subChaptername.get(position).getMti_chapter_id());
                        editor.putString("chapterTitle",
                                subChaptername.get(position).getMti_file_disp_name());
                        editor.putInt("bhagonescroll", 0);
                        editor.commit();
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);

                    }
                } else {
                    // Drill-down: the new instance reads the updated "chapterid" in
                    // getSubChapterDetail while "chapterbookid" stays the same. Tapping a row with
                    // chapter id "12" makes the next screen query master_id = "12".
                    Intent intent = new Intent(
                            activity, SubChapterListviewActivity.class);
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putString("chapterid",
                            subChaptername.get(position).getMti_chapter_id());
                    editor.commit();

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fb_slide_in_from_right,
                            R.anim.fb_forward);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Loads the sub chapters of the selected chapter from masterTable.
     */

    private void getSubChapterDetail() {

        subChaptername = new ArrayList<MasterTableItem>();

        dbHandler = new DBHandler(this);
        db = dbHandler.getReadableDatabase();

        try {
            // Both values are passed as bind arguments, not joined into the SQL text. Children are
            // the rows whose master_id equals the stored chapter id.
            Cursor cursor = db.rawQuery("select * from masterTable where book_id=? and master_id=?",
                    new String[]{seekpref.getString("chapterbookid", ""),
                            seekpref.getString("chapterid", "")});
            // The activity takes over the cursor's lifecycle, which is why it is not closed here.
            startManagingCursor(cursor);

            while (cursor.moveToNext()) {
                MasterTableItem item = new MasterTableItem();

                // Columns are read by position, 1 to 9, so this depends on masterTable's column
                // order; column 0 is not read. Column 9 is read both as text and as an int.
                item.setMti_book_id(cursor.getString(1));
                item.setMti_chapter_id(cursor.getString(2));
                item.setMti_file_name(cursor.getString(3));
                item.setMti_file_disp_name(cursor.getString(4));
                item.setMti_level_(cursor.getString(5));
                item.setMti_master_id(cursor.getString(6));
                item.setMti_sort_no(cursor.getString(7));
                item.setMti_has_html(cursor.getString(8));
                item.setMti_chap_htmlno(cursor.getString(9));
                item.setChap_html_no(cursor.getInt(9));

                subChaptername.add(item);

            }

        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHandler is created in setupView during onCreate, so it exists by the time the screen
        // is destroyed.
        dbHandler.close();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ChapterListviewActivity is started with "backpresspre"
        // set to true, which that screen can read. Because drill-down finishes each level, back
        // from any depth lands on the chapter list, not the parent level.
        super.onBackPressed();
        Intent intent = new Intent(activity, ChapterListviewActivity.class);
        SharedPreferences.Editor ed = seekpref.edit();
        ed.putBoolean("backpresspre", true);
        ed.commit();

        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);

    }

    @Override
    protected void onStart() {
        super.onStart();
        SplashScreenActivity.sessionDepth++;//incrementing for every activity in your application
        tempSession = SplashScreenActivity.sessionDepth;
    }


    /**
     * Worked example: this screen's onStart makes the counter 7 and stores 7. Opening a reader
     * runs its onStart first and makes it 8, so here 8 != 7 and nothing is sent. Pressing Home
     * starts no screen, the counter stays 7, and positions are sent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (SplashScreenActivity.sessionDepth == tempSession && apploginpref.getBoolean("ssdmbookapploginpref", false)) {      // no other activity started since this one: save the last reading position
            BookViewActivity.sendLastPositions();
        }

    }


}
