package com.talmetia.books;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the latest refreshed token; it stays null until onNewToken runs.
     */
    String token ;

    @Override
    public void onNewToken(String s) {
        Log.d("MY_TOKEN", "Refreshed token: " + s);
        token = s;

    }

    public String getToken1() {
        return token ;
    }
}
