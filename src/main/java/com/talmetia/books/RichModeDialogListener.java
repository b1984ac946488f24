/*
 * Switches the reader to rich mode when its dialog button is pressed: stores the mode, sets
 * firsttimepref, clears ratenotnow, increments the rateapp_pref counter and closes the dialog.
 */
package com.talmetia.books;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RichModeDialogListener implements DialogInterface.OnClickListener{

    final BookViewListener outer;

    RichModeDialogListener(final BookViewListener ref) {outer = ref;}

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SharedPreferences.Editor seekedit = BookViewActivity.seekpref.edit();
        seekedit.putString("appmode","rich");
        seekedit.putBoolean("firsttimepref",true);
        // Rewriting the current value, with a default of 0, keeps the key present after the
        // commit.
        seekedit.putInt("insidevarta_pos",BookViewActivity.seekpref.getInt("insidevarta_pos",0));
        seekedit.putBoolean("ratenotnow", false);
        seekedit.putInt("rateapp_pref", (BookViewActivity.seekpref.getInt("rateapp_pref", 0) + 1));
        seekedit.commit();
        dialog.dismiss();


    }
}
