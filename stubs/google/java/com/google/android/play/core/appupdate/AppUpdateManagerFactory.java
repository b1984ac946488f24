/*
 * Stand-in for Play Core's in-app update AppUpdateManagerFactory (play:app-update), because the
 * Play Store's update service cannot be had here. Only the member the app calls, plus one test
 * hook: by default every manager answers "no update available"; only a test's own call to
 * setUpdateAvailable(true) makes managers created after it offer an update.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private static boolean updateAvailable = false;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // The context is never read here, unlike in Play Core's factory.
        return new AppUpdateManager(updateAvailable);
    }

    /**
     * Test hook, not part of Play Core: whether managers created from now on offer an update.
     * The setting is static and outlives a test, so a test that sets it true sets it back.
     */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }
}
