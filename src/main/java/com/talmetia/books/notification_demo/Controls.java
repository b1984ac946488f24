/*
 * Both public methods read a command string from the given context's resources and pass it to one
 * shared sender. The sender posts it on the static handler in PlayerConstants, so callers need no
 * reference to the running service.
 */
package com.talmetia.books.notification_demo;

import android.content.Context;

import com.talmetia.books.R;

/**
 * Sends play and pause to the running SongService through PlayerConstants.PLAY_PAUSE_HANDLER.
 * The message text is the play or pause string, which is what the service compares. Nothing is
 * sent while the service has not created its handler.
 */
public class Controls {

    public static void playControl(Context context) {
        sendMessage(context.getResources().getString(R.string.play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context.getResources().getString(R.string.pause));
    }

    private static void sendMessage(String message) {
        if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
            // The text travels in obj and what is always 0, so only the text tells play from
            // pause.
            PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                    PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        }
    }
}
