/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), because
 * the push service cannot be had here. Only the member the app overrides; nothing ever calls it
 * with a new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
