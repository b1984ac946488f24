package com.talmetia.books.notification_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.talmetia.books.BookViewActivity;

/**
 * Turns broadcasts into player actions: headset and media play/pause keys, plus the play, pause,
 * close and open actions that SongService attaches to its notification buttons. Play and pause go
 * through Controls. Close stops SongService, and open starts BookViewActivity. The toggle for a
 * media key reads the shared PlayerConstants.SONG_PAUSED flag.
 */
public class NotificationBroadcast extends BroadcastReceiver {
    SharedPreferences seekpref;
    public String ComponentName() {
        return this.getClass().getName();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        seekpref = ctx.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent
                    .getExtras().get(Intent.EXTRA_KEY_EVENT);
            // One key press delivers a down and an up event, and only the down event is handled,
            // so each press toggles once.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // The direction of the toggle comes from the flag that SongService and its
                        // handlers keep current.
                        if (!PlayerConstants.SONG_PAUSED) {
                            Controls.pauseControl(ctx);
                        } else {
                            Controls.playControl(ctx);
                        }
                        break;
                }
        } else if (intent.getAction().equals(
                SongService.NOTIFY_PLAY)) {
            Controls.playControl(ctx);
        } else if (intent.getAction().equals(
                SongService.NOTIFY_PAUSE)) {
            Controls.pauseControl(ctx);
        }else if (intent.getAction().equals(
                SongService.NOTIFY_DELETE)) {
            // Stopping the service runs its onDestroy, which stops and releases the player and
            // resets the progress bar.
            ctx.stopService(new Intent(ctx, SongService.class));
            seekpref.edit().commit();
        }
        else if (intent.getAction().equals(
                SongService.NOTIFY_NOTI)) {
            Intent openReader = new Intent(ctx, BookViewActivity.class);
            // A receiver context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            openReader.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(openReader);
        }
    }
}
