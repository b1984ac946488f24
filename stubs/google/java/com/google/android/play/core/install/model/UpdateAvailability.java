/*
 * Stand-in for Play Core's UpdateAvailability (play:app-update), because the Play Store's update
 * service cannot be had here. The constant the app uses and the one the stand-in answers with,
 * with Play Core's values.
 */
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
