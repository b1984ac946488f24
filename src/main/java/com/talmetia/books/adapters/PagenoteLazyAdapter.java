/*
 * ListView adapter that shows note entries, with each row giving a word name and its note
 * description in a font loaded from assets. The constructor keeps the list by reference, takes the
 * Activity's layout inflater and loads the typeface. getView either reuses the row passed in or
 * inflates custom_single_note, then fills both text views for the position.
 */
package com.talmetia.books.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetia.books.ModelClass.Getsetfornote;
import com.talmetia.books.R;

import java.util.ArrayList;

public class PagenoteLazyAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Replaced by the constructor argument, so getCount and getView read the caller's list.
     */
    ArrayList<Getsetfornote> samplenamelist=new ArrayList<Getsetfornote>();
    private int single_chapter_item;
    ProgressDialog pd;
    Typeface tf;
    String loginStatus;
    SharedPreferences seekpref;
    public PagenoteLazyAdapter(Activity act, int single_chapter_item,ArrayList<Getsetfornote> descchapterlist) {
        activity = act;
        samplenamelist=descchapterlist;

        this.single_chapter_item=single_chapter_item;

        // Taken once from the Activity so that getView can inflate rows without looking the
        // inflater up again.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");

    }

    public int getCount() {
        return samplenamelist.size();
    }

    /**
     * Returns the boxed position itself, not the Getsetfornote stored at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Row ids are simply positions, so they change when entries are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflates only when ListView passes no recycled row. With a null parent, the root layout
        // parameters from the layout file are not applied.
        if (convertView == null)
            vi = inflater.inflate(R.layout.custom_single_note, null);

        TextView txtwordname = (TextView) vi.findViewById(R.id.txtwordname);
        TextView txtnotedesc = (TextView) vi.findViewById(R.id.txtnotedesc);

        // The font and both texts are set on every call, so a recycled row never keeps an earlier
        // entry's content.
        txtwordname.setTypeface(tf);
        txtnotedesc.setTypeface(tf);

        txtwordname.setText(samplenamelist.get(position).getWordname());
        txtnotedesc.setText(samplenamelist.get(position).getNotedesc());


        return vi;
    }
}
