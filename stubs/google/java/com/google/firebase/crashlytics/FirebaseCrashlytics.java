/*
 * Stand-in for Firebase Crashlytics (firebase-crashlytics), because the crash-report service
 * cannot be had here. Only the members the app calls; nothing is collected or sent.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    /**
     * The setting is kept in memory only and never read; Crashlytics keeps this setting across app
     * launches.
     */
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
