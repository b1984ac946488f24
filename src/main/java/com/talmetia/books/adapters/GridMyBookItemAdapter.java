package com.talmetia.books.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.MyBookItem;
import com.talmetia.books.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GridMyBookItemAdapter extends ArrayAdapter<MyBookItem> {

    private final Context context;
    private final int layoutResourceId;
    ContextThemeWrapper themedContext;
    SQLiteDatabase db = null;
    DBHandler dbHandler;
    /**
     * Copy of the initial items that filter and filterLanguage draw from; data is the list
     * ArrayAdapter shows, so clearing and refilling it changes the grid.
     */
    ArrayList<MyBookItem> arraylist = new ArrayList<>();
    ArrayList<MyBookItem> data;
    Typeface tf;
    public static final String TAG = "GridMyBookItemAdapter";

    public GridMyBookItemAdapter(Context context, int layoutResourceId,
                                 ArrayList<MyBookItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        dbHandler = new DBHandler(context);
        // The delete handler runs its DELETE statements on this database.
        db = dbHandler.getReadableDatabase();
        themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // font finalise for all views
        tf = Typeface.createFromAsset(getContext().getAssets(),"SHRUTIB.TTF");

        // For Search Button
        this.arraylist.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // The cast needs the adapter to be built with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.image = row.findViewById(R.id.image);
            holder.txtBookName = row.findViewById(R.id.txtBookName);
            holder.imagedownload = row.findViewById(R.id.imagedownload);
            holder.imagedownloaded = row.findViewById(R.id.imagedownloaded);
            holder.imgBtn_bookopt = row.findViewById(R.id.imgBtn_bookopt);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // position and item are captured by the listeners; the delete removes data's entry at this
        // captured position.
        final MyBookItem item = data.get(position);

        holder.txtBookName.setText(item.getBook_namestr());
        // Both download icons stay hidden on this grid; INVISIBLE keeps their space in the layout.
        holder.imagedownloaded.setVisibility(View.INVISIBLE);
        holder.imagedownload.setVisibility(View.INVISIBLE);
        holder.txtBookName.setTypeface(tf);

        String book_imagePath = "file://" + Common.strFilePathWithSlash + item.getBook_idstr() + "/" + item.getBook_thumbpathstr();
        Log.i(TAG, "@@@@@ MyBook, book_imagePath = " + book_imagePath);
        Picasso.get()
                .load(book_imagePath )
                .error(context.getResources().getDrawable(R.drawable.loading))
                .placeholder(context.getResources().getDrawable(R.drawable.loading))
                .into(holder.image);

        holder.imgBtn_bookopt.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // A fresh popup on each tap, anchored on the tapped button.
                final PopupMenu Fileimage_popup = new PopupMenu(context, v);
                Fileimage_popup.getMenu().add("Delete");
                Fileimage_popup.getMenu().add("Cancel");

                Fileimage_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // both entries have id 0, so only the Delete entry opens the confirmation
                        if (menuItem.getItemId() == 0
                                && "Delete".equals(String.valueOf(menuItem.getTitle()))) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                            builder.setTitle("Delete Book!");
                            builder.setMessage("All data of book '" + item.getBook_namestr() + "' is deleted from your device, Are you sure to delete ?");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {

                                    //delete whole book folder
                                    String path = Common.strFilePathWithSlash + item.getBook_idstr();
                                    File fileLocation = new File(path);
                                    // Folder first, then both lists and the grid, then the
                                    // database rows.
                                    DeleteRecursive(fileLocation);

                                    // The item is removed from data and from arraylist, so a later
                                    // filter call does not bring it back into the grid.
                                    data.remove(position);
                                    arraylist.remove(item);
                                    notifyDataSetChanged();

                                    db.execSQL("DELETE FROM bookdetail where book_id=?", new Object[]{item.getBook_idstr()});

                                    db.execSQL("DELETE FROM masterTable where book_id=?", new Object[]{item.getBook_idstr()});


                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface Dialog, int i) {
                                    Dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                        return false;

                    }
                });
                Fileimage_popup.show();
            }
        });
        return row;
    }

    // Search Option
    public void filter(String charText) {
        data.clear();
        if (charText.length() == 0) {
            data.addAll(arraylist);
            notifyDataSetChanged();
        } else {
            for (MyBookItem book : arraylist) {
                // Same matching as the catalogue grid: the name is lowercased, charText is not, so
                // only lowercase search text matches.
                if (book.getBook_namestr().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(book);
                }
            }
        }
        notifyDataSetChanged();
    }

    // Selection by Dropdown Language
    public void filterLanguage(String charText) {
        data.clear();
        if ("All".equals(charText)) {
            data.addAll(arraylist);
            notifyDataSetChanged();
        } else {
            for (MyBookItem book : arraylist) {
                // Exact, case-sensitive comparison; only "All" returns every book.
                if (book.getLang_str().equals(charText)) {
                    data.add(book);
                    notifyDataSetChanged();
                }
            }
        }
        notifyDataSetChanged();
    }

    // Delete recursive function
    private void DeleteRecursive(File fileOrDirectory) {
        Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());

        // Children first, as a directory must be empty before delete can remove it; a failed file
        // delete is logged and the walk goes on.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File newfile = new File(fileOrDirectory, children[i]);

                if (newfile.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + newfile.getPath());
                    DeleteRecursive(newfile);
                } else
                {   Log.d("DeleteRecursive", "Delete File" + newfile.getPath());
                    boolean deleted= newfile.delete();
                    if(!deleted)
                    {
                        Log.d("DeleteRecursive","DELETE FAIL");
                    }
                }
            }
        }
        // Removes the emptied directory or the plain file; its result is not checked.
        fileOrDirectory.delete();
    }

    /**
     * Cached child views of a row, stored in its tag.
     */
    class ViewHolder {
        public TextView txtBookName;
        ImageView image, imagedownload, imagedownloaded, imgBtn_bookopt;
    }
}
