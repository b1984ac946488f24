/*
 * Lists BookmarkDataItem entries in a RecyclerView, one row per item showing its book name. Every
 * row inflates my_custom_list_layout and draws its text in the typeface loaded once from the
 * SHRUTIB.TTF asset. The data list is the caller's own object, so its size at bind time decides
 * the row count.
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

import com.talmetia.books.ModelClass.BookmarkDataItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class SingleBookmarkAdapter extends RecyclerView.Adapter<SingleBookmarkAdapter.MyViewHolder> {

    private Context context;
    private int single_chapter_item;
    private ArrayList<BookmarkDataItem> list = new ArrayList<BookmarkDataItem>();
    Typeface tf;

    public SingleBookmarkAdapter(Context activity, int single_chapter_item, ArrayList<BookmarkDataItem> data) {
        this.context = activity;
        // The list is kept by reference, so changes made by the caller show up only after the
        // adapter is notified.
        this.list = data;
        this.single_chapter_item = single_chapter_item;
        // The font is read from assets once per adapter, and every bind reuses the same Typeface
        // object instead of loading it for each row.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
    }

    @NonNull
    @Override
    public SingleBookmarkAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new SingleBookmarkAdapter.MyViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(@NonNull SingleBookmarkAdapter.MyViewHolder holder, final int position) {
        // The position always lies between 0 and getItemCount() - 1, so the lookup stays inside
        // the list as long as the list is not shrunk without notifying the adapter.
        BookmarkDataItem book = list.get(position);
        holder.list_item_string.setTypeface(tf);
        holder.list_item_string.setText(book.getBooknameStr());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView list_item_string;
        public MyViewHolder(View itemView) {
            super(itemView);
            list_item_string = itemView.findViewById(R.id.list_item_string);
        }
    }
}
