/*
 * One static lock is shared by every caller, so acquire and release need not come from the same
 * object.
 */
package com.talmetia.books.push_notification_service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on while a push message is shown.
 */
public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Does nothing while the lock is already held.
     */
    public static void acquire(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP lights the screen at once; ON_AFTER_RELEASE
        // keeps it lit briefly after release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "books:WakeLocker");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared even when it was not held, so the next acquire always builds a new lock.
        wakeLock = null;
    }
}
