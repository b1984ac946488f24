/*
 * Shows the contact screen, where tapping the header opens the publisher's website in a browser.
 * Using the shared counter SplashScreenActivity.sessionDepth, it sends BookViewActivity's last
 * positions when a logged-in user leaves without another screen having started.
 */
package com.talmetia.books;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InfoActivity extends Activity {
	TextView tv_headerguj;
	SharedPreferences apploginpref;
	int tempSession = SplashScreenActivity.sessionDepth;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);

	 setContentView(R.layout.newcontact);
		tv_headerguj=(TextView)findViewById((R.id.tv_headerguj));
		apploginpref=getSharedPreferences("apploginpref", MODE_PRIVATE);
		tv_headerguj.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri web = Uri
					.parse("http://books-publisher.example/");
			Intent i = new Intent(Intent.ACTION_VIEW, web);
			startActivity(i);

		}});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the counter is 4 after this onStart and another screen's onStart raises it to 5
		// before this onStop, nothing is sent.
		SplashScreenActivity.sessionDepth++;
		tempSession = SplashScreenActivity.sessionDepth;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when no other screen was started after this one and the user is logged in
		if (SplashScreenActivity.sessionDepth == tempSession) {
			if (!apploginpref.getBoolean("ssdmbookapploginpref", false)) {
				return;
			}
			BookViewActivity.sendLastPositions();
		}
	}
}
