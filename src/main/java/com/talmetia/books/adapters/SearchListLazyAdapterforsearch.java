/*
 * Lists plain search result strings, one RecyclerView row per string, in a font loaded from
 * assets. The constructor keeps the string list by reference and loads the typeface. Each row is
 * inflated from row_listview_item, and the bind step sets the font and the string for that
 * position.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.R;

import java.util.ArrayList;

public class SearchListLazyAdapterforsearch extends RecyclerView.Adapter<SearchListLazyAdapterforsearch.MyViewHolder> {

    Activity act;
    private LayoutInflater inflater = null;
    Typeface tf;
    /**
     * Replaced by the constructor argument, so the rows show the caller's list itself.
     */
    private ArrayList<String> items = new ArrayList<String>();

public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView txtsearch;
    public MyViewHolder(View view) {
        super(view);
        txtsearch = view.findViewById(R.id.text);
    }
}


/**
 * Takes the inflater of the given activity for this adapter alone.
 */
public SearchListLazyAdapterforsearch(Activity act, ArrayList<String> items) {
    inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.items = items;
    this.act=act;

    // One typeface is loaded per adapter and reused for all rows.
    tf = Typeface.createFromAsset(act.getAssets(), "SHRUTIB.TTF");
}

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context with attachToRoot false, because RecyclerView adds
        // the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_listview_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
public void onBindViewHolder(final MyViewHolder holder, final int position) {

    // The font is set on each bind, so every row, new or recycled, uses this typeface.
    holder.txtsearch.setTypeface(tf);
    holder.txtsearch.setText(items.get(position));
}

    @Override
    public int getItemCount() {
        return items.size();
    }

}
