/*
 * Lets a signed-in user change their password. A button click checks connectivity and the three
 * fields, then an AsyncTask posts a JSON request built from the typed passwords and the session
 * values in the apploginpref preferences. The background step stores the server's msg in
 * logincheckstr, and onPostExecute reads it on the UI thread to pick the dialog text. On a reply
 * of success, confirming the dialog wipes the stored session, writes user_id back as "0" and opens
 * LoginActivity. Any other reply is shown as the dialog text and the screen stays open.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmetia.books.ModelClass.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity{

    SharedPreferences apploginpref;
    Activity activity;
    EditText edtoldpassword, edtnewpassword, edtconfirmnewpassword;
    Button btnchangedpassword;
    String oldPass, newPass;
    ContextThemeWrapper themedContext;

    /**
     * doInBackground writes logincheckstr, and onPostExecute and the dialog listener read it.
     * AsyncTask runs these in order, so the UI thread sees the final value.
     */
    String responseresult = "", logincheckstr = "";
    ProgressDialog pdsync;
    String sendlinkresponsemsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        activity = ChangePasswordActivity.this;
        apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);
        edtoldpassword = findViewById(R.id.edtoldpassword);
        edtnewpassword = findViewById(R.id.edtnewpassword);
        edtconfirmnewpassword = findViewById(R.id.edtconfirmnewpassword);
        // These are read once at creation, so they hold whatever the fields contain at that
        // moment. The click handler reads the fields again when it runs.
        newPass = edtconfirmnewpassword.getText().toString();
        oldPass = edtoldpassword.getText().toString();
        // Dialogs on this screen are built from this wrapper so they take the Holo light dialog
        // theme rather than the activity's theme.
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        btnchangedpassword = findViewById(R.id.btnchangedpassword);
        btnchangedpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: network first, then both new fields non-empty, then the
                // old field non-empty. When an emptiness check fails, the click ends with no
                // message, while a missing network shows an alert.
                if (Common.isNetworkAvailable(activity)) {
                    if ((!edtnewpassword.getText().toString().equals(""))
                            && (!edtconfirmnewpassword.getText().toString().equals(""))) {
                        if ((!edtoldpassword.getText().toString().equals(""))) {
                            // The new password must match its confirmation and differ from the old one.
                            if (!edtnewpassword.getText().toString().equals(edtconfirmnewpassword.getText().toString())) {
                                Toast.makeText(getApplicationContext(), "Password and Confirmed Password do not match.", Toast.LENGTH_LONG).show();
                            } else if (!edtoldpassword.getText().toString().equals(edtconfirmnewpassword.getText().toString())) {
                                sendchangepassworddata(edtoldpassword.getText().toString(),
                                        edtnewpassword.getText().toString(),
                                        edtconfirmnewpassword.getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), "Your New Password is same as your old Password!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Common.showAlertDialog(activity, getString(R.string.app_name),
                            getResources().getString(R.string.validation_internet),
                            false);
                }
            }
        });
    }

    private void sendchangepassworddata(final String oldPass, final String newPass, final String confirmPass) {

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {

                // The dialog is non-cancelable so the user cannot dismiss it while the post is in
                // flight. onPostExecute dismisses it.
                pdsync = new ProgressDialog(themedContext);
                pdsync.setMessage("Please wait...");
                pdsync.setCancelable(false);
                pdsync.show();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    JSONObject jInput = new JSONObject();
                    Common.jsonPut(jInput, "msg", "changepassword");
                    Common.jsonPut(jInput, "newpassword", newPass);
                    // The session values come from the apploginpref preferences. A missing key is
                    // sent as an empty string.
                    Common.jsonPut(jInput, "accesstoken", apploginpref.getString("accesstoken", ""));
                    Common.jsonPut(jInput, "oldpassword", oldPass);
                    Common.jsonPut(jInput, "userid", apploginpref.getString("user_id", ""));
                    Common.jsonPut(jInput, "username", apploginpref.getString("username", ""));

                    // This runs off the UI thread. Any exception here or while building the
                    // request goes to the outer catch, which leaves logincheckstr as it was.
                    responseresult = Common.excutePost(jInput.toString());
                    try {
                        JSONObject jObject = new JSONObject(responseresult);
                        // If the reply is not valid JSON or lacks "msg", logincheckstr takes the
                        // network message, which the dialog shows.
                        logincheckstr = jObject.getString("msg");

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        logincheckstr = getString(R.string.validation_internet);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The returned value is not used. The outcome reaches the UI through logincheckstr
                // instead.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                pdsync.dismiss();

                AlertDialog.Builder builder2 = new AlertDialog.Builder(themedContext);
                // Only the exact string success counts as a change. Any other server text, such as
                // an error message, becomes the dialog body as it is.
                if (logincheckstr.equals("success")) {
                    builder2.setMessage("Your password has been changed, Please login again.");
                } else {
                    builder2.setMessage(logincheckstr);
                }
                builder2.setCancelable(false);

                builder2.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                if (logincheckstr.equals("success")) {
                                    // Log the user out and send them back to the login screen
                                    SharedPreferences.Editor shre = apploginpref.edit();
                                    // Clear and commit remove every key, including the access
                                    // token, before user_id is written back as "0". The finish
                                    // call only queues the activity to close, so the lines after
                                    // it still run.
                                    shre.clear();
                                    shre.commit();
                                    finish();
                                    SharedPreferences.Editor edt = apploginpref.edit();
                                    edt.putString("user_id", "0");
                                    edt.commit();
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                }
                            }
                        });

                builder2.create().show();
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The call to super.onBackPressed already finishes the activity. The lines after it apply
        // the slide animation to the exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
