/*
 * Shows the logged-in user's first name, last name, username and email from "apploginpref". If the
 * "ssdmbookapploginpref" flag is not set, it opens LoginActivity and finishes. The logout button
 * asks for confirmation, then wipes "apploginpref", leaves "user_id" as "0" and opens
 * LoginActivity. Change password opens ChangePasswordActivity on top of this screen. Like the
 * other screens, onStart and onStop use SplashScreenActivity.sessionDepth to decide when to send
 * reading positions. A readable database handle is opened in onCreate and closed in onDestroy.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmetia.books.ModelClass.DBHandler;

public class UserProfileActivity extends Activity {

    Activity activity;
    TextView edtprofilefirstname, edtprofilelastname, edtprofileusername,
            edtprofileuemailid;
    Button btnchangepassword;
    SharedPreferences apploginpref, seekpref;
    ImageButton imgbtnlogout;

    SQLiteDatabase db;
    DBHandler dbHandler;

    ImageButton imagbtnhome;
    ContextThemeWrapper themedContext;

    int tempSession = SplashScreenActivity.sessionDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        activity = this;

        apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);

        edtprofilefirstname = (TextView) findViewById(R.id.edtprofilefirstname);
        edtprofilelastname = (TextView) findViewById(R.id.edtprofilelastname);
        edtprofileusername = (TextView) findViewById(R.id.edtprofileusername);
        edtprofileuemailid = (TextView) findViewById(R.id.edtprofileuemailid);
        btnchangepassword = (Button) findViewById(R.id.btnchangepassword);
        imgbtnlogout = (ImageButton) findViewById(R.id.imgbtnsettingforlogout);
        imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);

        // Missing keys show as empty text; the values are read once and are not refreshed when the
        // screen returns from ChangePasswordActivity.
        edtprofilefirstname.setText(apploginpref.getString("firstname", ""));
        edtprofilelastname.setText(apploginpref.getString("lastname", ""));
        edtprofileusername.setText(apploginpref.getString("username", ""));
        edtprofileuemailid.setText(apploginpref.getString("useremail", ""));

        seekpref = activity.getSharedPreferences("prefforstore",
                MODE_PRIVATE);
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        themedContext = new ContextThemeWrapper(activity,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        // finish() does not end onCreate, so the listeners below are still attached before the
        // screen closes.
        if (!apploginpref.getBoolean("ssdmbookapploginpref", false)) {
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.fb_slide_in_from_right,
                    R.anim.fb_forward);
        }

        imagbtnhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgbtnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        themedContext);

                alertDialogBuilder.setTitle("Logout!!");

                // The button labelled "No" is the positive button and only dismisses. The "YES"
                // action is on the negative button. setCancelable(false) forces one of the two.
                alertDialogBuilder.setMessage("Do You Want to Logout?")

                        .setCancelable(false)
                        .setPositiveButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {

                                        dialog.dismiss();

                                    }
                                })

                        .setNegativeButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {

                                        dialog.dismiss();

                                        SharedPreferences.Editor editor = apploginpref
                                                .edit();
                                        // Clearing and committing first removes every login key,
                                        // including the login flag. The second edit then writes
                                        // only "user_id" = "0", so afterwards the flag reads as
                                        // false everywhere.
                                        editor.clear();
                                        editor.commit();

                                        SharedPreferences.Editor editor1 = apploginpref.edit();
                                        editor1.putString("user_id", "0");
                                        editor1.commit();

                                        Intent intent = new Intent(
                                                activity,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        // Finishing keeps the logged-out profile off the back
                                        // stack behind the login screen.
                                        finish();

                                    }

                                });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });

        btnchangepassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(activity,
                        ChangePasswordActivity.class);
                // This screen is not finished, so back from ChangePasswordActivity returns here.
                // The count check in onStop sees that screen's onStart and does not send
                // positions.
                startActivity(intent);
                overridePendingTransition(R.anim.fb_slide_in_from_right,
                        R.anim.fb_forward);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SplashScreenActivity.sessionDepth++;//incrementing for every activity in your application
        // Records the counter after this screen's own increment, so onStop can tell whether any
        // later onStart ran.
        tempSession = SplashScreenActivity.sessionDepth;
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (SplashScreenActivity.sessionDepth == tempSession && apploginpref.getBoolean("ssdmbookapploginpref", false)) {      // no other activity started since this one: save the last reading position
            BookViewActivity.sendLastPositions();
        }

    }

    @Override
    protected void onDestroy() {
        // The handle opened in onCreate is released with the screen.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The override reverses the slide direction used when screens are opened.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }
}
