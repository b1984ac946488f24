/*
 * Binds MeaningItem records to RecyclerView rows, one row per list entry in list order.
 * onCreateViewHolder inflates single_meaning_details, and MyViewHolder keeps its word and meaning
 * text views. onBindViewHolder then fills those views from the item at the bound position. The
 * list is held by reference, so changes made by the caller show only after the adapter is
 * notified.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.MeaningItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class LazyMeaningAdapter extends RecyclerView.Adapter<LazyMeaningAdapter.MyViewHolder> {

    private Activity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtWord,txtMeaning;

        public MyViewHolder(View view) {
            super(view);
            txtWord = view.findViewById(R.id.txtWord);
            txtMeaning = view.findViewById(R.id.txtMeaning);
        }
    }


    /**
     * Shared with the caller, not copied; getItemCount and onBindViewHolder both read it directly.
     */
    ArrayList<MeaningItem> meaningItemArrayList;

    public LazyMeaningAdapter(Activity activity, ArrayList<MeaningItem> meaningItemArrayList) {
        this.activity = activity;
        this.meaningItemArrayList = meaningItemArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_meaning_details, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        MeaningItem meaningItem = meaningItemArrayList.get(position);

        // Empty defaults stand in for a null vyutpatti or type, so those header fields come out
        // blank instead of as the text "null".
        String vyutpati = "";
        String type = "";

        if (meaningItem.getVyutpatti() != null)
            vyutpati = meaningItem.getVyutpatti();

        if (meaningItem.getType() != null)
            type = meaningItem.getType();

        // Fields are tab-joined: dictionary type "A", a null vyutpatti and type "n" give "A\t\tn".
        // The dictionary type is joined as it is.
        holder.txtWord.setText(meaningItem.getDictionaryType() + "\t" + vyutpati + "\t" + type);
        holder.txtMeaning.setText(meaningItem.getMeaning());

    }

    @Override
    public int getItemCount() {
        return meaningItemArrayList.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for a row at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
