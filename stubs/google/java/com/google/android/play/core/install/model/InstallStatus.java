/*
 * Stand-in for Play Core's InstallStatus (play:app-update), because the Play Store's update
 * service cannot be had here. Only the constant the app uses, with Play Core's value.
 */
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
