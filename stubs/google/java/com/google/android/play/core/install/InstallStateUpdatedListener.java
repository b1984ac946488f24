/*
 * Stand-in for Play Core's InstallStateUpdatedListener (play:app-update), because the Play
 * Store's update service cannot be had here. Only the member the app implements.
 */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
