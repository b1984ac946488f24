/*
 * Shows ChapterHistory entries in a RecyclerView, one row per entry with its formatted timestamp
 * and search word, and highlights each row whose entry is also in selectedList. The adapter keeps
 * the caller's list objects by reference. Adding to or removing from either list outside changes
 * what the next bind draws and counts, so the caller must notify the adapter after such changes.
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

public class SearchPaginationAdapter extends RecyclerView.Adapter<SearchPaginationAdapter.MyViewHolder> {
    public ArrayList<ChapterHistory> historyArrayList = new ArrayList<>();
    public ArrayList<ChapterHistory> selectedList;
    private Activity activity;

    public SearchPaginationAdapter(final Activity activity, final ArrayList<ChapterHistory> historyArrayList, final ArrayList<ChapterHistory> selectedList) {
        this.historyArrayList = new ArrayList<>();
        this.activity = activity;
        // The caller's list object is kept, not a copy, so getItemCount follows whatever the
        // caller does to it.
        this.historyArrayList = historyArrayList;
        this.selectedList = selectedList;
    }

    public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_history_details1, viewGroup, false));
    }

    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        final ChapterHistory chapterHistory = this.historyArrayList.get(position);
        myViewHolder.txttime.setText(Common.getDateTime(chapterHistory.getTimestamp()));
        myViewHolder.txtTitle.setText(chapterHistory.getSearchword());
        // The match uses contains, which compares entries by ChapterHistory.equals. Both branches
        // set the background and both text colours because a recycled holder still carries the
        // colours of the row it showed before.
        if (this.selectedList.contains(this.historyArrayList.get(position))) {
            myViewHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimaryDark));
            myViewHolder.txttime.setTextColor(activity.getResources().getColor(R.color.whitecolor));
            myViewHolder.txtTitle.setTextColor(activity.getResources().getColor(R.color.whitecolor));
        } else {
            myViewHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.whitecolor));
            myViewHolder.txttime.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            myViewHolder.txtTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public int getItemCount() {
        return this.historyArrayList.size();
    }

    /**
     * Each position becomes its own view type, and RecyclerView only reuses a holder for the same
     * type. So a holder created for row 5 is only ever rebound to row 5, while onCreateViewHolder
     * ignores the type and inflates the same layout every time.
     */
    public int getItemViewType(final int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView txttime;
        public LinearLayout ll_listitem;

        public MyViewHolder(final View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txttime = view.findViewById(R.id.txttime);
            ll_listitem = view.findViewById(R.id.ll_listitem);
        }
    }
}
