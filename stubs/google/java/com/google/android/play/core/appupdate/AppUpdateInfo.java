/*
 * Stand-in for Play Core's in-app update AppUpdateInfo (play:app-update), because the Play
 * Store's update service cannot be had here. Only the members the app calls.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** Every update type is allowed when an update is available, and none otherwise. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // appUpdateType is never read here, whereas Play Core answers per update type from the
        // Play Store's reply.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
