/*
 * Shows the meaning text of each g2eItem as a RecyclerView row, one row per entry of the g2e list.
 * Rows are inflated from single_meaning_english_details. The holder keeps the single text view
 * that onBindViewHolder fills.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.g2eItem;
import com.talmetia.books.ModelClass.g2gItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class LazyMeaningEnglishAdapter extends RecyclerView.Adapter<LazyMeaningEnglishAdapter.MyViewHolder> {

    private Activity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMeaningEnglish;

        public MyViewHolder(View view) {
            super(view);
            txtMeaningEnglish = view.findViewById(R.id.txtMeaningEnglish);
        }
    }


    /**
     * Row count and row content both come from this list, held by reference from the constructor.
     */
    ArrayList<g2eItem> g2eArrayList;
    ArrayList<g2gItem> g2gArraylist;

    public LazyMeaningEnglishAdapter(Activity activity, ArrayList<g2eItem> g2eArrayList,
                                     ArrayList<g2gItem> g2gArraylist) {
        this.activity = activity;
        this.g2eArrayList = g2eArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_meaning_english_details, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The position indexes the g2e list directly, so it has to stay below the size that
        // getItemCount reports from the same list.
        g2eItem g2eItem = g2eArrayList.get(position);
        holder.txtMeaningEnglish.setText(g2eItem.getMeaning());

    }

    @Override
    public int getItemCount() {
        return g2eArrayList.size();
    }

    /**
     * Each position is its own view type, so a holder is recycled only into the row at the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
