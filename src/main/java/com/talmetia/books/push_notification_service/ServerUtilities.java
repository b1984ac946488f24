/*
 * Builds a register_device JSON request from the push id and the access token stored at login,
 * posts it with Common.excutePost and reads the msg field of the reply. Only a reply of success
 * sets the GCM registrar's registered-on-server flag; any other outcome leaves that flag as it was
 * and reports the error text instead.
 */
package com.talmetia.books.push_notification_service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.R;

import org.json.JSONObject;

/**
 * Sends this device's push registration id to the web service. Runs on a worker thread.
 */
public final class ServerUtilities {
    private static final String TAG = "ServerUtilities";

    /**
     * Posts the id with the user's access token. On a success reply the id is marked as
     * registered on the server. Either way the outcome is broadcast as DISPLAY_MESSAGE.
     */
    public static void register(final Context context, final String regId) {
        SharedPreferences apploginpref = context.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        JSONObject request = new JSONObject();
        Common.jsonPut(request, "msg", "register_device");
        Common.jsonPut(request, "device_token", regId);
        Common.jsonPut(request, "device_name", "android");
        Common.jsonPut(request, "accesstoken", apploginpref.getString("accesstoken", ""));

        String response = Common.excutePost(request.toString());
        Log.i(TAG, "register_device: " + response);
        boolean registered = false;
        try {
            // A reply that is not JSON or has no msg field throws here; the catch leaves
            // registered false, so it counts as a failure.
            registered = new JSONObject(response).getString("msg").equals("success");
        } catch (Exception e) {
            Log.e(TAG, "register_device reply: " + e.getMessage());
        }

        String message;
        if (registered) {
            GCMRegistrar.setRegisteredOnServer(context, true);
            message = context.getString(R.string.server_registered);
        } else {
            message = context.getString(R.string.server_register_error);
        }
        displayMessage(context, message);
    }

    private static void displayMessage(Context context, String message) {
        // Receivers match on this action string and read the text from the message extra.
        Intent intent = new Intent("com.talmetia.books.push_notification_service.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
