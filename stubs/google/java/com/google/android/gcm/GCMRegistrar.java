/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar (the gcm.jar client library), because
 * neither the library nor the GCM service can be had here. Only the members the app calls.
 * No registration id ever arrives from register(); the ids live in SharedPreferences as in the
 * real client, so getRegistrationId is "" until one is stored there.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The real check looks for the GCM framework on the device; there is nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** The real check reads the manifest's GCM permissions and receiver; nothing to check. */
    public static void checkManifest(Context context) {
    }

    /** The real call asks the GCM service for an id; no such service answers here. */
    public static void register(Context context, String... senderIds) {
    }

    /** The stored registration id, or "" when there is none. Never null. */
    public static String getRegistrationId(Context context) {
        // Unlike the real client, no stored app version is compared here, so a stored id is
        // returned even after the app version changes; the real getRegistrationId then clears it
        // and returns "".
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // This flag never expires here; the real client also stores an expiry time and answers
        // false once it has passed.
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** The real call releases the client's receiver; the stand-in holds none. */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
