/*
 * Switches the reader to simple mode when its dialog button is pressed. It closes the dialog,
 * stores the mode, clears ratenotnow, increments rateapp_pref, then replaces the reader with
 * BookSimpleViewActivity.
 */
package com.talmetia.books;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class SimpleModeDialogListener implements DialogInterface.OnClickListener {
    final BookViewListener outer;

    SimpleModeDialogListener(final BookViewListener ref) {outer = ref;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent gotoSimpleMode = new Intent(outer.reader.getApplicationContext(), BookSimpleViewActivity.class);
        SharedPreferences.Editor seekedit = BookViewActivity.seekpref.edit();
        seekedit.putString("appmode","simple");
        seekedit.putBoolean("firsttimepref",true);
        seekedit.putInt("insidevarta_pos",BookViewActivity.seekpref.getInt("insidevarta_pos",0));
        seekedit.putBoolean("ratenotnow", false);
        seekedit.putInt("rateapp_pref", (BookViewActivity.seekpref.getInt("rateapp_pref", 0) + 1));
        // The preferences are committed before the new screen starts and before the reader
        // finishes.
        seekedit.commit();

        outer.reader.startActivity(gotoSimpleMode);
        outer.reader.finish();

    }
}
