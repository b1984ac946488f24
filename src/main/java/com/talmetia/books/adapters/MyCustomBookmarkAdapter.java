/*
 * Shows the varta text of each BookmarkItem as one RecyclerView row, in list order, using a font
 * loaded from assets. The constructor loads that typeface and wraps the context in a Holo light
 * dialog theme. Each bind sets the font and the row text on a view inflated from
 * my_custom_list_layout.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.BookmarkItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class MyCustomBookmarkAdapter extends RecyclerView.Adapter<MyCustomBookmarkAdapter.MyViewHolder> {
    Typeface tf;
    ContextThemeWrapper themedContext;

    private Context context;
    private int single_chapter_item;
    /**
     * The constructor replaces this with the caller's list, so row count and content follow that
     * list.
     */
    private ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();

    public MyCustomBookmarkAdapter(Context context, int single_chapter_item, ArrayList<BookmarkItem> list) {
        this.context = context;
        this.list = list;
        this.single_chapter_item = single_chapter_item;
        // Read from assets once per adapter and reused by every bound row.
        tf = Typeface.createFromAsset(context.getAssets(), "SHRUTIB.TTF");
        // Holds the given context wrapped with the platform's Holo light dialog theme, without an
        // action bar.
        themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView list_item_string;

        public MyViewHolder(View view) {
            super(view);
            list_item_string = view.findViewById(R.id.list_item_string);
        }
    }

    @Override
    public MyCustomBookmarkAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Set on each bind because inflation of my_custom_list_layout gives the text view without
        // this font.
        holder.list_item_string.setTypeface(tf);
        // Only the varta of the item at this position is shown; no count or book name is added.
        holder.list_item_string.setText(list.get(position).getVarta());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
