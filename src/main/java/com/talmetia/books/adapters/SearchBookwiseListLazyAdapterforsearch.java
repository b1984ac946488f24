/*
 * Shows search hits grouped by book. Each RecyclerView row gives a book name and its hit count in
 * parentheses, read from two lists indexed in step. The constructor stores the lists by reference
 * and loads a font from assets once. Each bind applies that font and the combined text to a row
 * inflated from my_custom_list_layout.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.R;

import java.util.ArrayList;

public class SearchBookwiseListLazyAdapterforsearch extends RecyclerView.Adapter<SearchBookwiseListLazyAdapterforsearch.MyViewHolder> {

    /**
     * Parallel to countList: the entry at index i here pairs with the count at index i there.
     */
    private ArrayList<String> listBookNAme = new ArrayList<String>();
    /**
     * Has to be at least as long as listBookNAme, because each row reads the count at the same
     * index as its name.
     */
    private ArrayList<Integer> countList = new ArrayList<Integer>();
    private static LayoutInflater inflater = null;
    private int layoutResourceId;
    private Context context;
    private ArrayList<String> listBookId;
    Typeface tf;
    public SearchBookwiseListLazyAdapterforsearch(Context context, int layoutResourceId,
                                                  ArrayList<String> listBookNAme,
                                                  ArrayList<Integer> countList,
                                                  ArrayList<String> listBookId) {
        // All three lists are kept by reference from the caller; none are copied.
        this.listBookNAme = listBookNAme;
        this.layoutResourceId = layoutResourceId;
        this.countList = countList;
        this.context = context;
        this.listBookId = listBookId;
        // Loaded once per adapter so that every row shares one typeface.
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
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.list_item_string.setTypeface(tf);
        // The name and count at the same index are joined: "Gita" with 7 shows as "Gita(7)".
        holder.list_item_string.setText(listBookNAme.get(position) +"("+ countList.get(position)+")"

        );
    }


    @Override
    public int getItemCount() {

        // The row count comes from the name list alone, so the count list must not be shorter than
        // it.
        return listBookNAme.size();
    }


}
