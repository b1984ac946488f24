/*
 * Stand-in for Play Core's in-app update AppUpdateManager (play:app-update), because the Play
 * Store's update service cannot be had here. Only the members the app calls. It answers "no
 * update available" unless a test called AppUpdateManagerFactory.setUpdateAvailable(true) first.
 * No update is ever downloaded or installed: startUpdateFlowForResult only records the request,
 * which a test reads with getUpdateFlowType and getUpdateFlowRequestCode.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    /**
     * This value is fixed when AppUpdateManagerFactory.create makes the manager, so a later
     * setUpdateAvailable leaves this manager unchanged; Play Core's manager asks the Play Store on
     * each getAppUpdateInfo call.
     */
    private final boolean updateAvailable;
    private int updateFlowType = -1;
    private int updateFlowRequestCode = -1;

    AppUpdateManager(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        // The task is already complete when it is returned, whereas Play Core's task completes
        // only after the Play Store replies.
        return Tasks.forResult(new AppUpdateInfo(updateAvailable
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** No install ever runs here, so the listener never hears a state change. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    /** Nothing was downloaded, so there is nothing to install. */
    public Task<Void> completeUpdate() {
        return Tasks.forResult(null);
    }

    /**
     * Records the request instead of showing the Play Store's update screen. False, and nothing
     * recorded, when the info offers no update of that type.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                            Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        updateFlowType = appUpdateType;
        updateFlowRequestCode = requestCode;
        return true;
    }

    /** Test read-out, not part of Play Core: the recorded update type, or -1. */
    public int getUpdateFlowType() {
        return updateFlowType;
    }

    /** Test read-out, not part of Play Core: the recorded request code, or -1. */
    public int getUpdateFlowRequestCode() {
        return updateFlowRequestCode;
    }
}
