/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), because the
 * push service cannot be had here. Only the members the app calls. getToken completes at once
 * with a token made up on this device; no push message is ever delivered to it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /**
     * A new token is made on every process start, whereas an FCM token persists across app
     * launches.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
