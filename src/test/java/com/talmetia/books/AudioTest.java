/*
 * Runs SongService under Robolectric with ShadowMediaPlayer in place of real audio, then steers it
 * the way the app does. Controls go through direct calls to NotificationBroadcast and through
 * messages on the static PlayerConstants handlers. Each test checks the foreground notification's
 * custom view, the player field read by reflection, the SONG_PAUSED flag and the percentages
 * collected by the progress handler installed before it. Waits go through idleUntil because the
 * service's timer runs on its own thread.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talmetia.books.notification_demo.NotificationBroadcast;
import com.talmetia.books.notification_demo.PlayerConstants;
import com.talmetia.books.notification_demo.SongService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chapter-audio service (job 62) and its notification / headset controls (job 63). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTestBase {

    /**
     * Every percentage the progress handler receives, in arrival order.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    @Before
    public void reader() {
        // What the simple reader sets before it starts the service.
        PlayerConstants.SONG_PAUSED = false;
        // Cleared so a handler left by an earlier service is never used before this one creates
        // its own.
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Each progress message carries its percentage as an Integer in obj.
                progress.add((Integer) msg.obj);
            }
        };
    }

    /** Tests leave the service running; stop its progress timer so it does not tick into later tests. */
    @After
    public void stopTimer() {
        Timer timer = ReflectionHelpers.getStaticField(SongService.class, "timer");
        if (timer != null) timer.cancel();
    }

    @Test
    public void aStartedTrackPlaysInTheForegroundAndReportsProgress() throws Exception {
        SongService service = play();
        assertEquals(1111, shadowOf(service).getLastForegroundNotificationId());
        View shown = notification(service);
        assertEquals("Chapter 1", ((TextView) shown.findViewById(R.id.textSongName)).getText().toString());
        assertEquals("AudioFiles", ((TextView) shown.findViewById(R.id.textAlbumName)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btnPlay).getVisibility());
        assertTrue(player(service).isPlaying());

        // 30 s into the 120 s track the reader's progress bar is told 25 (per cent).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // idleUntil is needed because the timer ticks on its own thread and only posts to the main
        // looper; worked through, 30000 × 100 / 120000 = 25.
        assertTrue(idleUntil(() -> progress.contains(25)));
    }

    @Test
    public void notificationAndHeadsetControlsPauseResumeAndStopThePlayer() throws Exception {
        SongService service = play();

        // Pause sets the shared flag, stops the player and swaps the notification to show play.
        control(new Intent(SongService.NOTIFY_PAUSE));
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertFalse(player(service).isPlaying());
        assertEquals(View.VISIBLE, notification(service).findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, notification(service).findViewById(R.id.btnPause).getVisibility());

        control(new Intent(SongService.NOTIFY_PLAY));
        assertFalse(PlayerConstants.SONG_PAUSED);
        assertTrue(player(service).isPlaying());
        assertEquals(View.VISIBLE, notification(service).findViewById(R.id.btnPause).getVisibility());

        // A headset hook press toggles; the player is playing here, so it pauses.
        control(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertFalse(player(service).isPlaying());

        // Delete stops the service, and the application shadow records that stop.
        control(new Intent(SongService.NOTIFY_DELETE));
        assertEquals(SongService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stoppedWhilePausedReleasesThePlayerTimerAndCallListener() throws Exception {
        SongService service = play();
        MediaPlayer mp = player(service);
        control(new Intent(SongService.NOTIFY_PAUSE));
        // onDestroy is called directly, while paused, so the check covers cleanup without
        // playback.
        service.onDestroy();
        // END is the state MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        Timer timer = ReflectionHelpers.getStaticField(SongService.class, "timer");
        // A cancelled java.util.Timer refuses new tasks with IllegalStateException, which shows
        // the timer was cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        // The flag is reset so that only a still-registered phone listener could set it on the
        // ringing call below.
        PlayerConstants.SONG_PAUSED = false;
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayerConstants.SONG_PAUSED);
    }

    @Test
    public void aTrackThatCannotBeOpenedPostsNoNotificationAndStops() throws Exception {
        String path = new File("stubs/service/library/102/audio/none.mp3").getAbsolutePath();
        // Registering an exception for this path makes setDataSource throw, so the service meets a
        // file it cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no such file"));
        SongService service = start(path);
        assertTrue(idleUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(PlayerConstants.SONG_PAUSED);
    }

    @Test
    public void aSongChangePreparesTheTrackOffTheMainThread() throws Exception {
        SongService service = play();
        control(new Intent(SongService.NOTIFY_PAUSE));
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks go into this list instead of running, so the test decides when the background
        // work happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PlayerConstants.SONG_CHANGE_HANDLER.sendEmptyMessage(0);
        idle();
        // Still paused, because preparing the new track waits in the queued task.
        assertFalse(player(service).isPlaying());
        assertEquals(1, background.size());
        background.get(0).run();
        // The idle delivers the task's result to the main thread, where playback resumes.
        idle();
        assertTrue(player(service).isPlaying());
    }

    /** Starts the service on chapter 1's mp3 of book 102, as the simple reader does. */
    private SongService play() throws Exception {
        String path = new File("stubs/service/library/102/audio/1.mp3").getAbsolutePath();
        // MediaInfo gives a 120000 ms duration and no preparation delay, the base for the 25 per
        // cent check.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
        SongService service = start(path);
        assertTrue(idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null));
        return service;
    }

    private SongService start(String path) {
        Intent intent = new Intent(app, SongService.class).putExtra("filePath", path).putExtra("SongName", "Chapter 1")
                .putExtra("isLive", "notLive").putExtra("vachnamrut_class", "NotVachnamrut");
        // create() followed by startCommand(flags 0, startId 1) mirrors a single startService
        // call.
        return Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1).get();
    }

    private void control(Intent intent) {
        // The receiver is called directly rather than through a broadcast, then the looper runs
        // the work it posted.
        new NotificationBroadcast().onReceive(app, intent);
        idle();
    }

    /** The notification's custom view as the user sees it. */
    private View notification(SongService service) {
        // Applying bigContentView inflates the remote views so their text and visibility can be
        // read.
        return shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, null);
    }

    private static MediaPlayer player(SongService service) {
        // mp is the service's private player field, read by reflection.
        return ReflectionHelpers.getField(service, "mp");
    }
}
