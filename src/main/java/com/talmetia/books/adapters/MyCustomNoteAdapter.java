/*
 * Shows one RecyclerView row per NoteDataItem, with the book name followed by its note count in
 * parentheses. The constructor takes an Activity, keeps the list by reference, loads a font from
 * the Activity's assets and builds a Holo-themed context wrapper. onCreateViewHolder inflates
 * my_custom_list_layout. onBindViewHolder sets the font and the text on the holder's single view.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.NoteDataItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class MyCustomNoteAdapter extends RecyclerView.Adapter<MyCustomNoteAdapter.MyViewHolder> {
    Typeface tf;
    ContextThemeWrapper themedContext;
    Activity activity;
    private int single_chapter_item;
    /**
     * Kept by reference from the constructor; getItemCount reports its size and each bind reads
     * the entry at the position.
     */
    private ArrayList<NoteDataItem> list;
    DBHandler dbHandler;
    SQLiteDatabase sdb;
    SharedPreferences apploginpref;
    String varta = null;

    public MyCustomNoteAdapter(Activity activity, int single_chapter_item,
                               ArrayList<NoteDataItem> list) {


        this.activity = activity;
        this.list = list;
        this.single_chapter_item = single_chapter_item;
        // Loaded once from the Activity's assets so that all rows share a single typeface.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");

        // A copy of the Activity context styled with the platform's Holo light dialog theme,
        // without an action bar.
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView list_item_string;

        public MyViewHolder(View view) {
            super(view);
            list_item_string = view.findViewById(R.id.list_item_string);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.list_item_string.setTypeface(tf);
        // The item at this position is read twice, once for its name and once for its count:
        // "Gita" with 2 gives "Gita(2)".
        holder.list_item_string.setText(list.get(position).getNote_bookname()+"("+list.get(position).getNote_count()+")");

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
