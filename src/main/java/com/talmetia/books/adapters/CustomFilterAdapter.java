/*
 * Relies on ArrayAdapter to inflate or reuse each row and fill it with the label's text, then
 * changes only the font.
 */
package com.talmetia.books.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ListView adapter for the language labels of the book filter dialog. The row layout's root is
 * the TextView that shows the label, drawn in the bundled font.
 */
public class CustomFilterAdapter extends ArrayAdapter<String> {
    Typeface tf;

    public CustomFilterAdapter(Context activity, int single_language_item, ArrayList<String> items) {
        super(activity, single_language_item, items);
        // Loaded once per adapter from the app's assets rather than on every getView.
        tf = Typeface.createFromAsset(getContext().getAssets(), "SHRUTIB.TTF");
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // The cast holds only while the row layout's root is a TextView, which ArrayAdapter also
        // requires when no text view id is given.
        TextView textView = (TextView) super.getView(position, rowView, parent);
        textView.setTypeface(tf);
        return textView;
    }
}
