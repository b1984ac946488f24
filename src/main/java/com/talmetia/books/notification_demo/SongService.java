/*
 * Plays one audio file or stream with MediaPlayer in a started service and keeps a foreground
 * notification with play, pause, close and open controls. onStartCommand reads the path, name and
 * mode flags from the intent, starts preparation on a background task, and assigns the
 * song-change, play/pause and manual-seek handlers in PlayerConstants. A shared Timer posts to
 * HANDLER_TEMP every 100 ms. That handler applies a pending seek or turns the position into a
 * percent, then forwards the value to PROGRESSBAR_HANDLER. Ringing or off-hook calls pause
 * playback, and both completion and a failed start mark the song paused, revert the reader's
 * button and stop the service.
 */
package com.talmetia.books.notification_demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talmetia.books.BookSimpleViewActivity;
import com.talmetia.books.BookViewActivity;
import com.talmetia.books.R;

import java.util.Timer;
import java.util.TimerTask;

public class SongService extends Service
        implements AudioManager.OnAudioFocusChangeListener {
    /**
     * One player per service instance. It is reset before each song and released on completion and
     * in onDestroy.
     */
    private MediaPlayer mp;
    /**
     * Created in onCreate and cancelled in onDestroy. Each successful playSong schedules one more
     * 100 ms task on it.
     */
    private static Timer timer;
    /**
     * These action strings name the notification's PendingIntents, and NotificationBroadcast
     * compares them to tell the buttons apart.
     */
    public static final String NOTIFY_PLAY ="com.talmetia.books.play";
    public static final String NOTIFY_PAUSE ="com.talmetia.books.pause";
    public static final String NOTIFY_DELETE ="com.talmetia.books.delete";
    public static final String NOTIFY_NOTI ="com.talmetia.books.noti";
    /**
     * Read from the start intent. A str_vachnamrut_class of "isVachnamrut" selects
     * BookViewActivity for changeButton and any other value selects BookSimpleViewActivity. A
     * str_isLive of "isLive" shows "Live Streaming..." instead of "AudioFiles".
     */
    String str_filePath, str_songName, str_isLive, str_vachnamrut_class;
    /**
     * Set by MANUALLY_PROGRESS_SEEKBARHANDLER and used on the next HANDLER_TEMP tick. flag_isSeek
     * is cleared once the seek is applied.
     */
    boolean flag_isSeek = false;
    int int_manually_progress = 0,progressPercent = 0;
    String LOG_CLASS = "SongService";
    /**
     * Every startForeground call uses this one id, so each rebuilt notification replaces the shown
     * one instead of adding another.
     */
    int NOTIFICATION_ID = 1111;
    Context context;
    public static final String TAG = SongService.class.getSimpleName();
    BookViewActivity bookViewActivity;
    BookSimpleViewActivity bookSimpleViewActivity;
    TelephonyManager mTelephonyMgr;
    Bitmap mDummyAlbumArt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both instances are made with new here, and every changeButton call in this service goes
        // to them.
        bookViewActivity = new BookViewActivity();
        bookSimpleViewActivity = new BookSimpleViewActivity();
        //initialize it here
        timer = new Timer();
        mp = new MediaPlayer();
        // When the song is completed, the following code will execute
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                try {
                    player.stop();
                    player.release();
                    PlayerConstants.SONG_PAUSED = true;
                    if(str_vachnamrut_class.equals("isVachnamrut"))
                        bookViewActivity.changeButton();
                    else
                        bookSimpleViewActivity.changeButton();
                    // The second argument becomes msg.obj, so the progress bar receives the boxed
                    // Integer 0.
                    PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, 0));
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Applies a pending manual seek, otherwise reports playback progress in percent
        PlayerConstants.HANDLER_TEMP     = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    // Nothing is sent while paused. A seek requested during a pause stays pending,
                    // because flag_isSeek is only cleared here, and is applied on the first tick
                    // after playback resumes.
                    if(mp.isPlaying()) {
                        if (flag_isSeek) {
                            // Dividing by 100.0 keeps the fraction. For example, 25 percent of a
                            // 200000 ms track seeks to 50000 ms, whereas integer division would
                            // give 0.
                            int Position = (int) ((int_manually_progress / 100.0) * mp.getDuration());
                            progressPercent = int_manually_progress;
                            mp.seekTo(Position);
                            flag_isSeek = false;
                        } else {
                            int totalDuration = mp.getDuration();
                            int currentPosition = mp.getCurrentPosition();
                            // Multiplying before dividing keeps integer precision: 45000 ms of
                            // 180000 ms gives 4500000 / 180000 = 25. A zero duration throws
                            // ArithmeticException, which the empty catch swallows, so no update is
                            // sent for that tick. Positions above about 21.4 million ms overflow
                            // the int product.
                            int progress = (currentPosition * (100)) / totalDuration;
                            progressPercent = progress;
                        }
                        // obj carries the percent as an Integer, either the applied seek value or
                        // the computed progress.
                        PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, progressPercent));
                    }
                }catch(Exception ex){
                }
            }
        };
        mTelephonyMgr=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Call-state changes now reach mPhoneStateListener until onDestroy switches it to
        // LISTEN_NONE.
        mTelephonyMgr.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // When the system recreates this sticky service it may pass a null intent. The
            // resulting exception is caught below, so no song starts and none of the handlers are
            // reassigned.
            str_filePath = intent.getExtras().getString("filePath");
            str_songName = intent.getExtras().getString("SongName");
            str_isLive = intent.getExtras().getString("isLive");
            str_vachnamrut_class = intent.getExtras().getString("vachnamrut_class");
            Log.i(TAG, "@@@@@ str_filePath = "+str_filePath+", str_songName = "+str_songName+", str_isLive = "+str_isLive+", str_vachnamrut_class = "+str_vachnamrut_class);

            // This returns at once and the song starts later. The handlers below are therefore
            // assigned before playback has begun.
            playInBackground();

            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        // The message content is ignored, and the song is replayed from the path
                        // currently stored in str_filePath.
                        playInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            /*implements Handler.Callback interface */
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // obj must be a String. It is matched against the play and pause string
                    // resources, ignoring case. Any other text changes nothing but still rebuilds
                    // the notification and the button.
                    String status = (String) message.obj;
                    if (mp==null) {
                        return false;
                    }

                    if (status.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        // The flag is set before the notification is rebuilt, so the notification
                        // shows the pause button while playing.
                        PlayerConstants.SONG_PAUSED = false;
                        mp.start();
                    } else if (status.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        PlayerConstants.SONG_PAUSED = true;
                        try {
                            mp.pause();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    // The notification is rebuilt after every command so its visible button
                    // matches the new state.
                    newNotification();
                    try
                    {
                        if(str_vachnamrut_class.equals("isVachnamrut"))
                            bookViewActivity.changeButton();
                        else
                            bookSimpleViewActivity.changeButton();
                    }catch(Exception e)
                    {
                    }
                    return false;
                }
            });

            /*implements Handler.Callback interface */
            PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Bundle keys "msg_Manually_Progress" (a percent) and "flag_isSeek". Nothing
                    // moves until the next timer tick, and only while playing.
                    int_manually_progress = message.getData().getInt("msg_Manually_Progress");
                    flag_isSeek = message.getData().getBoolean("flag_isSeek");
                    return false;
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    private void newNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        // Before Android O no channel exists, so the custom view is assigned to contentView
        // directly. From O on, a channel must be created first and the notification posted on it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_launcher4).setSilent(true).setContentTitle("Hello").build();
                // This branch uses action-only intents with no component, whereas the O-and-later
                // branch targets NotificationBroadcast explicitly.
                setListeners(notificationView);
                notification.contentView = notificationView;
                if (PlayerConstants.SONG_PAUSED) {
                    notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
                    notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                } else {
                    notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                    notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
                }
                notification.contentView.setTextViewText(R.id.textSongName, str_songName);
                if (str_isLive.equals("isLive"))
                    notification.contentView.setTextViewText(R.id.textAlbumName, "Live Streaming...");
                else
                    notification.contentView.setTextViewText(R.id.textAlbumName, "AudioFiles");
                // An ongoing notification cannot be swiped away while the song is loaded.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                // Calling startForeground again with the same id updates the current notification.
                startForeground(NOTIFICATION_ID, notification);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.d(TAG, "@@@@@ newNotification called, IF...");
            NotificationChannel notificationChannel;
            NotificationCompat.Builder builder;
            String channelId = "com.talmetia.books.ANDROID";
            String channelName = "ANDROID CHANNEL";
            // setSilent below keeps this default-importance channel from sounding on each rebuild.
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.ic_launcher4)
                    .setChannelId(channelId)
                    .setSilent(true)
                    .setCustomBigContentView(notificationView);

            Intent itPause = new Intent(this, NotificationBroadcast.class);
            itPause.setAction(NOTIFY_PAUSE);
            Intent itPlay = new Intent(this, NotificationBroadcast.class);
            itPlay.setAction(NOTIFY_PLAY);
            Intent itDelete = new Intent(this, NotificationBroadcast.class);
            itDelete.setAction(NOTIFY_DELETE);
            Intent itNoti = new Intent(this, NotificationBroadcast.class);
            itNoti.setAction(NOTIFY_NOTI);
            // All four PendingIntents use request code 0 but carry different actions. The system
            // therefore treats them as four separate intents, and each button fires its own
            // action.
            PendingIntent notiPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, itNoti, PendingIntent.FLAG_IMMUTABLE);
            notificationView.setOnClickPendingIntent(R.id.llnoti, notiPendingIntent);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, itDelete, PendingIntent.FLAG_IMMUTABLE);
            notificationView.setOnClickPendingIntent(R.id.btnDelete, deletePendingIntent);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, itPause, PendingIntent.FLAG_IMMUTABLE);
            notificationView.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);
            PendingIntent playPendingIntent   = PendingIntent.getBroadcast(getApplicationContext(), 0, itPlay, PendingIntent.FLAG_IMMUTABLE);
            notificationView.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);

            // Exactly one of play and pause is visible, so a tap on the notification always flips
            // the state.
            if (PlayerConstants.SONG_PAUSED) {
                notificationView.setViewVisibility(R.id.btnPause, View.GONE);
                notificationView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            } else {
                notificationView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notificationView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
            notificationView.setTextViewText(R.id.textSongName, str_songName);
            if (str_isLive.equals("isLive"))
                notificationView.setTextViewText(R.id.textAlbumName, "Live Streaming...");
            else
                notificationView.setTextViewText(R.id.textAlbumName, "AudioFiles");
            try {
                // A failure here is only logged, and the service then runs without the foreground
                // notification.
                startForeground(NOTIFICATION_ID, builder.build());
            }catch (Exception e)
            {
                Log.d(TAG, "@@@@@ newNotification called = "+e.getMessage());
            }
        }
    }

    public void setListeners(RemoteViews view){
        // These intents carry only an action and no component, so delivery depends on a receiver
        // registered for that action.
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent play = new Intent(NOTIFY_PLAY);
        Intent deleteCancelIntent = new Intent(NOTIFY_DELETE);
        Intent notiCancelIntent = new Intent(NOTIFY_NOTI);
        PendingIntent notiPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notiCancelIntent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.llnoti, notiPendingIntent);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, deleteCancelIntent, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.btnDelete, deletePendingIntent);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);
        PendingIntent playPendingIntent   = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_IMMUTABLE);
        view.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    private class MainTask extends TimerTask {
        public void run() {
            // This runs on the timer's thread and only posts a message. The player is then read on
            // the thread of HANDLER_TEMP's looper, the thread that ran onCreate.
            PlayerConstants.HANDLER_TEMP.sendEmptyMessage(0);
        }
    }

    private final PhoneStateListener mPhoneStateListener=new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Both ringing and off-hook pause playback. Returning to idle does not resume it.
            if(state== TelephonyManager.CALL_STATE_OFFHOOK || state==TelephonyManager.CALL_STATE_RINGING){
                PlayerConstants.SONG_PAUSED = true;
                try {
                    mp.pause();
                    // The local player is already paused. This also passes the pause to Controls
                    // with the application context.
                    Controls.pauseControl(getApplicationContext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };


    /**
     * Preparing the player blocks, so it runs in the background. The notification is posted on
     * the main thread only after playSong returns, and only if the song plays.
     */
    private void playInBackground() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return playSong();
            }

            @Override
            protected void onPostExecute(Boolean played) {
                super.onPostExecute(played);
                // onPostExecute runs on the main thread, so the notification and button updates
                // happen there.
                showPlayingOrStop(played);
            }
        }.execute();
    }

    /** Returns whether the song plays; a failure is logged. */
    private boolean playSong() {
        try {
            Log.i("str_filePath",str_filePath);
            // reset returns the player to idle, so a new data source can be set even when one was
            // set for a previous song.
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(str_filePath);
            mp.prepare();
            mp.start();
            // Progress ticks begin immediately and repeat every 100 ms until the timer is
            // cancelled.
            timer.scheduleAtFixedRate(new MainTask(), 0, 100);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + str_filePath, e);
            return false;
        }
    }

    /** Posts the playing notification, or, when the song does not play, shows play again and stops. */
    private void showPlayingOrStop(boolean played) {
        if (played) {
            newNotification();
            return;
        }
        // Marking the song paused makes the next media-key press in NotificationBroadcast play
        // instead of pause.
        PlayerConstants.SONG_PAUSED = true;
        try {
            if (str_vachnamrut_class.equals("isVachnamrut"))
                bookViewActivity.changeButton();
            else
                bookSimpleViewActivity.changeButton();
        } catch (Exception e) {
        }
        // A failed start leaves nothing running, so the service stops itself instead of staying
        // sticky.
        stopSelf();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends 0 so the progress bar resets whenever the service ends, whether by close,
        // completion or failure.
        PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, 0));
        // Cancelling discards every scheduled MainTask. onCreate creates a fresh Timer for the
        // next instance.
        timer.cancel();
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            // Stop runs only while the player is playing.
            if (mp.isPlaying()) {
                mp.stop();
            }
        } catch (Exception e) {
        }
        // Release runs in any state, also after the release at completion.
        mp.release();
    }
}
