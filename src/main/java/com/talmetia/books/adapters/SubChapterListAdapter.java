/*
 * Supplies a ListView with one row per MasterTableItem, showing its display name in the
 * SHRUTIB.TTF typeface. Rows are inflated from the layout id given to the constructor and are
 * reused when the list passes one back. The same list object goes to ArrayAdapter and to the data
 * field, so the count and the lookups agree.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class SubChapterListAdapter extends ArrayAdapter<MasterTableItem> {
    private Context context;
    private int single_chapter_item;
    ArrayList<MasterTableItem> data = new ArrayList<MasterTableItem>();
    Typeface tf;

    public SubChapterListAdapter(Context activity, int single_chapter_item, ArrayList<MasterTableItem> data) {
        super(activity, single_chapter_item, data);
        this.context = activity;
        this.single_chapter_item = single_chapter_item;
        this.data = data;
        tf = Typeface.createFromAsset(getContext().getAssets(), "SHRUTIB.TTF");
    }

    public int getCount() {
        // Uses the list handed to the constructor, the same object ArrayAdapter holds.
        return data.size();
    }

    public long getItemId(final int position) {
        // The row id is just the position, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            // The context is cast to Activity to get its inflater, so this adapter must be built
            // with an Activity context.
            rowView = ((Activity) context).getLayoutInflater().inflate(single_chapter_item, parent, false);
        }
        TextView textView = rowView.findViewById(R.id.list_item_chapter);
        MasterTableItem item = data.get(position);
        textView.setTypeface(tf);
        textView.setText(item.getMti_file_disp_name());
        return rowView;
    }
}
