/*
 * Stand-in for Play Core's InstallState (play:app-update), because the Play Store's update
 * service cannot be had here. Only the member the app calls. The stand-in manager never reports
 * a state; a test can subclass this to hand one to a listener.
 */
package com.google.android.play.core.install;

public abstract class InstallState {

    /** One of the InstallStatus values. */
    public abstract int installStatus();
}
