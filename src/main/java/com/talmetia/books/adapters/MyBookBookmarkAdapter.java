/*
 * Lists bookmark totals per book, with each row showing a book name followed by its count in
 * parentheses. The constructor loads a font from the app's assets once. onBindViewHolder applies
 * that font to the row's text view before setting the text. Rows are inflated from
 * my_custom_list_layout.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.books.ModelClass.BookmarkDataItem;
import com.talmetia.books.R;

import java.util.ArrayList;

public class MyBookBookmarkAdapter extends RecyclerView.Adapter<MyBookBookmarkAdapter.MyViewHolder>{
    Typeface tf;

    private Context context;
    private int layoutResourceId;
    /**
     * Replaced by the constructor argument, so the adapter shows the caller's list itself.
     */
    ArrayList<BookmarkDataItem> data = new ArrayList<>();

    public MyBookBookmarkAdapter(Context context, int layoutResourceId,
                                 ArrayList<BookmarkDataItem> data) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // Loaded once here and shared by every row, rather than read from assets on each bind.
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
    public MyBookBookmarkAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_custom_list_layout, parent, false);
        return new MyBookBookmarkAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyBookBookmarkAdapter.MyViewHolder holder, final int position) {
        // Applied on every bind, since a freshly inflated row does not carry this typeface.
        holder.list_item_string.setTypeface(tf);
        BookmarkDataItem item = data.get(position);
        // A book name "Gita" with count 3 shows as "Gita(3)", with no space before the
        // parenthesis.
        holder.list_item_string.setText(item.getBooknameStr()+"("+item.getCount()+")");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
