/*
 * Shows one RecyclerView row per ChapterHistory entry, giving its book name and count in
 * parentheses. The constructor keeps the Activity and the list by reference and loads a font from
 * the Activity's assets. Each bind sets that font and the combined text on a row inflated from
 * my_custom_list_layout.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.ChapterHistory;
import com.talmetia.books.R;

import java.util.ArrayList;

public class SearchBookwiseListLazyAdapterforsearch11 extends RecyclerView.Adapter<SearchBookwiseListLazyAdapterforsearch11.MyViewHolder> {
    Typeface tf;

    Activity activity;
    /**
     * Replaced by the constructor argument, so the rows track the caller's list.
     */
    ArrayList<ChapterHistory> chapterDetailList = new ArrayList<ChapterHistory>();
    private static LayoutInflater inflater = null;

    public SearchBookwiseListLazyAdapterforsearch11(Activity activity, int layoutResourceId,
                                                    ArrayList<ChapterHistory> chapterHistoryList)
    {
        this.activity = activity;
        this.chapterDetailList = chapterHistoryList;
        // Read from assets once and applied to every row on bind.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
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
        // The entry at the position supplies both parts: book name "Gita" with count 4 shows as
        // "Gita(4)".
        holder.list_item_string.setText(chapterDetailList.get(position).getBook_name() +"("+ chapterDetailList.get(position).getCount()+")");
    }

    @Override
    public int getItemCount() {

        // One row per history entry; an empty list shows no rows.
        return chapterDetailList.size();
    }


}
