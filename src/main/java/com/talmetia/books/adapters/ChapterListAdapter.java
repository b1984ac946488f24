/*
 * RecyclerView adapter that shows each MasterTableItem's display name in one TextView per row,
 * drawn with a typeface loaded from the app assets. Rows are read from the list given to the
 * constructor, so changes to that list show up only after the adapter is notified.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.MyViewHolder> {

    ArrayList<MasterTableItem> data = new ArrayList<>();
    private Activity activity;
    Typeface tf;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView list_item_chapter;

        public MyViewHolder(View view) {
            super(view);
            list_item_chapter = (TextView) view.findViewById(R.id.list_item_chapter);
        }
    }

    public ChapterListAdapter(Activity activity, ArrayList<MasterTableItem> data) {
        this.activity = activity;
        // The caller's list is kept rather than copied, so the item count and contents follow it.
        this.data = data;
        // The typeface is loaded once here and shared by every bound row, instead of being read
        // from the asset on each bind.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
    }

    @Override
    public ChapterListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_chapter_item, parent, false);
        return new ChapterListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChapterListAdapter.MyViewHolder holder, int position) {
        MasterTableItem item = data.get(position);
        holder.list_item_chapter.setTypeface(tf);
        holder.list_item_chapter.setText(item.getMti_file_disp_name());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, which only matters if stable ids are enabled.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is never recycled
        // into a different position. onCreateViewHolder ignores the type and inflates the same
        // layout every time.
        return position;
    }
}
