/*
 * Stand-in for Firebase's FirebaseApp (firebase-common), because Firebase cannot be had here.
 * Only the member the app calls.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Returns the one default app; there is no configuration to read. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // This never returns null, whereas Firebase's initializeApp returns null when it finds no
        // default options.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
