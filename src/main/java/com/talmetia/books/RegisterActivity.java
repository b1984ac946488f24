/*
 * Registration screen: it checks the entered details, posts them in the background and then either
 * saves the new login or shows the failure. setupview binds the views and makes the username field
 * copy the email field, so the username sent is the email as typed. The register button runs
 * getData, which sends only when every field is filled and the checks pass, and then calls
 * sendregisterdata. That method posts a JSON request off the main thread and handles the reply
 * back on it. onStart and onStop share a counter with the other screens to decide when to send the
 * last reading positions.
 */
package com.talmetia.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talmetia.books.ModelClass.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity{

	Activity activity;
	/**
	 * Opened on "prefforstore" during setup; nothing in this screen reads or writes it afterwards.
	 */
	SharedPreferences seekpref;
	/**
	 * Holds "username" and "email_address" after a successful registration, and is read in onStop
	 * for the "ssdmbookapploginpref" flag.
	 */
	SharedPreferences apploginpref;
	Button btnregister;
	/**
	 * Raw reply text from the last registration request.
	 */
	String jsonRegisterReponse = "";
	/**
	 * Value of "msg" from the reply, or "" when the request or parsing failed; onPostExecute picks
	 * the dialog from it.
	 */
	String logincheckstr = "";
	ProgressDialog pdsync;
	EditText edtfirstname,edtusername,edtlastname,edtpassword,edtconfirmpassword,edtemail;
	/**
	 * Dialog theme used for both the progress dialog and the result dialogs.
	 */
	ContextThemeWrapper themedContext;
	String strUsername,strEmail;
    TextView Login;

	TextView mTitle;
	private Toolbar toolbar;
	Resources res;
	
	
	/**
	 * Value of the shared screen counter as this screen last set it in onStart.
	 */
	int tempSession = SplashScreenActivity.sessionDepth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		setupview();
		
			
				// The toolbar's left text acts as a back link to login.
				Login.setOnClickListener(new View.OnClickListener() {

						@Override
					public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
						}
					});
				}
				
		

	
	/**
	 * Closes this screen with the forward slide animation.
	 */
	public void registerMethod(View v)
	{
		finish();
		overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
	}
	private void setupview() {
		activity=this;
		res = getResources();
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);		
    	mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    	
		seekpref=activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
    	apploginpref = getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
    	
    	// Built once here because the background task's dialogs need it after setup.
    	themedContext = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    	
    	
    	Login = (TextView) toolbar.findViewById(R.id.toolbartxtleft);    	
    	
    	mTitle.setText(res.getString(R.string.ssdm_book_register));
    	Login.setText(res.getString(R.string.ssdm_book_login));
    	
    	

		
		edtfirstname=(EditText) findViewById(R.id.register_in_first_name);
		edtlastname=(EditText) findViewById(R.id.register_in_last_name);
		edtusername=(EditText) findViewById(R.id.register_username);
		edtpassword=(EditText) findViewById(R.id.register_password);
		edtemail=(EditText) findViewById(R.id.register_in_email_address);
		edtconfirmpassword=(EditText) findViewById(R.id.register_in_confirm_password);
		btnregister=(Button) findViewById(R.id.login_page_btn_log_in);
		// The username always mirrors the typed email address
		edtemail.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             edtusername.setText(s);
          }
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
          @Override
          public void afterTextChanged(Editable s) {
          }
        }); 
		// These read the fields once during setup, before anything has been typed, so later edits
		// do not change them.
		strUsername=edtusername.getText().toString();
		strEmail=edtemail.getText().toString();
		// The click only passes the service address to getData; the request goes out only if
		// validation there succeeds.
		btnregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getData("https://library-service.example/webservice/index.php"); 	
			}
		});
		
}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: network,
	 * then empty fields (not trimmed), then email format, then matching passwords, then length.
	 */
	private void getData(String strURL) {
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// test for connection
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {// check if
																// network
																// connected

			if(!edtfirstname.getText().toString().equals("") && !edtlastname.getText().toString().equals("") && !edtemail.getText().toString().equals("") && !edtusername.getText().toString().equals("") && !edtpassword.getText().toString().equals("") && !edtconfirmpassword.getText().toString().equals("")){
				
		    String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		    
		 
			// The pattern check, the request and the stored values all use the trimmed address.
			String email=edtemail.getText().toString().trim();
			Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
    		Matcher matcher = pattern.matcher(email);
			if(matcher.matches()){

				
				if(edtpassword.getText().toString().equals(edtconfirmpassword.getText().toString()))
				 {
					// Length above 5 means six or more: "abcde" is refused and "abcdef" is sent.
					if(edtpassword.getText().toString().length() > 5)
					 {
						// The username is trimmed here even though it holds the same text as the
						// email field.
						sendregisterdata(strURL,edtfirstname.getText().toString(), 
								edtpassword.getText().toString(),edtusername.getText().toString().trim(),
								email,edtlastname.getText().toString());
					 }
					else
					{
						Toast.makeText(getApplicationContext(), "Password must contain more than six characters.", Toast.LENGTH_LONG).show();
					}
				}else{

					Toast.makeText(getApplicationContext(), "Password and Confirmed Password do not match.", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Email id invalid.", Toast.LENGTH_LONG).show();
					}
			}else{
				Toast.makeText(getApplicationContext(), "Please fill all details first.", Toast.LENGTH_LONG).show();
			}		
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
	    }
	
	}
	
	/**
	 * Runs the request in an AsyncTask. onPreExecute and onPostExecute run on the main thread, and
	 * only doInBackground does the network work.
	 */
	private void sendregisterdata(final String url, final String firstname, final String passwordstr, final String username, final String email, final String Lastname) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {	
				pdsync=new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				// Not cancelable, so the form cannot be submitted again while a request is in
				// flight.
				pdsync.setCancelable(false);
				pdsync.show();	
			}
				
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				
				try{	
					
						// The server tells the action apart by "msg" set to "register"; the
						// password is sent as typed.
						JSONObject json = new JSONObject();			
						Common.jsonPut(json, "firstname",firstname);
						Common.jsonPut(json, "password",passwordstr);
						Common.jsonPut(json, "username",username);		
						Common.jsonPut(json, "email",email);
						Common.jsonPut(json, "msg", "register");
						Common.jsonPut(json, "lastname",Lastname);
						
						// A network or JSON error clears logincheckstr.
						jsonRegisterReponse = Common.excutePost(json.toString());
						
						JSONObject reply=new JSONObject(jsonRegisterReponse);
						 logincheckstr = reply.getString("msg");									
				}catch(Exception e){
					logincheckstr = "";
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pdsync.dismiss();
				
				// An empty status (failed request or unreadable reply) shows the network message;
				// every other outcome than the exact string "success" shows the username-taken dialog.
				if(logincheckstr.equals("success"))
				{
					// commit writes synchronously, so LoginActivity can read these values once it
					// opens.
					SharedPreferences.Editor editor1 = apploginpref.edit();
					editor1.putString("username",username);		
					editor1.putString("email_address",email);			
					editor1.commit();
					
					AlertDialog.Builder builder1 = new AlertDialog.Builder(themedContext);
					builder1.setMessage("You have Successfully Registered. Please Verify Your Account By Clicking Verify Link in Your "+"\""+email+"\""+" Email Address.");
					builder1.setCancelable(false);
					builder1.setNegativeButton("OK", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
									dialog.dismiss();
									 // Only dismissing this dialog moves on; it opens login and
									 // closes registration.
									 Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
									System.out.println("Finish Actvity...");
								}
							});

					AlertDialog alert11 = builder1.create();		

					alert11.show();
					
				}
				else
				{
					
					AlertDialog.Builder builder1 = new AlertDialog.Builder(themedContext);
					builder1.setMessage(logincheckstr.equals("") ? res.getString(R.string.validation_internet) : "Username Already Exist, Please Choose Another Username.");
					builder1.setCancelable(false);
					builder1.setNegativeButton("OK", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
							
								}
							});

					AlertDialog alert11 = builder1.create();		

					alert11.show();

				}

			}

				
			}.execute();
		}
	
	@Override
 	protected void onStart() {
 		super.onStart();
 		// Each screen raises the shared counter when it starts and records the value it reached.
 		SplashScreenActivity.sessionDepth++;
 		tempSession = SplashScreenActivity.sessionDepth;
 		
 	}
 	
 	@Override
 	protected void onStop() {
 		super.onStop();
 		
 		// In Android the next screen's onStart runs before this onStop. If that screen raises the
 		// counter the same way, the values differ and nothing is sent; for example, tempSession 3
 		// against a counter of 4. When the app only goes to the background the counter stays at 3,
 		// so positions are sent, but only if the login flag is set.
 		if(SplashScreenActivity.sessionDepth != tempSession || !apploginpref.getBoolean("ssdmbookapploginpref", false))
 		  return;
 		BookViewActivity.sendLastPositions(); 
 	}
	
}
