/*
 * Scans the activity manager's list of running services and reports whether any of them has
 * exactly the given class name.
 */
package com.talmetia.books.notification_demo;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class UtilFunctions {

    /**
     * True when a service with this class name is among the running services.
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for the whole list, so no match is cut off by a cap.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
