/*
 * Shows chapter history entries as RecyclerView rows, each with the varta as title and a time text
 * built from the entry's timestamp. Entries found in the selected list are drawn with inverted
 * colours: a dark background with white text, instead of a white background with dark text. Both
 * lists are held by reference from the constructor, so a selection changed by the caller shows
 * once the adapter is notified.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.ChapterHistory;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.R;

import java.util.ArrayList;

public class PaginationAdapter1 extends RecyclerView.Adapter<PaginationAdapter1.MyViewHolder> {

    private Activity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle,txttime;
        public LinearLayout  ll_listitem;
        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txttime = view.findViewById(R.id.txttime);
            ll_listitem = view.findViewById(R.id.ll_listitem);
        }
    }


    /**
     * Supplies row count and row content. The constructor replaces this empty list with the
     * caller's list.
     */
    public ArrayList<ChapterHistory> historyArrayList=new ArrayList<ChapterHistory>();
    public ArrayList<ChapterHistory> selectedList;

    public PaginationAdapter1(Activity activity, ArrayList<ChapterHistory> historyArrayList, ArrayList<ChapterHistory> selectedList) {
        // This empty list is overwritten three lines below by the caller's list, so it never
        // reaches onBindViewHolder.
        this.selectedList = new ArrayList<>();
        this.activity = activity;
        this.historyArrayList = historyArrayList;
        // Kept by reference, so additions and removals made by the caller decide which rows are
        // highlighted at the next bind.
        this.selectedList = selectedList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_history_details1, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ChapterHistory historyItem = historyArrayList.get(position);
        // The time text comes from passing the raw timestamp to Common.getDateTime.
        holder.txttime.setText(Common.getDateTime(historyItem.getTimestamp()));
        holder.txtTitle.setText(historyItem.getVarta());

        // Membership is tested with ArrayList.contains, which compares entries through
        // ChapterHistory's equals.
        if (selectedList.contains(historyArrayList.get(position))) {
            holder.ll_listitem.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            holder.txttime.setTextColor(activity.getResources().getColor(R.color.whitecolor));
            holder.txtTitle.setTextColor(activity.getResources().getColor(R.color.whitecolor));
        } else {

            // Both branches set the background and both text colours. Without this, a row rebound
            // after deselection would keep the highlight colours.
            holder.ll_listitem.setBackgroundColor(ContextCompat.getColor(activity, R.color.whitecolor));
            holder.txttime.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.txtTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    /**
     * Each position gets its own view type, so RecyclerView recycles a holder only into the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
