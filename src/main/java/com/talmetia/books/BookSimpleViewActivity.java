/*
 * Shows one chapter of a downloaded book as styled text and lets the reader move between chapters,
 * keep bookmarks and one note per chapter, switch night mode and font size, take a screenshot, and
 * play, stream or download the chapter's audio. The chapter list is read from the local database
 * into ChapterDetailArrayList, and the current chapter is the index stored under insidevarta_pos
 * in the prefforstore preferences; nearly every method reads that stored index rather than a
 * field. Changing chapter writes the new index and restarts the activity with its own intent, so
 * onCreate and getValue rebuild the screen from preferences. Bookmark and note edits go to SQLite
 * with sync and delete flags, and Common.SyncData runs when the user is logged in and online.
 * Playback is handed to SongService, and downloads go through DownloadManager with a receiver
 * registered only while the activity is resumed.
 */
package com.talmetia.books;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.ConnectionDetector;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.notification_demo.Controls;
import com.talmetia.books.notification_demo.PlayerConstants;
import com.talmetia.books.notification_demo.SongService;
import com.talmetia.books.notification_demo.UtilFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSimpleViewActivity extends Activity {
    /**
     * Log tag used by the audio download path.
     */
    public static final String TAG = BookSimpleViewActivity.class.getSimpleName();
    /**
     * wvdetail is the chapter body, looked up again in getValue; tvheader shows the current
     * chapter title; tvseektext is a preview title shown only while the chapter bar is being
     * dragged.
     */
    TextView wvdetail, tvheader, tvseektext;
    ImageButton imagbtnhome, imgbtnsettingss, imgBtn_font;
    Activity activity;
    SQLiteDatabase db;
    Resources res;
    ScrollView sv;
    /**
     * FOLDER_NAME is the audio folder path relative to the external storage root, built in
     * onCreate from the book id; responseresultaudio holds the raw reply of the last audio lookup
     * and audioPath the audio URL taken from it, which stays empty until a lookup succeeds.
     */
    String FOLDER_NAME = "", responseresultaudio = "", audioPath = "";
    /**
     * seekpref (prefforstore) holds reader state such as book_id, insidevarta_pos, font, night
     * mode and the rate-dialog counters; scrollpef (prefforscroll) holds the saved scroll offset
     * bhagonescroll; apploginpref holds the login flag and user_id.
     */
    SharedPreferences seekpref, scrollpef, apploginpref;
    /**
     * One editor field is shared by every write; each use reassigns it from the intended
     * preferences right before writing and commits at once.
     */
    SharedPreferences.Editor editor;
    /**
     * pagescroll picks a chapter by index; seekbar_mediaPlayer shows playback progress reported
     * through PlayerConstants.PROGRESSBAR_HANDLER.
     */
    SeekBar pagescroll, seekbar_mediaPlayer;
    LinearLayout llheader, llfooter, llheaderseek, ll_seekBarMediaPlayer;
    RelativeLayout rlswipe;
    FrameLayout frametouch;
    Button btnnext, btnpre;
    String savePage;
    AudioManager audioManager;
    ContextThemeWrapper themedContext;
    private PopupMenu popupMenu, popupMenu_Font;
    /**
     * checkfontflag is set once the font bar moves and decides whether the font dialog applies a
     * size; checkbrightnessflag does the same for brightness; isInternetPresent is refreshed from
     * ConnectionDetector on audio button taps and read later on the same path; flag_isonCompletion
     * asks seekUpdation to clear the bar once.
     */
    boolean checkfontflag = false, checkpageflag = false, checkbrightnessflag = false,
            isInternetPresent = false, flag_isonCompletion = false;
    MediaPlayer mediaPlayer;
    /**
     * Static, so these belong to the class rather than to one activity instance and refer to the
     * buttons of whichever instance ran onCreate last.
     */
    static ImageButton imgBtn_MediaPlayer_play, imgBtn_MediaPlayer_pause;
    ImageButton imgBtn_MediaPlayer_download;
    /**
     * The bookmark lists (VartaNamelist, VartaPos, bhagonescrollposi) and the note lists
     * (notetable...) are parallel: index i in each comes from the same database row, and each
     * reload replaces them with new lists. mp3File_ArrayList holds absolute paths found in the
     * audio folder and split_mp3File_ArrayList the same entries with the folder prefix removed,
     * which is what the downloaded-audio checks search.
     */
    ArrayList<String> VartaNamelist, notetableuseridlist, VartaPos, bhagonescrollposi, notetablevartanamelist,
            notetableindexvaluelist, notetablevartacontentlist, notetablefilepathlist, annvartanamelist,
            notelistcount, mp3File_ArrayList, split_mp3File_ArrayList, stringnotedesc;
    /**
     * Touch-down position in the scroll view, compared on touch-up to tell a tap from a scroll.
     */
    float xpos, ypos;
    /**
     * ps mirrors insidevarta_pos for the prev/next bounds checks and Total is the chapter count;
     * positionY is written as the saved scroll when a bookmark is toggled.
     */
    int ps = 0, Total = 0, positionY, newpositionvalue = 0;
    DBHandler dbHandler;
    /**
     * Chapters of the current book in the order the query returns them; insidevarta_pos is an
     * index into this list, so every position-based lookup assumes that order stays the same.
     */
    ArrayList<MasterTableItem> ChapterDetailArrayList;
    /**
     * handler is the one prev/next and the lifecycle methods call removeCallbacks on; seekHandler
     * is the one seekUpdation posts to.
     */
    final Handler handler = new Handler();
    String titleName = "", accesstokenvalidornot = "", vartaname;
    Typeface tf;
    ConnectionDetector cd;
    Handler seekHandler = new Handler();
    /**
     * Set by download_process and read by downloadReceiver; only the most recently queued download
     * id is kept.
     */
    private DownloadManager dm;
    private long downloadReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_simple_view);
        activity = this;
        // Keeps the screen on while reading and hides the status bar for the whole activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        // Dialogs and alerts built from themedContext get the Holo light dialog theme without an
        // action bar.
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        res = getResources();
        sv = (ScrollView) findViewById(R.id.scrollView1);
        pagescroll = (SeekBar) findViewById(R.id.backlightcontrol);
        ll_seekBarMediaPlayer = (LinearLayout) findViewById(R.id.ll_seekBarMediaPlayer);
        seekbar_mediaPlayer = (SeekBar) findViewById(R.id.seekbar_mediaPlayer);
        mediaPlayer = new MediaPlayer();
        mp3File_ArrayList = new ArrayList<>();
        split_mp3File_ArrayList = new ArrayList<>();
        imgbtnsettingss = (ImageButton) findViewById(R.id.imgbtnsettingss);
        imgBtn_font = (ImageButton) findViewById(R.id.imgBtn_font);
        imgBtn_MediaPlayer_play = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer);
        imgBtn_MediaPlayer_pause = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_pause);
        imgBtn_MediaPlayer_download = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_download);
        rlswipe = (RelativeLayout) findViewById(R.id.llswipe);
        imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
        llheaderseek = (LinearLayout) findViewById(R.id.llheaderseek);
        frametouch = (FrameLayout) findViewById(R.id.frametouch);
        llheader = (LinearLayout) findViewById(R.id.llheader);
        llfooter = (LinearLayout) findViewById(R.id.llfooter);
        tvheader = (TextView) findViewById(R.id.textViewheadercount);
        tvseektext = (TextView) findViewById(R.id.tvseektext);
        btnpre = (Button) findViewById(R.id.btnpre);
        btnnext = (Button) findViewById(R.id.btnnext);
        // The bundled typeface is loaded once and reused through tf for the title, body, preview
        // title, toasts and note fields.
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
        tvseektext.setTypeface(tf);
        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With strFilePathWithSlash "P/" and book id "7" this gives "P/7/audio/", which later code
        // appends to the external storage root after a "/".
        FOLDER_NAME = Common.strFilePathWithSlash + seekpref.getString("book_id", "") + "/audio/";
        dbHandler = new DBHandler(activity);
        // db must be open before getBookDetail, which queries through this field.
        db = dbHandler.getReadableDatabase();
        // Fills ChapterDetailArrayList, which everything below indexes; a book with no chapter
        // rows makes the first get by index throw.
        getBookDetail();
        titleName = seekpref.getString("chapterTitle", "");
        // hasAudio "0" or "False" hides the player bar; any other value, including a missing key
        // (empty string), shows it.
        if (seekpref.getString("hasAudio", "").equals("0") || seekpref.getString("hasAudio", "").equals("False")) {
            ll_seekBarMediaPlayer.setVisibility(View.GONE);
        } else {
            ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
        }
        // The navigation paths in this class store firsttimepref true before restarting, and
        // onStop stores false; only while it is false does this block reset the saved scroll to
        // the top and look the chapter up by its title.
        if (!seekpref.getBoolean("firsttimepref", false)) {
            editor = scrollpef.edit();
            editor.putInt("bhagonescroll", 0);
            editor.commit();
            // Scans every chapter: with duplicate titles the last match wins, and with no match
            // insidevarta_pos keeps whatever it held. Example: titles [A, B, A] with chapterTitle
            // A store 2.
            for (int i = 0; i <= ChapterDetailArrayList.size() - 1; i++) {
                if (ChapterDetailArrayList.get(i).getMti_file_disp_name().equals(titleName)) {
                    editor = seekpref.edit();
                    editor.putInt("insidevarta_pos", i);
                    editor.commit();
                }
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The audio URL is looked up only while a network is active; otherwise audioPath stays
        // empty and the audio buttons report that no audio is available.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            getAudioDetail();
        }
        // The stored index must be valid for this book's list; an out-of-range value throws here.
        tvheader.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
        tvheader.setTypeface(tf);
        gettableNoteData();
        getBookmarkData();
        // Total and ps are set before getValue so the prev/next bounds are right from the first
        // tap.
        Total = ChapterDetailArrayList.size();
        ps = seekpref.getInt("insidevarta_pos", 0);
        // Starts rendering asynchronously; the popup menus and the touch and chapter-bar listeners
        // are only installed in its onPostExecute.
        getValue();
        imgBtn_font.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // popupMenu_Font is only created at the end of getValue, so a tap before then
                    // throws on the null field and the catch drops the tap.
                    popupMenu_Font.show();
                } catch (Exception ignored) {
                }
            }
        });
        imgbtnsettingss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the font button: popupMenu exists only once getValue or popmenuadd
                    // has built it.
                    popupMenu.show();
                } catch (Exception ignored) {
                }
            }
        });
        imagbtnhome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /** Use Download Manager to Download MP3 File */
        imgBtn_MediaPlayer_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cd = new ConnectionDetector(getBaseContext());
                isInternetPresent = cd.isConnectingToInternet();
                // API 33 and above go straight to the download path without a storage-permission
                // check; API 23 to 32 need WRITE_EXTERNAL_STORAGE already granted. The number
                // passed is only written to the log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    manageAudioFileRelatedStuff(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        manageAudioFileRelatedStuff(2);
                    } else {
                        // The alert only tells the user to grant storage access in Settings; it
                        // does not request the permission.
                        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                        builder.setTitle("permission request!");
                        builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });
        /** Listener Play Button */
        imgBtn_MediaPlayer_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cd = new ConnectionDetector(getBaseContext());
                    isInternetPresent = cd.isConnectingToInternet();
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Starts a fresh audio lookup, which completes later, so the streaming branch
                    // below uses the audioPath stored by an earlier lookup.
                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        getAudioDetail();
                    }
                    // On API 26 and newer this branch always runs and the tap only shows "Audio
                    // not available"; the local-file and streaming branches are reached only on
                    // older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Toast.makeText(activity, "Audio not available", Toast.LENGTH_LONG).show();
                    } else if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name().replace(".html", ".mp3"))) {
                        listen_downloadedAudioFile();
                    } else {
                        if (isInternetPresent) {
                            listen_liveStreaming();
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error At onClickListener ImgBtn_MP: " + e);
                    e.printStackTrace();
                }
            }
        });
        /** Listener Pause Button */
        imgBtn_MediaPlayer_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing goes through Controls to the playback service; the local mediaPlayer
                // field is not touched.
                Controls.pauseControl(getApplicationContext());
            }
        });
        seekbar_mediaPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // On release, the new position goes to the service's seek handler in a bundle
                    // with flag_isSeek true; any exception while sending is printed and the seek
                    // is dropped.
                    Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("msg_Manually_Progress", seekBar.getProgress());
                    b.putBoolean("flag_isSeek", true);
                    msg.setData(b);
                    PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.sendMessage(msg);
                } catch (Exception e) {
                    System.out.println("Error at onStopTrackingTouch: " + e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        btnpre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Remove Pending Handler Post Delay Operation */
                handler.removeCallbacks(seekUpdater);
                // Pauses the service, then releases the local player only if it is playing and
                // replaces it with a new instance, so later calls on the field never reach the
                // released one.
                Controls.pauseControl(getApplicationContext());
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                        seekbar_mediaPlayer.setMax(0);
                        mediaPlayer = new MediaPlayer();
                    }
                } catch (Exception e) {
                    System.out.println("Error At BtnPre: " + e);
                }
                // At the first chapter nothing is stored, but the activity still restarts below.
                if (ps > 0) {
                    ps--;
                    editor = seekpref.edit();
                    // Decrements the stored index rather than writing ps, so the two must already
                    // agree; firsttimepref true keeps onCreate's title lookup from overriding the
                    // new index after the restart.
                    editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) - 1);
                    editor.putBoolean("onstoppref", false);
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    sv.fullScroll(0);
                    tvheader.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                    //----------------------------------------rate dialog------------------------
                    editor = seekpref.edit();
                    // Each chapter change counts toward the threshold that getValue compares with
                    // staticvalue to show the rate dialog.
                    editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                    editor.commit();
                    // Both tasks start here, but the restart follows at once and the new instance
                    // runs getValue and the audio lookup again from onCreate.
                    getValue();
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        getAudioDetail();
                    }
                }
                // Restarting with the same intent rebuilds the whole screen from the stored index.
                startActivity(getIntent());
                finish();
            }
        });
        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Remove Pending Handler Post Delay Operation */
                handler.removeCallbacks(seekUpdater);
                Controls.pauseControl(getApplicationContext());
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                        seekbar_mediaPlayer.setMax(0);
                        mediaPlayer = new MediaPlayer();
                    }
                } catch (Exception e) {
                    System.out.println("Error At BtnNext: " + e);
                }
                // Upper bound: with 10 chapters Total is 10 and ps can reach 9; at 9 the tap only
                // restarts the activity.
                if (ps < Total - 1) {
                    ps++;
                    editor = seekpref.edit();
                    // Same flags as the previous-chapter button, with the stored index
                    // incremented.
                    editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) + 1);
                    editor.putBoolean("onstoppref", false);
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    sv.fullScroll(0);
                    tvheader.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                    //----------------------------------------rate dialog------------------------
                    editor = seekpref.edit();
                    editor.putInt("rateapp_pref",
                            seekpref.getInt("rateapp_pref", 0) + 1);
                    editor.commit();
                    getValue();
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                            && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        getAudioDetail();
                    }
                }
                startActivity(getIntent());
                finish();
            }
        });
    }

    /**
     * Only reports whether the permission is granted; nothing here asks for it.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void listen_downloadedAudioFile() {
        // Path is the external storage root, "/", FOLDER_NAME, then the mp3 name; "notLive" tells
        // the service it is a local file rather than a stream.
        start_MediaPlayerServices(
                Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME
                        + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name().replace(".html", ".mp3"),
                "notLive");
        System.out.println("FilePath: " + Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME
                + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name().replace(".html", ".mp3"));
    }

    private void listen_liveStreaming() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                // doInBackground only posts to the main thread, so the service start and the read
                // of audioPath both happen there, with whatever audioPath holds when the runnable
                // runs.
                runOnUiThread(new Runnable() {
                    public void run() {
                        String audio = audioPath;
                        System.out.println("URL Varta: " + audio);
                        start_MediaPlayerServices(audio, "isLive");
                    }
                });
                return null;
            }
        }.execute();
    }

    private void start_MediaPlayerServices(String audioPath, String streamingMode) {
        try {
            // SONG_PAUSED is cleared first so changeButton below shows the pause button.
            PlayerConstants.SONG_PAUSED = false;
            // A new service is started with the path, title and mode only when none is running; a
            // running service is just told to play through Controls, without these extras.
            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), SongService.class);
                intent.putExtra("filePath", audioPath);
                intent.putExtra("SongName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                intent.putExtra("isLive", streamingMode);
                intent.putExtra("vachnamrut_class", "NotVachnamrut");
                startService(intent);
                if (streamingMode.equals("isLive")) {
                    ToastDisplay("Playing Now, Please wait a few seconds...");
                }
            } else {
                System.out.println("FilePath: else");
                Controls.playControl(getApplicationContext());
            }
            changeButton();
            try {
                // Replaces the shared progress handler so the service's progress messages move
                // this activity's bar; msg.obj must be an Integer, or the cast in handleMessage
                // throws.
                PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int progress = (int) msg.obj;
                        seekbar_mediaPlayer.setProgress(progress);
                    }
                };
            } catch (Exception e) {
                System.out.println("Error At Progress Handle: " + e);
            }
        } catch (Exception e) {
            System.out.println("Error At Listen_Downloaded Audio File: " + e);
        }
    }

    public void changeButton() {
        // Shows exactly one of the play and pause buttons, chosen by the shared SONG_PAUSED flag.
        if (PlayerConstants.SONG_PAUSED) {
            imgBtn_MediaPlayer_pause.setVisibility(View.GONE);
            imgBtn_MediaPlayer_play.setVisibility(View.VISIBLE);
        } else {
            imgBtn_MediaPlayer_pause.setVisibility(View.VISIBLE);
            imgBtn_MediaPlayer_play.setVisibility(View.GONE);
        }
    }

    private void download_AudioFile() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... nothing) {
                // Runs the download setup off the main thread, using the chapter's display name as
                // the download title.
                download_varta(audioPath, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                        .getMti_file_disp_name());
                return null;
            }

            protected void onPostExecute(Void nothing) {
                // Rebuilds the menu, which also rescans the audio folder; the download is only
                // queued at this point, so the download button hides once downloadReceiver reports
                // success and rebuilds again.
                popmenuadd();
            }
        }.execute();
    }

    private void download_varta(String strurl, String filename) {

        // Passes the book's audio folder as the storage location for the download.
        takeStorageLocation_new(FOLDER_NAME, strurl, filename);

    }

    private void takeStorageLocation_new(String strStorageFolder, String strurl, String filename) {
        if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
            File dataDir = Environment.getDataDirectory();
            File dataFolder = new File(dataDir, strStorageFolder);
            if (dataFolder.exists()) {
                //calling download function with passing url
                download_process(strurl, filename, strStorageFolder);
            } else {
                dataFolder.mkdirs();
                download_process(strurl, filename, strStorageFolder);
            }
        } else {
            // Creates <external storage>/<folder> when missing, then queues the download in either
            // case.
            File externalStorage = Environment.getExternalStorageDirectory();
            File storageFolder = new File(externalStorage.getAbsolutePath() + "/" + strStorageFolder);
            if (storageFolder.exists()) {
                //calling download function with passing url
                System.out.println("SDcard Directory Exists Path: " + storageFolder);
                download_process(strurl, filename, strStorageFolder);
            } else {
                storageFolder.mkdirs();
                download_process(strurl, filename, strStorageFolder);
            }
        }

    }

    /**
     * Function to create Download Manager
     *
     * @param strForDownload url
     * @param filename       filename
     */
    private void download_process(String strForDownload, String filename, String strStorageFolder) {
        // Downloads may use Wi-Fi or mobile data, but not while roaming.
        this.dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(strForDownload);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(filename);
        request.setDescription(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                        .getMti_file_disp_name() + " Audio Track Downloading...");
        // The saved name uses the same ".html" to ".mp3" rule that show_AudioFile_isDownloaded and
        // listen_downloadedAudioFile look for. Changing it in one place breaks the other two. The
        // file goes to <external storage>/<strStorageFolder>/ as a plain Uri, since
        // setDestinationInExternalPublicDir throws for non-standard folders from API 29.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + strStorageFolder,
                ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name().replace(".html", ".mp3"))));
        // The returned id lets downloadReceiver check this download's status; queuing another
        // download replaces it.
        downloadReference = dm.enqueue(request);
    }

    private void getMP3fileName() {
        // takeStorageLocation creates the folder if missing. If listFiles returns null the length
        // check throws into the catch, and an empty folder skips the refresh; either way both
        // lists keep their previous contents.
        String strFilePath = takeStorageLocation(FOLDER_NAME);
        File audioFolder = new File(strFilePath);
        File[] files = audioFolder.listFiles();
        try {
            if (files.length != 0) {
                mp3File_ArrayList.clear();
                for (File file : files) {
                    mp3File_ArrayList.add(file.getAbsolutePath());
                }
                // Sorting the full paths keeps the stripped list in the same order as the full
                // one.
                Collections.sort(mp3File_ArrayList);
                split_mp3File_ArrayList.clear();
                for (int i = 0; i < mp3File_ArrayList.size(); i++) {
                    // split treats FOLDER_NAME as a regular expression and keeps the text after
                    // it: ".../P/7/audio/12.mp3" split on "P/7/audio/" leaves "12.mp3". A path
                    // without that text has no parts[1], so the catch ends the loop with the list
                    // partly filled.
                    String[] parts = mp3File_ArrayList.get(i).split(FOLDER_NAME);
                    split_mp3File_ArrayList.add(parts[1]);
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns the folder's absolute path, creating the folder if needed; getMP3fileName lists this
     * path.
     */
    protected String takeStorageLocation(String strStorageFolder) {
        if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
            //  Get the data directory.
            File dataDir = Environment.getDataDirectory();
            //  Create a new File for given directory path.
            File dataFolder = new File(dataDir, strStorageFolder);
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }
            return dataFolder.toString();
        } else {
            //  Return the external storage directory of memory.
            File externalStorage = Environment.getExternalStorageDirectory();
            //  Create a new File for given directory path.
            File storageFolder = new File(externalStorage.getAbsolutePath() + "/" + strStorageFolder);
            if (!storageFolder.exists()) {
                storageFolder.mkdirs();
            }
            return storageFolder.toString(); // Return External Path Folder Name
        }
    }

    private void show_AudioFile_isDownloaded() {
        try {
            // Hides the download button when the chapter's mp3 is already in the scanned list; it
            // relies on getMP3fileName having run first, as getValue and popmenuadd both do.
            if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                    .getMti_file_name().replace(".html", ".mp3"))) {
                imgBtn_MediaPlayer_download.setVisibility(View.GONE);
            } else {
                imgBtn_MediaPlayer_download.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            System.out.println("Error Log At show_AudioFile_isDownloaded(): " + e);
        }
    }

    private void getAudioDetail() {
        new AsyncTask<Void, Void, Integer>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Integer doInBackground(Void... nothing) {
                // Request body for Common.excutePost: request "get_audio", the book id and the
                // current chapter's index.
                JSONObject params = new JSONObject();
                Common.jsonPut(params, "request", "get_audio");
                Common.jsonPut(params, "book_id", seekpref.getString("book_id", ""));
                Common.jsonPut(params, "chapter_index", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos",
                        0)).getMti_chap_htmlno());
                Log.i("json", params.toString());
                // The raw reply goes into a field and is parsed in onPostExecute on the main
                // thread.
                responseresultaudio = Common.excutePost(params.toString());
                return null;
            }

            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                try {
                    JSONObject jObject = new JSONObject(responseresultaudio);
                    // Only a reply whose response-type field equals "success" updates audioPath;
                    // any other reply keeps the earlier value, and a reply that is not valid JSON
                    // is printed and ignored.
                    if (jObject.getString(res.getString(R.string.service_response_type)).equals("success")) {
                        audioPath = jObject.getString("audio");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void getValue() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread and does the visible work: rescanning
                // audio, colours, text size, the chapter bar and loading the chapter HTML.
                wvdetail = (TextView) findViewById(R.id.webViewbhagone_detail);
                getMP3fileName();
                show_AudioFile_isDownloaded();
                if (seekpref.getString("nightmode", "").equals("true")) {
                    rlswipe.setBackgroundColor(getResources().getColor(R.color.nightmode_on));
                    wvdetail.setTextColor(getResources().getColor(R.color.whitecolor));
                } else {
                    rlswipe.setBackgroundColor(getResources().getColor(R.color.whitecolor));
                    wvdetail.setTextColor(getResources().getColor(R.color.blackcolor));
                }
                // A stored size of 0 means none was chosen yet and uses 20sp; the font dialog
                // stores values from 20 to 30.
                if (seekpref.getInt("font_size", 0) == 0) {
                    wvdetail.setTextSize(20);
                } else {
                    wvdetail.setTextSize(seekpref.getInt("font_size", 0));
                }
                // The bar runs from 0 to size − 1 so its progress equals the chapter index; with
                // 12 chapters the max is 11.
                pagescroll.setMax(ChapterDetailArrayList.size() - 1);
                pagescroll.setProgress(seekpref.getInt("insidevarta_pos", 0));
                wvdetail.setTypeface(tf);
                try {
                    // Chapter file path is Common.strFilePathWithSlash, the book id, "/", then the
                    // file name from masterTable; any read failure is swallowed and the previous
                    // text stays.
                    File path = new File(Common.strFilePathWithSlash
                            + seekpref.getString("book_id", "") + "/"
                            + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                                    .getMti_file_name());
                    String html;
                    try (FileInputStream in = new FileInputStream(path)) {
                        html = IOUtils.toString(in);
                    }
                    // Html.fromHtml turns the basic HTML tags into styled spans for the TextView.
                    wvdetail.setText(Html.fromHtml(html));
                } catch (Exception ignored) {
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits one second off the main thread and reloads the notes before the setup
                    // in onPostExecute.
                    Thread.sleep(1000);
                    gettableNoteData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void nothing) {
                super.onPostExecute(nothing);
                // After each render the preview title is hidden and the header and footer are
                // shown.
                tvseektext.setVisibility(View.GONE);
                llheader.setVisibility(View.VISIBLE);
                llfooter.setVisibility(View.VISIBLE);
                if (seekpref.getString("hasAudio", "").equals("0")
                        || seekpref.getString("hasAudio", "").equals("False")) {
                    ll_seekBarMediaPlayer.setVisibility(View.GONE);
                } else {
                    ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
                }
                // Attached only after onPreExecute set the bar's progress, so placing the initial
                // position does not trigger this listener.
                pagescroll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seek, int progress, boolean arg2) {

                        // Each move stores the chosen index at once and clears every saved scroll
                        // value, so the chosen chapter opens at the top.
                        editor = seekpref.edit();
                        editor.putInt("insidevarta_pos", progress);
                        editor.commit();
                        editor = scrollpef.edit();
                        editor.clear();
                        editor.commit();
                        tvseektext.setVisibility(View.VISIBLE);
                        tvheader.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                        tvseektext.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sear) {
                        // On release the restart renders the chosen index; firsttimepref true
                        // keeps onCreate's title lookup from replacing it.
                        editor = seekpref.edit();
                        editor.putBoolean("firsttimepref", true);
                        editor.commit();
                        tvseektext.setVisibility(View.GONE);
                        sv.fullScroll(0);
                        startActivity(getIntent());
                        finish();
                    }
                });
                // ps is resynced from the stored index after rendering.
                ps = seekpref.getInt("insidevarta_pos", 0);
                sv.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent e) {
                        // Returning false leaves the event to the scroll view, so scrolling still
                        // works while taps are watched.
                        int action = e.getAction();
                        float x = e.getX();
                        float y = e.getY();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN: {
                                xpos = x;
                                ypos = y;
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // Only a tap (little vertical movement) toggles the bars
                                if (ypos + 5 <= e.getY() || ypos - 5 >= e.getY()) {
                                } else {
                                    // Example: down at y 100 and up at y 104 is within 5 pixels
                                    // and toggles; up at 106 is a scroll and is ignored. Visible
                                    // bars are hidden together with the system bars, and the
                                    // player bar is hidden whatever hasAudio says; hidden bars
                                    // come back with the player bar shown only when the chapter
                                    // has audio.
                                    if (llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE) {
                                        hideSystemUI();
                                        llheader.setVisibility(View.GONE);
                                        llfooter.setVisibility(View.GONE);
                                        if (seekpref.getString("hasAudio", "").equals("0")
                                                || seekpref.getString("hasAudio", "").equals("False")) {
                                            ll_seekBarMediaPlayer.setVisibility(View.GONE);
                                        } else {
                                            ll_seekBarMediaPlayer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        showSystemUI();
                                        llheader.setVisibility(View.VISIBLE);
                                        llfooter.setVisibility(View.VISIBLE);
                                        if (seekpref.getString("hasAudio", "").equals("0")
                                                || seekpref.getString("hasAudio", "").equals("False")) {
                                            ll_seekBarMediaPlayer.setVisibility(View.GONE);
                                        } else {
                                            ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        return false;
                    }
                });
                //-----------------------this code for rate app-----------------------------------
                if (seekpref.getInt("rateapp_prefcheck", 0) == 0) {
                    if (seekpref.getInt("rateapp_pref", 0) == seekpref.getInt("staticvalue", 0)) {
                        editor = seekpref.edit();
                        // Resetting to 1 makes the dialog wait for another full run of chapter
                        // changes and stops before it repeats.
                        editor.putInt("rateapp_pref", 1);
                        editor.commit();
                        try {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
                            alertDialogBuilder.setTitle("Rate this app");
                            // "Rate Now" stores check 1, so the dialog never shows again, and
                            // opens the app's market URI with ACTION_VIEW.
                            alertDialogBuilder.setNegativeButton("Rate Now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    editor = seekpref.edit();
                                    editor.putInt("rateapp_prefcheck", 1);
                                    editor.commit();
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.talmetia.books"));
                                    startActivity(viewIntent);
                                }
                            });


                            // "Not Now" leaves the check at 0, so the dialog returns the next time
                            // the counter climbs to staticvalue.
                            alertDialogBuilder.setPositiveButton("Not Now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    editor = seekpref.edit();
                                    editor.putInt("rateapp_prefcheck", 0);
                                    editor.putBoolean("ratenotnow", true);
                                    editor.commit();
                                }
                            });
                            // "Never" stores 3; any non-zero check turns the dialog off.
                            alertDialogBuilder.setNeutralButton("Never", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    editor = seekpref.edit();
                                    editor.putInt("rateapp_prefcheck", 3);
                                    editor.commit();
                                }
                            });
                            alertDialogBuilder.show();
                        } catch (Exception e) {
                        }
                    }
                }
                //-----------------------this code for rate app-----------------------------------
                final Handler mHandler = new Handler();
                // Restores the scroll position once the text has been laid out.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (seekpref.getBoolean("bookmarkscrollpositionflag", false)) {
                            editor = seekpref.edit();
                            editor.putBoolean("bookmarkscrollpositionflag", false);
                            editor.commit();
                            // A pending bookmark jump takes priority and is consumed by clearing
                            // its flag before scrolling.
                            sv.scrollTo(0, seekpref.getInt("bookmarkscrollposition", 0));
                            mHandler.removeCallbacks(this);
                        } else {
                            // A height of 0 means the view is not laid out yet; the runnable
                            // retries every 100 ms until it has a height, then applies
                            // bhagonescroll.
                            if (sv.getHeight() > 0) {
                                sv.scrollTo(0, scrollpef.getInt("bhagonescroll", 0));
                                mHandler.removeCallbacks(this);
                            } else {
                                mHandler.postDelayed(this, 100);
                            }
                        }
                    }
                }, 100);
                // The header menus exist only from here on; the header button taps before this
                // point are dropped.
                popmenuadd();
                popmenuadd_font();
            }
        }.execute();
    }


    private void hideSystemUI() {
        // Immersive flags hide the navigation and status bars; the layout flags keep the content
        // from shifting when they hide or reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void popmenuadd_font() {
        // Item ids are 2 for font size, 3 for switching view mode and 4 for night mode; the labels
        // for 3 and 4 follow the stored appmode and nightmode values.
        popupMenu_Font = new PopupMenu(BookSimpleViewActivity.this, findViewById(R.id.imgBtn_font));
        popupMenu_Font.getMenu().add(0, 2, 0, R.string.action_fontsize);

        if (seekpref.getString("appmode", "").equals("rich")) {
            popupMenu_Font.getMenu().add(0, 3, 0, R.string.action_simpleview);
        } else {
            popupMenu_Font.getMenu().add(0, 3, 0, R.string.action_richview);
        }

        if (seekpref.getString("nightmode", "").equals("true")) {
            popupMenu_Font.getMenu().add(0, 4, 0, R.string.action_nightmodeoff);
        } else {
            popupMenu_Font.getMenu().add(0, 4, 0, R.string.action_nightmodeon);
        }
        //registering popup with OnMenuItemClickListener
        popupMenu_Font.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 2:// fontsize
                        settingdialogfont();
                        break;

                    case 3:// Rich-Simple view
                        // onstoppref is cleared before either view switch.
                        editor = seekpref.edit();
                        editor.putBoolean("onstoppref", false);
                        editor.commit();

                        // appmode "rich" restarts this activity and stores "simple"; any other
                        // value opens BookViewActivity and stores "rich". Both keep the chapter
                        // index and count toward the rate threshold.
                        if (seekpref.getString("appmode", "").equals("rich")) {
                            Intent gotoSimpleMode = new Intent(getApplicationContext(), BookSimpleViewActivity.class);
                            editor = seekpref.edit();
                            editor.putString("appmode", "simple");
                            editor.putBoolean("firsttimepref", true);
                            editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
                            editor.putBoolean("ratenotnow", false);
                            editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                            editor.commit();
                            startActivity(gotoSimpleMode);
                            finish();
                        } else {
                            Intent gotoRichMode = new Intent(getApplicationContext(), BookViewActivity.class);
                            editor = seekpref.edit();
                            editor.putString("appmode", "rich");
                            editor.putBoolean("firsttimepref", true);
                            editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
                            editor.putBoolean("ratenotnow", false);
                            editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                            editor.commit();
                            startActivity(gotoRichMode);
                            finish();
                        }
                        break;

                    case 4:// Night mode
                        // Night mode is stored as the string "true" or "false"; colours change in
                        // place without a re-render, and the menu is rebuilt so the label flips.
                        if (seekpref.getString("nightmode", "").equals("true")) {
                            rlswipe.setBackgroundColor(getResources().getColor(R.color.nightmode_off));
                            wvdetail.setTextColor(getResources().getColor(R.color.blackcolor));
                            editor = seekpref.edit();
                            editor.putString("nightmode", "false");
                            editor.commit();
                            popmenuadd_font();

                        } else {
                            rlswipe.setBackgroundColor(getResources().getColor(R.color.nightmode_on));
                            wvdetail.setTextColor(getResources().getColor(R.color.whitecolor));
                            editor = seekpref.edit();
                            editor.putString("nightmode", "true");
                            editor.commit();
                            popmenuadd_font();

                        }
                        break;
                }
                return false;
            }
        });
    }

    private void popmenuadd() {
        // Reloads bookmarks, notes and downloaded-audio state first so the item labels and the
        // download button match the database and the disk.
        getBookmarkData();
        gettableNoteData();
        getMP3fileName();
        show_AudioFile_isDownloaded();
        popupMenu = new PopupMenu(BookSimpleViewActivity.this, findViewById(R.id.imgbtnsettingss));
        // savePage is the current chapter index, matched against the bookmarked indexes in
        // VartaPos.
        savePage = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno();
        if (!VartaPos.contains(savePage)) {
            popupMenu.getMenu().add(0, 1, 0, R.string.action_addbook);
        } else {
            popupMenu.getMenu().add(0, 1, 0, R.string.action_deletebook);
        }
        if (!notetableindexvaluelist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                .getMti_chap_htmlno())) {
            popupMenu.getMenu().add(0, 2, 0, R.string.action_addnotes);
        } else {
            popupMenu.getMenu().add(0, 2, 0, R.string.action_viewnotes);
        }
        // Ids 1 to 6 are what the click handler below switches on.
        popupMenu.getMenu().add(0, 3, 0, R.string.action_bookmarklist);
        popupMenu.getMenu().add(0, 4, 0, R.string.action_notelist);
        popupMenu.getMenu().add(0, 5, 0, R.string.action_synctext);
        popupMenu.getMenu().add(0, 6, 0, R.string.action_screenshot);
        //registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        /*-----------------------------for bookmark Add And Delete------------------------------------*/
                        getBookmarkData();
                        // The scroll offset at bookmark time is stored with the row as a float
                        // string, for example "350.0".
                        float scrollYPosition = sv.getScrollY();
                        editor = scrollpef.edit();
                        editor.putInt("bhagonescroll", positionY);
                        editor.commit();
                        dbHandler = new DBHandler(activity);
                        savePage = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno();
                        vartaname = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name();
                        if (!VartaPos.contains(savePage)) {
                            // New rows start with bookmarkissync "0" and bookmarkisdeleted "0",
                            // marking them as not yet synced.
                            SQLiteDatabase database = dbHandler.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("fileName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name());
                            values.put("Varta", vartaname);
                            values.put("vartapos", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno());
                            values.put("Useridbookmark", apploginpref.getString("user_id", ""));
                            values.put("bookmarkissync", "0");
                            values.put("bookmarkisdeleted", "0");
                            values.put("book_id", seekpref.getString("book_id", ""));
                            values.put("ScrollPosition", Float.toString(scrollYPosition));
                            database.insert("bookmarkDetail", null, values);
                            ToastDisplay("Bookmark added successfully.");
                            // Rebuilding the menu turns item 1 into the delete label for this
                            // chapter.
                            popmenuadd();
                            if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                                    Common.SyncData(activity, apploginpref, seekpref, false);
                                }
                            }
                            getBookmarkData();
                        } else {
                            try {
                                dbHandler = new DBHandler(activity);
                                db = dbHandler.getReadableDatabase();
                                // Looks for this chapter's rows that are neither deleted nor
                                // synced; column 6 of the last one decides how the bookmark is
                                // removed.
                                String selectQuery = "select * from bookmarkDetail where bookmarkisdeleted='0' and bookmarkissync='0' and Useridbookmark=?"
                                        + " and vartapos=? and book_id=?";
                                Cursor cursorBookmark = db.rawQuery(selectQuery, new String[]{
                                        apploginpref.getString("user_id", ""),
                                        ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                                        seekpref.getString("book_id", "")});   //Apply the query
                                String bookmarkissycnupdate = "";
                                while (cursorBookmark.moveToNext()) {
                                    bookmarkissycnupdate = cursorBookmark.getString(6);
                                }
                                cursorBookmark.close();
                                // When that value is "0" the rows are removed outright; otherwise,
                                // including when no row matched and the value stayed empty, they
                                // are marked deleted and unsynced so a later sync sees the
                                // removal.
                                if (bookmarkissycnupdate.equals("0")) {
                                    String qry = "DELETE FROM bookmarkDetail where Useridbookmark=?"
                                            + " and vartapos=? and book_id=?";
                                    db.execSQL(qry, new Object[]{
                                            apploginpref.getString("user_id", ""),
                                            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                                            seekpref.getString("book_id", "")});
                                } else {
                                    String qry = "UPDATE bookmarkDetail set bookmarkisdeleted='1',bookmarkissync='0' where vartapos=?"
                                            + " and Useridbookmark=? and book_id=?";
                                    db.execSQL(qry, new Object[]{
                                            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                                            apploginpref.getString("user_id", ""),
                                            seekpref.getString("book_id", "")});
                                }
                                ToastDisplay("Bookmark delete successfully.");
                                popmenuadd();
                                if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                                        Common.SyncData(activity, apploginpref, seekpref, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBookmarkData();
                        }
                        /*------------------------------------------------------------------------*/
                        break;
                    case 2:
                        // Uses the same test as the menu label: a chapter holds at most one note,
                        // which is either added or viewed.
                        if (!notetableindexvaluelist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno())) {
                            addChapterNoteDialog();// for add notes
                        } else {
                            ViewChapterNoteDialog();//for view notes
                        }
                        break;
                    case 3:
                        Common.BookmarkListDialog(activity, apploginpref, seekpref);
                        break;
                    case 4:
                        Common.NoteListDialog(activity, apploginpref, seekpref);
                        break;
                    case 5:
                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                                // A requested sync sets progressdialogflag and firsttimepref
                                // before calling Common.SyncData.
                                editor = seekpref.edit();
                                editor.putBoolean("progressdialogflag", true);
                                editor.putBoolean("firsttimepref", true);
                                editor.commit();
                                Common.SyncData(activity, apploginpref, seekpref, false);
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
                            alertDialogBuilder.setMessage("Please login again!!");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Logging out clears every login preference, then
                                            // stores user_id "0" before opening LoginActivity.
                                            editor = apploginpref.edit();
                                            editor.clear();
                                            editor.commit();
                                            accesstokenvalidornot = "";

                                            editor = apploginpref.edit();
                                            editor.putString("user_id", "0");
                                            editor.commit();
                                            Intent gotoLogin = new Intent(activity, LoginActivity.class);
                                            startActivity(gotoLogin);
                                            finish();
                                        }
                                    });
                            alertDialogBuilder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder
                                    .create();
                            alertDialog.show();
                        }
                        break;
                    case 6:
                        takeSCreenshot();
                        break;
                }
                return false;
            }
        });
    }

    private void takeSCreenshot() {
        // Hides the bars and navigation buttons, then takes the drawing cache of the llswipe
        // reading area as the bitmap.
        View rootView = findViewById(R.id.llswipe);
        rootView.setDrawingCacheEnabled(true);
        llheader.setVisibility(View.GONE);
        llfooter.setVisibility(View.GONE);
        btnnext.setVisibility(View.GONE);
        btnpre.setVisibility(View.GONE);
        if (seekpref.getString("hasAudio", "").equals("0") || seekpref.getString("hasAudio", "").equals("False")) {
            ll_seekBarMediaPlayer.setVisibility(View.GONE);
        } else {
            ll_seekBarMediaPlayer.setVisibility(View.GONE);
        }
        Bitmap bm = rootView.getDrawingCache();
        // With external storage mounted the image goes to its ScreenShots folder; otherwise it
        // goes to app-private storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File exportDir = Environment.getExternalStorageDirectory();
            File screenshotDir = new File(exportDir.getAbsolutePath()
                    + "/ScreenShots");
            screenshotDir.mkdirs();
            Date d = new Date();
            // Names are a fixed prefix, a space, a yyyyMMdd_HHmmss timestamp and ".jpg".
            String baseName = "ssdmbook "
                    + new SimpleDateFormat("yyyyMMdd_HHmmss").format(d.getTime());
            String FullName = baseName + ".jpg";
            File f = new File(screenshotDir, FullName);
            // A name already taken in this second gets a number: "<baseName>_2.jpg", "<baseName>_3.jpg" and so on.
            int n = 1;
            while (f.exists()) {
                FullName = baseName + "_" + (++n) + ".jpg";
                f = new File(screenshotDir, FullName);
            }
            if (!f.exists()) {
                // If the folder cannot be written, nothing is saved and no message is shown.
                if (screenshotDir.canWrite()) {
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(f, true);
                        // Saved as JPEG at quality 90; the toast shows the fixed
                        // /sdcard/ScreenShots/ prefix, not the resolved folder.
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        Toast.makeText(activity,
                                "File exported to " + "/sdcard/ScreenShots/"
                                        + FullName, Toast.LENGTH_SHORT).show();
                        llheader.setVisibility(View.VISIBLE);
                        llfooter.setVisibility(View.VISIBLE);
                        llheaderseek.setVisibility(View.VISIBLE);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                Date d = new Date();
                String baseName = "ssdmbook "
                        + new SimpleDateFormat("yyyyMMdd_HHmmss").format(d.getTime());
                String filename = baseName + ".jpg";
                // App-private fallback without a numbered retry; any error is swallowed without a
                // message.
                FileOutputStream fos = getApplicationContext().openFileOutput(
                        filename, Context.MODE_WORLD_READABLE);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                Toast.makeText(activity,
                        "File exported to " + filename, Toast.LENGTH_SHORT).show();

            } catch (Exception ignored) {
            }
        }
        // Everything hidden for the picture comes back, whether or not it was saved.
        llheader.setVisibility(View.VISIBLE);
        llfooter.setVisibility(View.VISIBLE);
        btnnext.setVisibility(View.VISIBLE);
        btnpre.setVisibility(View.VISIBLE);
        if (seekpref.getString("hasAudio", "").equals("0") || seekpref.getString("hasAudio", "").equals("False")) {
            ll_seekBarMediaPlayer.setVisibility(View.GONE);
        } else {
            ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
        }
    }

    //For NoteAdd Dialog
    private void addChapterNoteDialog() {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
        // touching outside also cancels it.
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        Button okNoteBtn = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelBtn = (Button) dialog.findViewById(R.id.buttonCancelNote);
        note.setTypeface(tf);
        note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is granted on touch, so the keyboard comes up only after the user taps the
                // field.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okNoteBtn.setOnClickListener(new OnClickListener() {
            public String toString() {
                return super.toString();
            }

            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open with a prompt; a chapter that already has a
                // note is not inserted again, and the dialog just closes.
                if (!note.getText().toString().equals("")) {
                    if (!notetableindexvaluelist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno())) {
                        SQLiteDatabase database = dbHandler.getWritableDatabase();
                        dbHandler = new DBHandler(activity);
                        ContentValues values = new ContentValues();
                        // The new row is tied to the user, chapter index, display name, file name
                        // and book, flagged as unsynced and not deleted.
                        values.put("user_id_note", apploginpref.getString("user_id", ""));
                        values.put("varta_name_note", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_disp_name());
                        values.put("index_value_note", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno());
                        values.put("notecontent", note.getText().toString());
                        values.put("notefilepath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_file_name());
                        values.put("noteissync", "0");
                        values.put("noteisdeleted", "0");
                        values.put("book_id", seekpref.getString("book_id", ""));
                        database.insert("tablenotemaster", null, values);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                                    && connectivityManager.getActiveNetworkInfo().isConnected()) {
                                Common.SyncData(activity, apploginpref, seekpref, false);
                            }
                        }
                    }
                    dialog.dismiss();
                } else {
                    ToastDisplay("Enter note");
                }
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(note.getWindowToken(), 0);
                // Reloads notes and rebuilds the menu so item 2 switches to viewing the note.
                gettableNoteData();
                BookSimpleViewActivity.this.popmenuadd();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    // For NoteAdd Dialog End

    //For ViewNote Dialog
    private void ViewChapterNoteDialog() {
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.view_note_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final TextView note = (TextView) dialog.findViewById(R.id.txtfornotdisplay);
        note.setTypeface(tf);
        Button editbutton = (Button) dialog.findViewById(R.id.viewEditNote);
        Button cancelbutton = (Button) dialog.findViewById(R.id.BtnViewCancelNote);
        Button deletebutton = (Button) dialog.findViewById(R.id.BtnViewDeleteNote);
        int noteIndex = 0;
        // With duplicate rows for a chapter, the last match wins. With no match, noteIndex stays 0
        // and the first note in the list is shown. An empty note list throws at the get below.
        for (int i = 0; i <= notetableindexvaluelist.size() - 1; i++) {
            if (notetableindexvaluelist.get(i).equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno())) {
                noteIndex = i;
            }
        }
        note.setText(notetablevartacontentlist.get(noteIndex));

        // Edit closes this dialog and opens EditNoteDialog, which repeats the same note lookup.
        editbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BookSimpleViewActivity.this.EditNoteDialog();
                dialog.dismiss();
            }
        });
        cancelbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deletebutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion follows the same rule as bookmarks: column 6 of the last unsynced,
                // undeleted row decides between removing the rows and marking them deleted.
                String noteissycnupdate = "";
                try {
                    dbHandler = new DBHandler(activity);
                    db = dbHandler.getReadableDatabase();
                    String selectQuery = "select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=?"
                            + " and index_value_note=? and book_id=?";
                    Cursor cur = db.rawQuery(selectQuery, new String[]{
                            apploginpref.getString("user_id", ""),
                            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                            seekpref.getString("book_id", "")});
                    // Hands the cursor to the activity, which manages its closing along with the
                    // activity's lifecycle.
                    startManagingCursor(cur);
                    while (cur.moveToNext()) {
                        noteissycnupdate = cur.getString(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "0" removes the rows outright without a sync call; any other value, including
                // the empty default, marks them deleted and unsynced and syncs when logged in and
                // online.
                if (noteissycnupdate.equals("0")) {
                    db = dbHandler.getWritableDatabase();
                    String qry = "DELETE FROM tablenotemaster where user_id_note=?"
                            + " and index_value_note=? and book_id=?";
                    db.execSQL(qry, new Object[]{
                            apploginpref.getString("user_id", ""),
                            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                            seekpref.getString("book_id", "")});
                } else {
                    try {
                        dbHandler = new DBHandler(activity);
                        db = dbHandler.getWritableDatabase();
                        String sql = "UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where index_value_note=?"
                                + " and user_id_note=? and book_id=?";
                        Log.i("delete nnote", sql);
                        db.execSQL(sql, new Object[]{
                                ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                                apploginpref.getString("user_id", ""),
                                seekpref.getString("book_id", "")});
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (apploginpref.getBoolean("ssdmbookapploginpref", false)
                                && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                                && connectivityManager.getActiveNetworkInfo().isConnected()) {
                            Common.SyncData(activity, apploginpref, seekpref, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reloads notes and rebuilds the menu so item 2 offers adding a note again.
                gettableNoteData();
                BookSimpleViewActivity.this.popmenuadd();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //For ViewNote Dialog End

    //For EditNote Dialog
    private void EditNoteDialog() {
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        note.setTypeface(tf);
        Button okNoteBtn = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelBtn = (Button) dialog.findViewById(R.id.buttonCancelNote);
        // Same lookup as ViewChapterNoteDialog, so duplicates resolve to the last match and an
        // empty list throws.
        int noteIndex = 0;
        for (int i = 0; i <= notetableindexvaluelist.size() - 1; i++) {
            if (notetableindexvaluelist.get(i).equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno())) {
                noteIndex = i;
            }
        }
        note.setText(notetablevartacontentlist.get(noteIndex));
        // Places the cursor after the existing text.
        note.setSelection(note.getText().length());
        note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                return false;
            }
        });
        okNoteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the text check, even when the dialog stays open.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
                // Updates only the non-deleted note for this chapter, user and book, and sets
                // noteissync to 0 so the change counts as unsynced.
                if (!note.getText().toString().equals("")) {
                    dbHandler = new DBHandler(activity);
                    SQLiteDatabase database = dbHandler.getWritableDatabase();
                    String qry = "UPDATE tablenotemaster set notecontent=?" +
                            " ,noteissync=0 where index_value_note=?"
                            + " and user_id_note=?"
                            + " and noteisdeleted='0' and book_id=?";
                    Log.i("editQuery", qry);
                    database.execSQL(qry, new Object[]{note.getText().toString(),
                            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getMti_chap_htmlno(),
                            apploginpref.getString("user_id", ""),
                            seekpref.getString("book_id", "")});
                    dialog.dismiss();
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (apploginpref.getBoolean("ssdmbookapploginpref", false)
                            && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                            && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        Common.SyncData(activity, apploginpref, seekpref, false);
                    }
                    gettableNoteData();
                    BookSimpleViewActivity.this.popmenuadd();

                } else {
                    ToastDisplay("Enter note");
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    //EditNote Dialog End

    protected void ToastDisplay(String Message) {
        // Builds a long toast from the custom toast layout with the book typeface applied to its
        // text.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(Message);
        text.setTypeface(tf);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(layout);
        toast.show();
    }

    private void settingdialogfont() {
        // The slider starts at the stored pref_progress; every move stores both that raw value and
        // the mapped font_size.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        final TextView txtfontsize = (TextView) dialog.findViewById(R.id.textView1);
        txtfontsize.setText("Fontsize : " + seekpref.getInt("pref_progress", 0));

        SeekBar fontSizeBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnok = (Button) dialog.findViewById(R.id.buttonOk);
        fontSizeBar.setProgress(seekpref.getInt("pref_progress", 0));
        fontSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Default size before the slider moves.
            int fontsize = 20;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is applied on release only after a move has been seen; the flag is a
                // field that only onProgressChanged sets, to true.
                if (!checkfontflag) {

                } else {
                    editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    wvdetail.setTextSize(seekpref.getInt("font_size", 0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress in steps of ten to 20–30sp: 0 gives 20, 1–10 give 21, 35 gives 24,
                // and anything above 90 gives 30.
                if (progress == 0) {
                    fontsize = 20;
                } else if (progress <= 10 && progress > 0) {
                    fontsize = 21;
                } else if (progress <= 20 && progress > 10) {
                    fontsize = 22;
                } else if (progress <= 30 && progress > 20) {
                    fontsize = 23;
                } else if (progress <= 40 && progress > 30) {
                    fontsize = 24;
                } else if (progress <= 50 && progress > 40) {
                    fontsize = 25;
                } else if (progress <= 60 && progress > 50) {
                    fontsize = 26;
                } else if (progress <= 70 && progress > 60) {
                    fontsize = 27;
                } else if (progress <= 80 && progress > 70) {
                    fontsize = 28;
                } else if (progress <= 90 && progress > 80) {
                    fontsize = 29;
                } else {
                    fontsize = 30;
                }
                editor = seekpref.edit();
                editor.putInt("font_size", fontsize);
                editor.putInt("pref_progress", progress);
                editor.commit();
                txtfontsize.setText("Fontsize : " + progress);
                checkfontflag = true;
            }

        });
        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK applies the stored size only after a move; otherwise it just closes.
                if (checkfontflag == true) {
                    editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    wvdetail.setTextSize(seekpref.getInt("font_size", 0));
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }//font setting dialog

    //brightness control
    private void settingdialogforbrightness() {
        // Shows the stored brightness percentage in a dialog; each move stores the raw 0–100 value
        // under lang_pos.
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.custom_dialog_brightness);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        SeekBar backlight = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnok = (Button) dialog.findViewById(R.id.buttonOk);
        final TextView txtbrightness = (TextView) dialog.findViewById(R.id.textView1);
        backlight.setMax(100);
        backlight.setProgress(seekpref.getInt("lang_pos", 0));
        txtbrightness.setText("Brightness:" + seekpref.getInt("lang_pos", 0) + "%");
        backlight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            int brightness = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the raw progress value is written to the system screen-brightness
                // setting.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;
                editor = seekpref.edit();
                editor.putInt("lang_pos", brightness);
                editor.commit();
                checkbrightnessflag = true;
                txtbrightness.setText("Brightness:" + progress + "%");
            }
        });
        btnok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkbrightnessflag == true) {
                    editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    //brightness control end

    /*----------------get bookmark data--------------*/
    private void getBookmarkData() {
        // Rebuilds the bookmark lists from scratch for the current user and book.
        VartaNamelist = new ArrayList<String>();
        VartaPos = new ArrayList<String>();
        bhagonescrollposi = new ArrayList<String>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        // Selects rows not marked deleted; columns 2, 3 and 4 are read by position, so they follow
        // the bookmarkDetail column order.
        String selectQuery = "select * from bookmarkDetail where Useridbookmark=?"
                + " and bookmarkisdeleted" + "=" + 0 + " and book_id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                apploginpref.getString("user_id", ""), seekpref.getString("book_id", "")});   //Apply the query
        startManagingCursor(cursor);
        String varta = "";
        String scrollPosition = "";
        String vartapos = "";
        while (cursor.moveToNext()) {
            varta = cursor.getString(2);
            vartapos = cursor.getString(4);
            scrollPosition = cursor.getString(3);
            VartaPos.add(vartapos);
            bhagonescrollposi.add(scrollPosition);
            VartaNamelist.add(varta);
        }
    }//get bookmark data

    private void gettableNoteData() {
        // Rebuilds the note lists from scratch for the current user and book, skipping rows marked
        // deleted.
        notetableuseridlist = new ArrayList<String>();
        notetablevartanamelist = new ArrayList<String>();
        notetableindexvaluelist = new ArrayList<String>();
        notetablevartacontentlist = new ArrayList<String>();
        notetablefilepathlist = new ArrayList<String>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        String selectQuery = "select * from tablenotemaster where noteisdeleted='0'" +
                " and user_id_note=?" +
                " and book_id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                apploginpref.getString("user_id", ""), seekpref.getString("book_id", "")});   //Apply the query
        startManagingCursor(cursor);
        String useridnote = "";
        String varatvanamenote = "";
        String indexvaluenote = "";
        String vartacontentnote = "";
        String filepathnote = "";
        // Columns 1 to 5 are read by position into the parallel lists, so index i in every list
        // describes the same note.
        while (cursor.moveToNext()) {
            useridnote = cursor.getString(1);
            varatvanamenote = cursor.getString(2);
            indexvaluenote = cursor.getString(3);
            vartacontentnote = cursor.getString(4);
            filepathnote = cursor.getString(5);
            notetableuseridlist.add(useridnote);
            notetablevartanamelist.add(varatvanamenote);
            notetableindexvaluelist.add(indexvaluenote);
            notetablevartacontentlist.add(vartacontentnote);
            notetablefilepathlist.add(filepathnote);
        }
    }

    private void getnotefromtable() {
        // Counts, per display name, the annotations that carry a note plus the non-empty notes for
        // this user and book.
        annvartanamelist = new ArrayList<String>();
        notelistcount = new ArrayList<String>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        // union all keeps duplicates so each source row is counted. Example: two noted annotations
        // and one note under the same name give one row with count 2 + 1 = 3.
        String query = "select a.Varta ,count(a.Varta)  from(SELECT Annvartaname"
                + " as Varta FROM Annotationmaster WHERE Hasnote"
                + " = '1' and [UseridAnnotationmaster]"
                + " = ?"
                + " and annotationisdeleted"
                + " = '0' and book_id=?"
                + " union all SELECT varta_name_note"
                + " as Varta FROM tablenotemaster WHERE notecontent"
                + " != '' and [user_id_note]"
                + " =?"
                + " and noteisdeleted"
                + " ='0' and book_id=?) as a group by a.Varta";
        Cursor cursor = db.rawQuery(query, new String[]{
                apploginpref.getString("user_id", ""), seekpref.getString("book_id", ""),
                apploginpref.getString("user_id", ""), seekpref.getString("book_id", "")});
        startManagingCursor(cursor);
        String varata = "";
        String group_by_varta_count = "";
        while (cursor.moveToNext()) {
            varata = cursor.getString(0);
            group_by_varta_count = cursor.getString(1);
            annvartanamelist.add(varata);
            notelistcount.add(group_by_varta_count);
        }
    }

    private void getBookDetail() {
        // Rebuilds the chapter list from masterTable using the db field, so it must be opened
        // first.
        ChapterDetailArrayList = new ArrayList<MasterTableItem>();
        // Only rows for this book whose has_html is the string 'TRUE' become chapters.
        String selectQuery = "select * from masterTable where book_id" + "=" + "?" + " and has_html" + "=" + "'TRUE'";
        Cursor cursorChapter = db.rawQuery(selectQuery, new String[]{seekpref.getString("book_id", "")});
        startManagingCursor(cursorChapter);
        String chapterTitle = "";
        String fileName = "";
        String chapterIndex = "";
        while (cursorChapter.moveToNext()) {
            // Columns 3, 4 and 9 are read by position as file name, display title and chapter
            // index, so they follow the masterTable column order.
            fileName = cursorChapter.getString(3);
            chapterTitle = cursorChapter.getString(4);
            chapterIndex = cursorChapter.getString(9);
            MasterTableItem masterTableItem = new MasterTableItem();
            masterTableItem.setMti_file_name(fileName);
            masterTableItem.setMti_file_disp_name(chapterTitle);  // chapterTitle
            masterTableItem.setMti_chap_htmlno(chapterIndex);
            ChapterDetailArrayList.add(masterTableItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause()...");
        // Pairs with registerReceiver in onResume, so a download finishing while the activity is
        // paused gets no toast or menu refresh.
        unregisterReceiver(downloadReceiver);
        handler.removeCallbacks(seekUpdater);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and releases the local player if it is playing and sets flag_isonCompletion so
        // seekUpdation clears the bar once.
        handler.removeCallbacks(seekUpdater);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                flag_isonCompletion = true;
                imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                seekbar_mediaPlayer.setMax(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor = seekpref.edit();
        editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
        editor.putBoolean("ratenotnow", false);
        // Each stop also counts toward the rate-dialog threshold.
        editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
        editor.commit();

        editor = seekpref.edit();
        // firsttimepref false lets the next onCreate look the chapter up by title and reset the
        // scroll; onstoppref marks that the screen was stopped.
        editor.putBoolean("firsttimepref", false);
        editor.putBoolean("onstoppref", true);
        editor.commit();
        // Saves the scroll offset that getValue restores once the text is laid out.
        int scrollYPosition = sv.getScrollY(); /** Update Scroll Position */
        editor = scrollpef.edit();
        editor.putInt("bhagonescroll", scrollYPosition);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy...");
        // Stopping the service here also runs when prev, next or the chapter bar restart the
        // activity, so playback ends on each chapter change.
        stopService(new Intent(getApplicationContext(), SongService.class));

        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int progress = (int) msg.obj;
                seekbar_mediaPlayer.setProgress(progress);
            }
        };

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                seekbar_mediaPlayer.setMax(0);
            }
        } catch (Exception e) {
            System.out.println("Error At PageScroll SetOnSeekBarChangeListener: " + e);
            e.printStackTrace();
        }

        editor = seekpref.edit();
        editor.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
        editor.commit();
        editor = seekpref.edit();
        // Leaves firsttimepref true after destruction, as the navigation restarts do.
        editor.putBoolean("firsttimepref", true);
        editor.putBoolean("onstoppref", true);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered on every resume and unregistered in onPause; a failed registration is
            // only printed.
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, intentFilter);
        } catch (Exception e) {
            System.out.println("Error Log At onResume Registerd Broadcast Receiver: " + e);
        }
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Checks the status of the last queued download only, whichever download sent the
                // broadcast.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadReference);
                    Cursor c = dm.query(query);
                    // An unknown id gives an empty cursor and nothing happens; on success the menu
                    // rebuild rescans the folder and hides the download button.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            ToastDisplay(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                                    .getMti_file_disp_name() + " Audio Varta Download Successfully.");
                            popmenuadd();
                        }
                    }
                    c.close();
                }
            } catch (Exception ignored) {
            }
        }
    };

    /** SeekBar Updation */
    Runnable seekUpdater = new Runnable() {
        public void run() {
            seekUpdation();
        }
    };


    /**
     * Each run sets the bar to the player's position in milliseconds, or clears it once when
     * flag_isonCompletion is set, then schedules itself again.
     */
    private void seekUpdation() {
        try {
            if (flag_isonCompletion) {
                seekbar_mediaPlayer.setMax(0);
                flag_isonCompletion = false;
            } else {
                seekbar_mediaPlayer.setProgress(mediaPlayer.getCurrentPosition());
            }
            // Reposts every 1000 ms through seekHandler; an exception prints and stops the
            // repeating.
            seekHandler.postDelayed(seekUpdater, 1000);
        } catch (Exception e) {
            System.out.println("Error At SeekUpdation: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity; the chapter list is then opened and
        // backpresspre is stored.
        super.onBackPressed();
        Intent gotlist = new Intent(activity, ChapterListviewActivity.class);
        startActivity(gotlist);
        editor = seekpref.edit();
        editor.putBoolean("backpresspre", true);
        editor.commit();
        finish();
    }

    private void manageAudioFileRelatedStuff(Integer iMethodIdentifier) {
        // Refreshes audioPath when online, then queues the download if the caller found an
        // internet connection.
        Log.d(TAG, "@@@@@ manageAudioFileRelatedStuff() called with: iMethodIdentifier = [" + iMethodIdentifier + "]");
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            getAudioDetail();
        }
        if (isInternetPresent) {
            ToastDisplay(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                    .getMti_file_disp_name() + " Audio Track Downloading...");
            // audioPath holds the result of an earlier completed lookup; the one just started
            // finishes later, so a tap before any lookup has finished reports that no audio is
            // available.
            if (audioPath.length() < 1) {
                Toast.makeText(activity, "Audio not available", Toast.LENGTH_LONG).show();
            } else {
                download_AudioFile();
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
