/*
 * Lists NoteDataItem entries in a RecyclerView, one row per book showing its name followed by its
 * note count. Rows use my_custom_list_layout and the typeface loaded once from the SHRUTIB.TTF
 * asset. The list is the caller's object, kept by reference, and its size gives the row count.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.NoteDataItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class SingleChapterNoteAdapter extends RecyclerView.Adapter<SingleChapterNoteAdapter.MyViewHolder> {

    private Context context;
    private int single_chapter_item;
    private ArrayList<NoteDataItem> list = new ArrayList<NoteDataItem>();
    Typeface tf;

    public SingleChapterNoteAdapter(Context activity, int single_chapter_item, ArrayList<NoteDataItem> data) {
        this.context = activity;
        this.list = data;
        this.single_chapter_item = single_chapter_item;
        // The typeface is created once here, and each bind sets that same instance on the row.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new MyViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        NoteDataItem book = list.get(position);
        holder.list_item_string.setTypeface(tf);
        // Name and count are joined with no space. For example, a book named Book with count 3
        // shows as "Book(3)".
        holder.list_item_string.setText(book.getNote_bookname()+"("+book.getNote_count()+")");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView list_item_string;
        public MyViewHolder(View itemView) {
            super(itemView);
            list_item_string = itemView.findViewById(R.id.list_item_string);
        }
    }

}
