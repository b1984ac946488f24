/*
 * Lists note totals per book as RecyclerView rows. Each row shows a NoteDataItem's book name
 * followed by its note count in parentheses. The constructor reads a font from assets once. Each
 * bind applies that font and sets the text on the row inflated from my_custom_list_layout.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.NoteDataItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class MyBookNoteAdapter extends RecyclerView.Adapter<MyBookNoteAdapter.MyViewHolder> {

    Typeface tf;

    private Context context;
    private int layoutResourceId;
    /**
     * Overwritten by the constructor argument, so rows reflect the caller's list and its later
     * changes once the adapter is notified.
     */
    ArrayList<NoteDataItem> data = new ArrayList<>();

    public MyBookNoteAdapter(Context context, int layoutResourceId,
                             ArrayList<NoteDataItem> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // One typeface instance serves all rows for the adapter's lifetime.
        tf = Typeface.createFromAsset(context.getAssets(), "SHRUTIB.TTF");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView list_item_string;

        public MyViewHolder(View view) {
            super(view);
            list_item_string = view.findViewById(R.id.list_item_string);
        }
    }

    @Override
    public MyBookNoteAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new MyBookNoteAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyBookNoteAdapter.MyViewHolder holder, final int position) {
        NoteDataItem item = data.get(position);
        holder.list_item_string.setTypeface(tf);
        // A book name "Gita" with 5 notes shows as "Gita(5)". The count is turned into text by
        // string concatenation.
        holder.list_item_string.setText(item.getNote_bookname()+"("+item.getNote_count()+")");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
