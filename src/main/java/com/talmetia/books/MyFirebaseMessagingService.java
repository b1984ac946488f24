/*
 * Receives refreshed Firebase messaging tokens, logs each one and keeps the latest in token, which
 * getToken returns; it is null until one arrives.
 */
package com.talmetia.books;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String token ;

    @Override
    public void onNewToken(String newToken) {
        Log.d("MY_TOKEN", "Refreshed token: " + newToken);
        token = newToken;

    }

    public String getToken() {
        return token ;
    }
}
