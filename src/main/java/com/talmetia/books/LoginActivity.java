/*
 * Logs a user in against a remote JSON endpoint and, on success, stores the profile in
 * SharedPreferences and moves notes, bookmarks and annotations saved under user id 0 to the new
 * user id. onCreate builds the screen through setupview and asks Firebase for a messaging token,
 * which lands in idToken and goes out with the login request. Login and forgot-password each run a
 * background task that posts JSON through Common.excutePost, keeps the raw reply and its status in
 * fields, and branches on that status in onPostExecute. setupview also registers a push-message
 * receiver and a GCM registration, which onDestroy undoes. onStart and onStop share
 * SplashScreenActivity.sessionDepth to decide when last reading positions are sent.
 */
package com.talmetia.books;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.push_notification_service.ServerUtilities;
import com.talmetia.books.push_notification_service.WakeLocker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Preferences file "apploginpref" that holds the session flags and the profile; setupview
	 * reads loginsuccess from it to decide whether this screen is skipped.
	 */
	SharedPreferences apploginpref;
	SharedPreferences seekpref;
	private Toolbar toolbar;
	TextView mTitle, mTitleleft, txtregister;
	// Check Login TextViews
	TextView txtforgotpassword;
	
	// Check Login Edittexts
	EditText edtloginusername;
	EditText edtloginpassword;
	Button btnlogin;
	/**
	 * Raw reply of the last login request, written on the background thread and read in
	 * onPostExecute; an empty value sends onPostExecute to the network message, and the
	 * resend-link task also overwrites it.
	 */
	String responseresult = "";
	String logincheckstr = ""; // For Success, Unverified, Not exist, Failed
	String sendlinkresponsemsg = "";
	/**
	 * These four are filled from an "unverified" reply; a key missing from that reply leaves its
	 * field at its earlier value, and the resend-link request reuses the key and email.
	 */
	String unverifiedactivationkey = "";
	String unverifieduseremail = "";
	String unverifiedusername = "";
	String unverifiedresendmsg = "";
	Dialog dialogfotgotpass;
	String device_Id;
	/**
	 * GCM registration id read in setupview; it stays empty until GCMRegistrar holds a stored id.
	 */
	public static String regId = "";
	/**
	 * Server-registration task; onPostExecute sets it back to null, so onDestroy cancels it only
	 * while it is still running.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	EditText edtusername;
	ContextThemeWrapper  themedContext ;
	/**
	 * Snapshot of sessionDepth taken in onStart and compared in onStop.
	 */
	int tempSession = SplashScreenActivity.sessionDepth;
	android.content.res.Resources res ;
	/**
	 * Raw reply and status of the forgot-password request, mirroring responseresult and
	 * logincheckstr for login.
	 */
	String responseresultforgotpass ="", logincheckstrforgotpass = "";
	TelephonyManager telephonyManager ;
	Activity activity ;
	/**
	 * Shared by both request tasks; each onPreExecute replaces it, so onPostExecute dismisses the
	 * dialog shown last.
	 */
	ProgressDialog pdsync;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setupview may call finish() when a session exists, but onCreate still goes on to
		// initialize Firebase and request a token.
		setupview();
		
		 // Initializing first lets FirebaseMessaging.getInstance() below find a default app.
		 FirebaseApp.initializeApp(this);
		 // The token arrives asynchronously. A login sent before this callback runs goes out
		 // without a device token.
		 FirebaseMessaging.getInstance().getToken()
	                .addOnCompleteListener(new OnCompleteListener<String>() {
	                    @Override
	                    public void onComplete(Task<String> task) {
	                        // On failure idToken stays null, so login requests carry no token
	                        // keys.
	                        if (!task.isSuccessful()) {
	                            return;
	                        }

	                        // Get new FCM registration token
	                       idToken = task.getResult();

	                        // Log
	                        Log.i("Token",idToken);
	                    }
	                });
		
	}
	/**
	 * Set only by the token callback in onCreate; after a successful login it is also stored as
	 * device_token in apploginpref.
	 */
	String idToken;

	// Setting layout items
	private void setupview() {
		// activity and themedContext are used by every later dialog; the Holo light dialog theme
		// styles the alerts and progress dialogs.
		activity = this;
		res = getResources();
		themedContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
		mTitleleft  = (TextView)toolbar.findViewById(R.id.toolbartxtleft);
		txtregister   = (TextView)toolbar.findViewById(R.id.toolbartxtright);
		mTitle.setText(res.getString(R.string.ssdm_book_login));
		mTitleleft.setText(res.getString(R.string.ssdm_book_cancel));
		txtregister.setText(res.getString(R.string.ssdm_book_register ));
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);
		seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
		// Check for login
		edtloginusername = (EditText) findViewById(R.id.log_in_page_edt_user_name);
		edtloginpassword = (EditText) findViewById(R.id.log_in_page_edt_password);
		btnlogin = (Button) findViewById(R.id.login_page_btn_log_in);
		txtforgotpassword = (TextView) findViewById(R.id.login_page_txt_forgot_password);
		
		// Without a session user_id is reset to "0". Notes, bookmarks and annotations saved under 0
		// are later handed to whoever logs in. A logged-in user keeps their id.
		if (apploginpref.getBoolean("loginsuccess", false) == false) {
			SharedPreferences.Editor editor = apploginpref.edit();
			editor.putString("user_id", "0");
			editor.commit();
		}
		// finish() does not end setupview, so even when forwarding to the splash screen the
		// listeners and GCM registration below still run.
		if (apploginpref.getBoolean("loginsuccess", false) == true) {
			startActivity(new Intent(LoginActivity.this, SplashScreenActivity.class));
			finish();
		}
		txtregister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registering starts from the guest id "0", so anything saved before registering
				// stays under that id.
				SharedPreferences.Editor editor = apploginpref.edit();
				editor.putString("user_id", "0");
				editor.commit();
				Intent in = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
				
			}
		});
		mTitleleft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves for MainActivity without logging in and finishes this screen.
				Intent mainIntent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});
		

		// onClick Listiner
		btnlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order (network, username, password) and the first failing one
				// shows its alert; only then is the permission checked.
				if (Common.isNetworkAvailable(activity) == false) {
					Common.showAlertDialog(activity, getString(R.string.app_name), getResources().getString(R.string.validation_internet), false);
					
				} else if (Common.isEmptyEditText(edtloginusername) == true) {
					Common.showAlertDialog(themedContext, getString(R.string.app_name), "Enter Username ", true);
				}
				else if (Common.isEmptyEditText(edtloginpassword) == true) {
					Common.showAlertDialog(themedContext, getString(R.string.app_name), "Enter Password ", true);
				}
				
				
				else {
					Log.i("Andoird Version", "Android Verision Check: 23");

					Log.i("myregid", regId);
					// On API 23 and up the login is sent only when READ_PHONE_STATE is granted;
					// otherwise Common.PhonePermission is called and nothing is sent on this tap.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // check for android 6 and
														// more
					{
						if (ContextCompat.checkSelfPermission(activity,
								Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

							Log.i("Andoird Version", idToken + "");
							sendlogindata(edtloginusername.getText()
									.toString(), edtloginpassword.getText()
									.toString());

						} else {
							Log.i("Andoird Version", "eLSE");
							Common.PhonePermission(activity, themedContext);
						}

					} else {
						sendlogindata(edtloginusername.getText().toString(),
								edtloginpassword.getText().toString());
					}

				}
			}
		});

		txtforgotpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, and edtusername is pointed at its field, so
				// the OK handler always reads the newest dialog.
				dialogfotgotpass= new Dialog(LoginActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialogfotgotpass.setContentView(R.layout.forgot_password);
				dialogfotgotpass.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialogfotgotpass.setCanceledOnTouchOutside(true);
				dialogfotgotpass.setCancelable(true);
				Button btnOk = (Button) dialogfotgotpass.findViewById(R.id.buttonOkNote);
				edtusername = (EditText)dialogfotgotpass.findViewById(R.id.edtusername);
				btnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Common.isNetworkAvailable(activity) == false) {
							Common.showAlertDialog(activity, getString(R.string.app_name), getResources().getString(R.string.validation_internet), false);
							
						} else if (Common.isEmptyEditText(edtusername) == true) {
							Common.showAlertDialog(themedContext, getString(R.string.app_name), "Enter username", true);
						}
						else
						{
						sendforgotpassworddata(edtusername.getText().toString());
						}
					}
				});

				dialogfotgotpass.show();
				
			}
		});
		
		// If checkDevice or checkManifest throws, the receiver is never registered and regId keeps
		// its earlier value; onDestroy then catches the failed unregister.
		try {

			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.talmetia.books.push_notification_service.DISPLAY_MESSAGE"));
			regId = GCMRegistrar.getRegistrationId(activity);
			// An empty id means no GCM registration yet; register works asynchronously, so regId
			// is still empty when it is logged here.
			if (regId.equals("")) {
				GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID"

				);
				Log.i("device token", regId);
			} else {
				// The device has an id but the app server has not recorded it, so
				// ServerUtilities.register runs off the main thread.
				if (!GCMRegistrar.isRegisteredOnServer(activity)) {
					final Context context = activity;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							ServerUtilities.register(context, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("myregid", regId);

	}

	/**
	 * Posts msg=forgotpassword with the entered username, then on the main thread shows the masked
	 * email, a network message or "Username does not exist." depending on the reply's "msg".
	 */
	private void sendforgotpassworddata(final String stredtusername) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				pdsync.setCancelable(false);
				pdsync.show();

			}

			@Override
			protected Integer doInBackground(Void... params) {

				try {
					JSONObject request = new JSONObject();
					Common.jsonPut(request, "msg", "forgotpassword");
					Common.jsonPut(request, "username", stredtusername);

					responseresultforgotpass = Common.excutePost(request.toString());
					JSONObject reply = new JSONObject(responseresultforgotpass);
					// A reply without "msg" throws here and is caught, leaving the status "".
					logincheckstrforgotpass = reply.getString("msg");
				}

				catch (Exception e) {
					e.printStackTrace();
					logincheckstrforgotpass = "";
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				pdsync.dismiss();

				// A failed request or unreadable reply clears the status and shows the network
				// message; any other status than "success" shows "Username does not exist."
				if (logincheckstrforgotpass.equals("success")) 
				{
					String useremailid = "";
					try {
						JSONObject reply = new JSONObject(responseresultforgotpass);
						useremailid = reply.getString("email");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String name=useremailid.split("@")[0];
					String domain=useremailid.split("@")[1];
					// Keep the first three characters of the local part and mask the rest
					name=name.substring(0, Math.min(3, name.length()))+"*****"+"@"+domain;
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);
					alertDialog.setMessage("Reset Password link sent on "+name		);
					alertDialog.setCancelable(false);
					alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
							// OK closes both the alert and the forgot-password dialog; the
							// not-found branch closes only the alert, so the user can correct the
							// username.
							dialogfotgotpass.dismiss();
							
						}
						});
					alertDialog.create().show();
				} else if (logincheckstrforgotpass.equals("")) {
					Common.showAlertDialog(activity, getString(R.string.app_name), getResources().getString(R.string.validation_internet), false);
				} else 
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);
					alertDialog.setMessage("Username does not exist.");
					alertDialog.setCancelable(false);
					alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
						});
					alertDialog.create().show();
				}

			}
		}.execute();
	}

	/**
	 * Posts the credentials with the Firebase token, then on the main thread acts on the reply's
	 * "response" code: it saves the session and reassigns guest data on success, or shows a dialog
	 * for the other codes.
	 */
	private void sendlogindata(final String strLogin, final String strLoginPass) {

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				pdsync.setCancelable(false);
				pdsync.show();

			}

			@Override
			protected Integer doInBackground(Void... params) {

				try {
					telephonyManager = (TelephonyManager) getApplicationContext()
							.getSystemService(Context.TELEPHONY_SERVICE);

					JSONObject request = new JSONObject();
					// Request body: username, password, msg "login", device_name "android" and the
					// two token keys.
					Common.jsonPut(request, "username", strLogin);
					Common.jsonPut(request, "password", strLoginPass);
					Common.jsonPut(request, "msg", "login");
					Common.jsonPut(request, "device_name", "android");
					// Until the token callback has run, idToken is null and both token keys
					// are left out.
					Common.jsonPut(request, "device_token", idToken);
					Common.jsonPut(request, "push_device_token", idToken);
					// The request holds the password and the reply the access token, so neither
					// is logged.
					Log.i("json", "login request");

					responseresult = Common.excutePost(request.toString());
					Log.i("response", "login reply: " + responseresult.length() + " chars");
					JSONObject reply = new JSONObject(responseresult);
					// Login reads its status from "response", while forgot-password and resend
					// read "msg".
					logincheckstr = reply.getString("response");
				}

				catch (Exception localException1) {
					// Clearing responseresult is what routes onPostExecute to the network message.
					responseresult = "";
					logincheckstr = "";
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer localInteger) {
				super.onPostExecute(localInteger);
				pdsync.dismiss();
				// responseresult and logincheckstr are fields. A failed request or unreadable reply
				// clears both and shows the network message.
				if (!responseresult.equals("")) // For Getting Response from Website
				{
					
					// Handled codes are success, failed, unverified and notexist; any other
					// non-empty code matches no branch, and no message is shown once the progress
					// dialog closes.
					if (logincheckstr.equals("success")) // for Success
					{
						SharedPreferences.Editor editor = apploginpref.edit();
						// This flag gates the BookViewActivity.sendLastPositions() call in onStop.
						editor.putBoolean("ssdmbookapploginpref", true);
						
						try {
							JSONObject reply = new JSONObject(responseresult);
							// All values share one editor; if any key is missing, getString throws
							// before commit, so neither loginsuccess nor ssdmbookapploginpref is
							// saved, yet the screen still finishes and opens MainActivity.
							editor.putBoolean("loginsuccess", true);
							editor.putString("user_id", reply.getString("user_id"));
							editor.putString("username", reply.getString("username"));
							editor.putString("useremail", reply.getString("useremail"));
							editor.putString("firstname", reply.getString("firstname"));
							editor.putString("device_token", idToken);
							editor.putString("lastname", reply.getString("lastname"));
							editor.putString("accesstoken", reply.getString("accesstoken"));
							
							editor.commit();
							
						try {
							DBHandler dh = new DBHandler(LoginActivity.this);
							SQLiteDatabase db = dh.getReadableDatabase();
							// Sums synced rows for the user across the three tables; for example,
							// 2 annotations, 0 bookmarks and 3 notes give "5". Each count(*)
							// yields one row, so the sum is 0 rather than empty when nothing
							// matches.
							String countQuery = "select sum(temp) from " +
									"(";
									countQuery+="SELECT count(*) AS temp "+
									" FROM Annotationmaster A "+
									" where A.UseridAnnotationmaster=? AND annotationissync=1"
									+" UNION ALL SELECT count(*) AS temp from bookmarkDetail B "+
									" where B.Useridbookmark=? AND bookmarkissync=1"+
									" UNION ALL SELECT count(*) AS temp from tablenotemaster N "+
									" where N.user_id_note=? AND noteissync=1";
									countQuery +=	")";
									
							String loginUserId = reply.getString("user_id");
							// The same user id is bound to each of the three placeholders.
							Cursor cursor = db.rawQuery(countQuery, new String[]{loginUserId, loginUserId, loginUserId});

							// startManagingCursor ties the cursor's lifetime to this activity.
							startManagingCursor(cursor);

							// Read data and update to UI
							String countText = "";
							// The aggregate yields a single row, so the loop leaves countText
							// holding that one sum.
							while (cursor.moveToNext()) {
								// First Query
								countText = cursor.getString(0);

							}
							// If countText is not a number, this throws and the outer catch skips the
							// user-id updates below.
							int syncedCount = Integer.parseInt(countText);
							// new_user_check becomes "0" when this device already has synced data
							// for the user, and "1" otherwise.
							if (syncedCount > 0) {
								SharedPreferences.Editor editornew_user_check = apploginpref.edit();	
								editornew_user_check.putString("new_user_check", "0");
								editornew_user_check.commit();
								
								
							}else
							{
								SharedPreferences.Editor editornew_user_check = apploginpref.edit();	
								editornew_user_check.putString("new_user_check", "1");
								editornew_user_check.commit();
							}
							SQLiteDatabase dbb = dh.getReadableDatabase();
						try{
							// Rows saved while logged out under user id 0 move to the id committed
							// above; each table has its own try, so a failure on one still lets
							// the others update.
							String statementupdate = "UPDATE tablenotemaster set user_id_note=? where user_id_note=0";
							dbb.execSQL(statementupdate, new Object[]{apploginpref.getString("user_id", "")});
							}
							catch(Exception e)
							{
								
							}
							  try{
								  String statementupdatebookmark = "UPDATE bookmarkDetail set Useridbookmark=? where Useridbookmark=0";
									dbb.execSQL(statementupdatebookmark, new Object[]{apploginpref.getString("user_id", "")});}catch(Exception e){}
									
							
								  try{
									  String statementupdateannotation = "UPDATE Annotationmaster set UseridAnnotationmaster=? where UseridAnnotationmaster=0";
										dbb.execSQL(statementupdateannotation, new Object[]{apploginpref.getString("user_id", "")});

										}catch(Exception e){}									
							
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
							
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						

						// Reached for every success reply, even when parsing or the database work
						// failed above.
						finish();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
					} 

					else if (logincheckstr.equals("failed")) // for Failed
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);
						alertDialog.setMessage("Login failed, please check your username or password !");
						alertDialog.setCancelable(false);
						alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					} else if (logincheckstr.equals("unverified"))
					{
						JSONObject jObjforunverified;
						try {
							// Each key is read in its own try, so one missing key does not stop
							// the others from being read.
							jObjforunverified = new JSONObject(responseresult);
							try {
								unverifiedactivationkey = jObjforunverified.getString("activationkey");
							} catch (Exception e) {
							}

							try {
								unverifieduseremail = jObjforunverified.getString("useremail");
							} catch (Exception e) {
							}
							try {
								unverifiedusername = jObjforunverified.getString("username");
							} catch (Exception e) {
							}
							try {
								unverifiedresendmsg = jObjforunverified.getString("msg");
							} catch (Exception e) {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);
						// The address shown is unverifieduseremail, which may be left over from an
						// earlier reply if this one lacked "useremail".
						alertDialog.setMessage("You have registered successfully. please verify your account by clicking verify link in your \""
								+ unverifieduseremail
								+ "\" email address.");
						alertDialog.setCancelable(false);
						alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						// The request runs in the background. A "success" reply shows a toast, a failed
						// request or unreadable reply the network message; other replies give no feedback.
						alertDialog.setNeutralButton("Resend Link",	new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// Checking Internet Connection
										ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
										// Connectivity is checked here straight through
										// ConnectivityManager: an active network must exist and
										// report both available and connected.
										if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable() == true)	&& (cm.getActiveNetworkInfo().isConnected() == true)) {
											try {
												JSONObject jObjforsendlink = new JSONObject();
												try {
													// The resend request uses the username typed in the
													// login field, together with the activation key and
													// email from the reply, and msg "resendmail".
													jObjforsendlink.put("username",	edtloginusername.getText().toString());
												} catch (JSONException e) {
													e.printStackTrace();
												}
												try {
													jObjforsendlink.put("activationkey", unverifiedactivationkey);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												try {
													jObjforsendlink.put("useremail", unverifieduseremail);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												try {
													jObjforsendlink.put("msg", "resendmail");
												} catch (JSONException e) {
													e.printStackTrace();
												}

												new AsyncTask<Void, Void, Void>() {
													@Override
													protected Void doInBackground(Void... params) {
														// This writes the shared responseresult field that
														// the login flow also uses.
														responseresult = Common.excutePost(jObjforsendlink.toString());

														try {
															JSONObject jObjsendlinkfinal = new JSONObject(responseresult);
															sendlinkresponsemsg = jObjsendlinkfinal.getString("msg");

														}

														catch (JSONException e) {
															e.printStackTrace();
															sendlinkresponsemsg = "";
														}
														return null;
													}

													@Override
													protected void onPostExecute(Void result) {
														if (sendlinkresponsemsg.equals("success")) 
														{
															// The toast shows the raw status text, "success".
															Toast.makeText(themedContext,sendlinkresponsemsg, Toast.LENGTH_SHORT).show();

														} else if (sendlinkresponsemsg.equals("")) {
															Toast.makeText(themedContext, R.string.validation_internet, Toast.LENGTH_LONG).show();
														}
													}
												}.execute();

											}

											catch (Exception e) {
											}
										} else {
											Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
										}

									}
								});
						alertDialog.create().show();

					}

					else if (logincheckstr.equals("notexist")) 
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);
						alertDialog.setMessage("Login failed, User does not exist!");
						alertDialog.setCancelable(false);
						alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						});
						alertDialog.create().show();
					}
				} else {
					// Reached when the login request failed or its reply could not be read.
					Common.showAlertDialog(activity, getString(R.string.app_name), getResources().getString(R.string.validation_internet), false);
				}
			}
		}.execute();

	}

	// onDestroy Method
	@Override
	protected void onDestroy() {

		// Stops a server registration that is still running so it does not outlive the activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws when the receiver was never registered, for example after the
		// GCM checks failed; the catch logs it, and GCMRegistrar.onDestroy is then skipped.
		try {
			// Unregister Broadcast Receiver
			
			unregisterReceiver(mHandleMessageReceiver);

			// Destroy Push Notification

			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	// Broadcast Receiver Code
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
			// Releasing wake lock
			WakeLocker.release();
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		 // Each start raises the shared counter, and tempSession records the value this activity
		 // saw.
		 SplashScreenActivity.sessionDepth++;
		 tempSession = SplashScreenActivity.sessionDepth;
	}
	@Override
	protected void onStop() {

		super.onStop();
		// For example, if this onStart left the depth at 3 and another activity's onStart has
		// raised it to 4 by the time this stops, 4 differs from 3 and nothing is sent.
		if(SplashScreenActivity.sessionDepth!=tempSession)
			return;
		if (apploginpref.getBoolean("ssdmbookapploginpref", false) == true)
		{
			BookViewActivity.sendLastPositions();		
		}
		
	}
}
