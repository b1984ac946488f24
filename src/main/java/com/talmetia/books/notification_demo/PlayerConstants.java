package com.talmetia.books.notification_demo;

import android.os.Handler;

/**
 * Process-wide state shared by the player service, its receiver and the reading screens. It holds
 * the playback flags and the Handlers each side assigns so the other side can post to it. Every
 * Handler stays null until it is assigned.
 */
public class PlayerConstants {
    public static int SONG_NUMBER = 0;
    public static boolean SONG_CHANGED = false;
    public static boolean SONG_PAUSED = true;

    public static Handler PROGRESSBAR_HANDLER     = null;
    public static Handler PLAY_PAUSE_HANDLER      = null;
    public static Handler HANDLER_TEMP            = null;
    public static Handler SONG_CHANGE_HANDLER     = null;
    public static Handler MANUALLY_PROGRESS_SEEKBARHANDLER      = null;
}
